/*
 * Shows a store invitation card whose QR holds a plain web address. The address carries the
 * company id, the tenant id and the id of the logged-in user as inviter. onCreate reads the four
 * extras and then hands all view setup, URL building and QR drawing to initViews. The header's
 * right button asks for storage permission and then saves a snapshot of the card as a JPEG. It
 * uses the same measure, capture and restore steps as the personal card.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;

/**
 *
 * @ClassName: QrCodeCardForStoreActivity
 * @Description: 门店邀请名片
 */
public class QrCodeCardForStoreActivity extends BaseActivity {
    private String companyId;
    private String companyName;
    private String tenantId;
    private String tenantName;

    private LinearLayout cardLayout;
    private TextView companyNameView;
    private TextView storeNameView;
    private ImageView qrImageView;

    /**
     *
     * @Description 初始化子组件
     * @return void
     */
    private void initViews() {
        getHeadBar().setTitleText("二维码邀请");
        getHeadBar().setRightText("保存到手机");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the card is saved; on denial only a toast is shown.
                requestPermission(100, Permissions.storagePermissions , "保存图片需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {
                    @Override
                    protected void onRequestDenied(List<String> permissions, int requestCode) {
                        ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                    }

                    @Override
                    protected void onRequestSuccess(int requestCode) {
                        super.onRequestSuccess(requestCode);
                        saveCardToGallery();
                        LogManager.debug("保存到手机");
                    }
                });
            }
        });
        getHeadBar().setRightVisible(true);
        cardLayout = (LinearLayout) findViewById(R.id.ll_card);
        // Sets the card margins now, and saveCardToGallery sets them again after it forces its own
        // layout for the capture.
        layoutCard();
        qrImageView = (ImageView) findViewById(R.id.iv_coder);
        storeNameView = (TextView) findViewById(R.id.tv_store_name);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);

        // Expects login info to be present, since its Id becomes the inviter. Values are appended
        // as given. For example, company C1, tenant T1 and user U1 give base +
        // "Invitation/Index/?CompanyId=C1&TenantId=T1&InviterId=U1".
        String inviteUrl = HttpUtil.getStaticBaseUrl() + "Invitation/Index/?CompanyId="+companyId+"&TenantId="+tenantId+"&InviterId="+App.getInstance().getLoginInfo().Id;
        LogManager.debug("url-----\n" + inviteUrl);

        companyNameView.setText("" + companyName);
        // The company name is filled in but hidden. Only the store name shows on screen and in the
        // saved image.
        companyNameView.setVisibility(View.GONE);
        storeNameView.setText("" + tenantName);
        Bitmap qrBitmap = SystemUtil.createQrCode(inviteUrl, 400, 400);
        qrImageView.setImageBitmap(qrBitmap);
    }
    /**
     *
     * @Description 重新设置卡片参数
     * @return void
     */
    private void layoutCard() {
        RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLayoutParams.setMargins(DensityUtil.dp2px(this, 15.0F), DensityUtil.dp2px(this, 30.0F), DensityUtil.dp2px(this, 15.0F), 0);
        cardLayout.setLayoutParams(cardLayoutParams);
    }

    /**
     *
     * @Description 将名片截图保存到手机
     * @return void
     */
    private void saveCardToGallery() {
        cardLayout.setDrawingCacheEnabled(true);

        cardLayout.measure( View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED) );
        // Lays the card out at its natural size from the origin so that the drawing cache covers
        // all of it.
        cardLayout.layout( 0, 0, cardLayout.getMeasuredWidth(), cardLayout.getMeasuredHeight() );

        cardLayout.buildDrawingCache();
        Bitmap cardBitmap = cardLayout.getDrawingCache();

        // Restores the on-screen margins that the forced layout above replaced.
        layoutCard();

        if (cardBitmap != null) {
            // The file name joins the company and store names with a dash. The media-scan request
            // below must build the same path.
            boolean success = BitmapUtils.writeBitmapToFile(cardBitmap, Bitmap.CompressFormat.JPEG, 80, false, StoragePaths.downloadDirWithSlash + companyName+"-"+tenantName+"的名片.jpg");
            if (success) {
                ToastUtil.show("图片已保存到 " + StoragePaths.downloadDir + " 目录");

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + StoragePaths.downloadDirWithSlash + companyName+"-"+tenantName+"的名片.jpg"));
                sendBroadcast(intent);
            } else {
                ToastUtil.show("保存失败");
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qr_code_card_for_store);
        Intent intent = getIntent();
        companyId = intent.getStringExtra("companyId");
        companyName = intent.getStringExtra("companyName");
        tenantId = intent.getStringExtra("tenantId");
        tenantName = intent.getStringExtra("tenantName");
        LogManager.debug("targetUserId---" + companyId);
        LogManager.debug("targetUserName---" + tenantId);
        // initViews reads the four fields, so they must be set before it runs.
        initViews();
    }
}
