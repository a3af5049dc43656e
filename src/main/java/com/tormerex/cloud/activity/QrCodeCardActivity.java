/*
 * Shows a personal QR business card for the user passed in the launching intent, and lets the
 * viewer save it as an image. The user id and company id go into a QrCode object under a fixed
 * key. That object becomes JSON, its UTF-8 bytes become Base64 text, and the text is drawn as the
 * QR bitmap. onCreate must run initViews before showCardInfo, because showCardInfo writes into the
 * views initViews finds, and generateQrCode must run before showCardInfo so that qrBitmap is set.
 * The header's right button asks for storage permission and then snapshots the card into a JPEG in
 * the download directory.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.QrCode;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 *
 * @ClassName: QrCodeCardActivity
 * @Description: 个人二维码名片
 */
public class QrCodeCardActivity extends BaseActivity {
    private String targetUserId;
    private String targetUserName;
    private String targetCompanyId;
    private String targetUserHeadImg;
    /**
     * UTF-8 bytes of the JSON payload, filled only by generateQrCode and then Base64-encoded into
     * the QR text.
     */
    private byte[] qrBytes;
    /**
     * QR image produced by generateQrCode and shown by showCardInfo.
     */
    private Bitmap qrBitmap;
    private LinearLayout cardLayout;
    private ImageView qrImageView;
    private UserNameView userNameView;
    private UserHeadView userHeadView;

    /**
     *
     * @Description 生成二维码
     * @return void
     */
    private void generateQrCode() {
        // The card carries only the user id and company id. Name and head image are shown beside
        // the QR but are not encoded in it.
        QrCode.QrCodeID QrCodeId = new QrCode.QrCodeID(targetUserId,targetCompanyId);
        QrCode qrCode = new QrCode("Q100020000", QrCodeId);
        String jsonQr = JsonUtils.toJson(qrCode);
        LogManager.debug("jsonQr-------------------" + jsonQr);
        try {
            qrBytes = jsonQr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // QrCodeScanActivity decodes with the same Base64.DEFAULT flag and parses the JSON back
        // into QrCode. The decode right after this only feeds the debug logs below; the QR is
        // drawn from encodeString.
        String encodeString = Base64.encodeToString(qrBytes, Base64.DEFAULT);
        byte[] decode = Base64.decode(encodeString, Base64.DEFAULT);
        try {
            String decodeString = new String(decode, "UTF-8");
            LogManager.debug("encodeToString-" + encodeString);
            LogManager.debug("decodeString-" + decodeString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The requested size is 500 by 500, larger than the 400 by 400 used for the store invite
        // card.
        qrBitmap = SystemUtil.createQrCode(encodeString, 500, 500);
    }
    /**
     *
     * @Description 显示个人名片信息
     * @return void
     */
    private void showCardInfo() {
        // Concatenating with "" turns a missing name into the text "null" instead of passing null
        // to the view.
        userNameView.setText("" + targetUserName);
        userHeadView.bindUser(targetUserId, targetUserHeadImg, targetUserName);
        qrImageView.setImageBitmap(qrBitmap);
    }
    /**
     *
     * @Description 初始化子组件
     * @return void
     */
    private void initViews() {
        getHeadBar().setTitleText("二维码名片");
        getHeadBar().setRightText("保存到手机");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 and the storage permission set. Saving happens only in
                // onRequestSuccess; a denial shows a toast and nothing is written.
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
        // Applies the card's margins right after the layout is found. saveCardToGallery calls the
        // same method again to restore them after its capture.
        layoutCard();
        qrImageView = (ImageView) findViewById(R.id.iv_coder);
        userNameView = (UserNameView) findViewById(R.id.tv_user_name);
        userNameView.setClickable(false);
        userHeadView = (UserHeadView) findViewById(R.id.iv_user_head);
        userHeadView.setClickable(false);
    }
    /**
     *
     * @Description 重新设置卡片参数
     * @return void
     */
    private void layoutCard(){
        // The card fills the parent's width with its natural height, and gets 15dp side margins
        // and a 30dp top margin converted to pixels for this screen.
        RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLayoutParams.setMargins(DensityUtil.dp2px(this, 15.0F), DensityUtil.dp2px(this, 30.0F), DensityUtil.dp2px(this, 15.0F),0);
        cardLayout.setLayoutParams(cardLayoutParams);
    }

    /**
     *
     * @Description 将名片截图保存到手机
     * @return void
     */
    private void saveCardToGallery(){
        cardLayout.setDrawingCacheEnabled(true);

        // Measuring with UNSPECIFIED on both axes gives the card its natural content size. Laying
        // it out at the origin makes the drawing cache cover the whole card, not just the part
        // placed on screen.
        cardLayout.measure( View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED) );
        cardLayout.layout( 0, 0, cardLayout.getMeasuredWidth(), cardLayout.getMeasuredHeight() );

        cardLayout.buildDrawingCache();
        Bitmap cardBitmap = cardLayout.getDrawingCache();

        // The forced measure and layout replaced the on-screen placement, so the margins are set
        // again after the capture.
        layoutCard();

        // A null cache, for example when the card has no size, skips saving with no message to the
        // user.
        if (cardBitmap != null) {
            // JPEG at quality 80, named after the target user's name plus the card suffix. Two
            // cards for users with the same name therefore share a path.
            boolean success = BitmapUtils.writeBitmapToFile(cardBitmap, Bitmap.CompressFormat.JPEG, 80, false, StoragePaths.downloadDirWithSlash + targetUserName+"的名片.jpg");
            if (success) {
                ToastUtil.show("图片已保存到 " + StoragePaths.downloadDir + " 目录");

                // The scan request uses the same path that was just written, so the media library
                // can list the new image.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + StoragePaths.downloadDirWithSlash + targetUserName+"的名片.jpg"));
                sendBroadcast(intent);
            } else {
                ToastUtil.show("保存失败");
            }
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qr_code_card);
        Intent intent = getIntent();
        // Callers must use these exact extra keys, including the mixed-case "targetUserHeadIMG". A
        // missing extra leaves the field null.
        targetUserId = intent.getStringExtra("targetUserId");
        targetUserName = intent.getStringExtra("targetUserName");
        targetCompanyId = intent.getStringExtra("targetCompanyId");
        targetUserHeadImg = intent.getStringExtra("targetUserHeadIMG");
        LogManager.debug("targetUserId---" + targetUserId);
        LogManager.debug("targetUserName---" + targetUserName);
        LogManager.debug("targetCompanyId---" + targetCompanyId);
        initViews();
        generateQrCode();
        showCardInfo();
    }
}
