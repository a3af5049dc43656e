/*
 * Shows a full-screen dialog with a card that holds a title, a user name and a personal QR code.
 * onCreate sizes the window, finds the views, sets the card's margins, builds the QR bitmap and
 * then binds text and click handlers. The QR content is a QrCode object holding a fixed type code
 * plus the user id and account number; it is serialised to JSON, converted to UTF-8 bytes,
 * Base64-encoded and rendered as an image. The save button asks the host activity for storage
 * permission, and once it is granted it captures the card as a JPEG in the download directory and
 * asks the media scanner to index it. Tapping the top or bottom filler view dismisses the dialog.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.QrCode;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 功能:个人二维码
 *
 */
public class QrCodeDialog extends AlertDialog {
    /**
     * Filled by generateQrCode with the UTF-8 bytes of the JSON payload before they are
     * Base64-encoded.
     */
    private byte[] qrByteArray; //二维码的字节数组
    /**
     * Produced by generateQrCode and shown by initView, so generation has to happen first.
     */
    private Bitmap qrCoder;//二维码图片

    private BaseActivity activity;
    private TextView dialog_title;//标题
    private TextView dialog_user;//用户信息 账号信息
    private TextView save;
    private ImageView iv_coder;//显示二维码图片的控件
    private LinearLayout main;

    private final String USER_ID;
    private final String TITLE;
    private final String USER_NAME;
    private final String ACCOUNT_NUMBER;
    private View top_v;
    private View bottom_v;

    /**
     * The context is cast to BaseActivity because the dialog uses that activity's permission
     * requests, window manager and broadcasts.
     */
    public QrCodeDialog(@NonNull Context context, String userId, String accountNumber, String title, String userName) {
        super(context, R.style.AlertDialogTransparentTheme);
        activity = (BaseActivity) context;
        this.USER_ID = userId;
        this.ACCOUNT_NUMBER = accountNumber;
        this.TITLE = title;
        this.USER_NAME = userName;
    }

    /**
     * Relies on onCreate having found every view and built qrCoder, which is why onCreate calls it
     * last.
     */
    private void initView() {//把布局和属性相关绑定
        dialog_title.setText(TITLE);
        dialog_user.setText(USER_NAME);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 asks for the storage permission set; only a successful grant
                // leads to saveCardImage, and a denial just shows a toast.
                activity.requestPermission(100,
                        Permissions.storagePermissions, "保存图片需要使用SD卡读写权限，请授予SD卡读写权限",
                        activity.new SimplePermissionHandler() {
                            @Override
                            protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                                ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                            }

                            @Override
                            protected void onRequestSuccess(int requestCode) {
                                super.onRequestSuccess(requestCode);
                                saveCardImage();//将图片保存到手机
                                LogManager.debug("保存到手机");
                            }
                        });

            }
        });
        top_v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bottom_v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iv_coder.setImageBitmap(qrCoder); //显示二维码
    }

    /**
     * 初始化布局
     */
    private void changeLayout() {
        // The card takes the full width and its own height, with 15 dp side margins and a 30 dp
        // top margin converted to pixels for this screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtil.dpToPx(activity, 15.0F), DensityUtil.dpToPx(activity, 30.0F), DensityUtil.dpToPx(activity, 15.0F), 0);
        main.setLayoutParams(params);
    }

    /**
     * 保存图片到手机
     */
    private void saveCardImage() { //保存信息卡的二维码的副本到本地目录
        Bitmap savePic; //信息卡的截图
        main.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED specs and laying out at the origin gives the card its natural
        // size, so the drawing cache captures the whole card.
        main.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        main.buildDrawingCache();
        savePic = main.getDrawingCache();
        // The manual measure and layout above replace the card's position, so the margins are
        // applied again to make the dialog lay the card out as before.
        changeLayout();
        // getDrawingCache can return null, and in that case nothing is written and no message is
        // shown.
        if (savePic != null) {
            // Written as a JPEG at quality 100 to a path built from the download directory, the
            // dialog title and a fixed suffix.
            boolean b = BitmapUtils.writeBitmapToFile(savePic, Bitmap.CompressFormat.JPEG, 100, false, StoragePaths.downloadDirWithSlash + TITLE + "的二维码.jpg");
            if (b) {
                ToastUtil.show("图片已保存到 " + StoragePaths.downloadDir + " 目录");
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + StoragePaths.downloadDirWithSlash + TITLE + "的二维码.jpg")));
            } else {
                ToastUtil.show("保存失败");
            }
        }
    }

    /**
     * 生成二维码
     */
    private void generateQrCode() {
        // The payload pairs the user id with the account number and wraps them with a fixed type
        // code.
        QrCode.QrCodeID qrCodeID = new QrCode.QrCodeID(USER_ID, ACCOUNT_NUMBER);
        QrCode qrCode = new QrCode("Q100040000", qrCodeID);
        String jsonQr = JsonUtils.toJson(qrCode);
        LogManager.debug("jsonQr-------------------" + jsonQr);
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            qrByteArray = jsonQr.getBytes("UTF-8"); // 转成字节数组
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 进行base64编码
        String encodeToString = Base64.encodeToString(qrByteArray, Base64.DEFAULT);
        // base64解码
        byte[] decode = Base64.decode(encodeToString, Base64.DEFAULT);
        try {
            String decodeString = new String(decode, "UTF-8");
            LogManager.debug("encodeToString-" + encodeToString);
            LogManager.debug("decodeString-" + decodeString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The QR image encodes the Base64 text, which with Base64.DEFAULT includes line breaks,
        // rather than the raw JSON, and is requested at 500 by 500.
        qrCoder = SystemUtil.createQrCode(encodeToString, 500, 500); //生成二维码
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qr_code);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 减掉状态栏高度
        Rect outRect = new Rect();
        // The visible frame here is read from the activity's window, and its top offset is
        // subtracted from the screen height, e.g. 2340 − 90 = 2250 px.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        params.height = dm.heightPixels - outRect.top;
        params.width = dm.widthPixels;
        // The views can only be looked up after setContentView has inflated the layout.
        main = (LinearLayout) findViewById(R.id.ll_card);
        this.iv_coder = (ImageView) findViewById(R.id.iv_coder);
        this.dialog_user = (TextView) findViewById(R.id.tv_user);
        this.dialog_title = (TextView) findViewById(R.id.tv_title);
        this.save = (TextView) findViewById(R.id.tv_save);
        this.top_v = findViewById(R.id.v_0);
        this.bottom_v = findViewById(R.id.v_1);

        // Applies the card's margins before the dialog is first shown; saveCardImage applies them
        // again after capturing.
        changeLayout();
        dialog_title.setClickable(false);
        dialog_user.setClickable(false);

        // Must come before initView, which puts qrCoder into the image view.
        generateQrCode();
        initView();//刷新界面
    }
}
