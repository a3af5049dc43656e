/*
 * Shows a QR code built from the "codeString" extra, with the title from "title" and an optional
 * "saveName" extra. The text's UTF-8 bytes are Base64-encoded, and that string is encoded into a
 * square bitmap 240dp wide. The save button appears only when saveName is non-empty. Saving asks
 * for storage permission, writes a JPEG at quality 90 to the download directory, and broadcasts a
 * media scan.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 二维码中央显示界面
 */
public class QRCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_layout);
		
		String title = getIntent().getStringExtra("title");
		saveName = getIntent().getStringExtra("saveName");
		String codeString = getIntent().getStringExtra("codeString");
		
		// A null or empty title falls back to "二维码".
		getHeadBar().setTitleText(TextUtils.isEmpty(title)?"二维码":title);
		getHeadBar().setRightText("保存");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPermission(100, Permissions.storagePermissions, "保存图片需要使用SD卡读写权限，请授予SD卡读写权限", new BaseActivity.SimplePermissionHandler() {
					@Override
					protected void onRequestDenied(List<String> permissions, int requestCode) {
						ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
					}

					@Override
					protected void onRequestSuccess(int requestCode) {
						super.onRequestSuccess(requestCode);
						// For example, a saveName of "card" is written to downloadDirWithSlash +
						// "card.jpg", overwriting nothing else.
						boolean result = BitmapUtils.writeBitmapToFile(codeBitmap, Bitmap.CompressFormat.JPEG, 90, false, StoragePaths.downloadDirWithSlash + saveName + ".jpg");
						if (result) {
							ToastUtil.show("图片已保存到 " + StoragePaths.downloadDir + " 目录");
							// The media-scan broadcast makes the new file visible to gallery apps.
							mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + StoragePaths.downloadDirWithSlash + saveName + ".jpg")));
						} else {
							ToastUtil.show("保存失败");
						}
					}
				});
			}
		});
		
		codeView = (ImageView)findViewById(R.id.codeView);
		try {
			// Base64.DEFAULT wraps long output with line breaks, and those breaks become part of
			// the encoded QR content.
			String encoded = Base64.encodeToString(codeString.getBytes("UTF-8"), Base64.DEFAULT);
			// The bitmap size in pixels is derived from 240dp for this screen's density, and the
			// code is square.
			int codeWidth = DensityUtil.dip2px(this, 240.0F);
			codeBitmap = SystemUtil.createQrCode(encoded, codeWidth, codeWidth);
			codeView.setImageBitmap(codeBitmap);
			if(!TextUtils.isEmpty(saveName)){
				getHeadBar().setRightVisible(true);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ToastUtil.show("获取二维码信息失败");
			destroyCurrentActivity();
		}
	}
	/**
	 * Set only when encoding succeeds; the save handler reads it later.
	 */
	private Bitmap codeBitmap;

	private ImageView codeView;

	private String saveName;
}
