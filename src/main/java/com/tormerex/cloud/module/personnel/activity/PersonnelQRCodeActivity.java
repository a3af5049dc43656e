/*
 * Shows a QR code for an entry registration form tied to the logged-in user's tenant, and lets the
 * user open the form or save the code as an image. onCreate starts loadQrCode, which asks the
 * server for an id. On success it builds qrUrl, renders it into qrBitmap and reveals the form
 * link. A long press on the image asks for confirmation and storage permission, then writes
 * qrBitmap to the download directory. A failed load closes the screen.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 扫码入职二维码
 *
 */
public class PersonnelQRCodeActivity extends BaseActivity implements OnClickListener, OnLongClickListener {

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE2;
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personnel_activity_qrcode_layout);
		getHeadBar().setTitleText("扫码入职");
		getHeadBar().applyCustomTheme(getCustomTheme());
		qrImageView = (ImageView) findViewById(R.id.imageView);
		entryFormView = (TextView) findViewById(R.id.showView);
		qrImageView.setOnLongClickListener(this);
		entryFormView.setOnClickListener(this);
		loadQrCode();
	}

	@Override
	public void onClick(View view) {
		// Opens qrUrl in WebViewActivity, titled "入职登记表", with the "right" extra set to false.
		if (view == entryFormView) {
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", qrUrl);
			intent.putExtra("title", "入职登记表");
			intent.putExtra("right", false);
			jumpToActivity(intent, getCustomTheme());
		}
	}

	/**
	 * Set only by a successful load, and used both for the image view and for the saved file.
	 */
	private Bitmap qrBitmap;
	private ImageView qrImageView;
	private TextView entryFormView;

	@Override
	public boolean onLongClick(View v) {
		// Asks before saving; the cancel button just dismisses the dialog. Returning true consumes
		// the long press.
		DialogBuilderFactory.createBuilder(this).setMessage("是否保存二维码？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Storage permission is requested with code 100 each time the save is confirmed. A
				// denial only shows a toast.
				requestPermission(100, Permissions.storagePermissions, "保存图片需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {
					
					@Override
					protected void onRequestDenied(List<String> permisions, int requestCode) {
						ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
					}

					@Override
					protected void onRequestSuccess(int requestCode) {
						super.onRequestSuccess(requestCode);
						// Writes a JPEG at quality 90 to a fixed file name in the download
						// directory. The toast reports the outcome.
						if (BitmapUtils.writeBitmapToFile(qrBitmap, Bitmap.CompressFormat.JPEG, 90, false, StoragePaths.downloadDirWithSlash + "扫码入职.jpg")) {
							ToastUtil.show("图片已保存到 " + StoragePaths.downloadDir + " 目录");
							// The media scanner broadcast for the file URI lets gallery apps find
							// the new image.
							mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(("file://" + StoragePaths.downloadDirWithSlash + "扫码入职.jpg"))));
						} else {
							ToastUtil.show("保存失败");
						}
					}
				});
			}
		}).setNegativeButton("取消", null).show();
		return true;
	}

	private String qrUrl;

	public void loadQrCode() {
		// The request is built from App.sessionParams alone.
		final RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(mContext, "Personnel/MakePersonnelEntryFormSecret", params, new HttpResultHandler() {

			@Override
			protected void handFinish() {
				super.handFinish();
				// Closes the progress dialog that handStart opened, whether the request succeeded
				// or failed.
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Without the id nothing on this screen works, so the activity closes after the
				// base error handling runs.
				destroyCurrentActivity();
			}

			@Override
			public void onSuccess(String id) {
				String tenantName = App.getInstance().getLoginInfo().TenantName;
				if (tenantName != null) {
					try {
						// The name is encoded twice. A space becomes "+" and then "%2B", and a "%"
						// from the first pass becomes "%25", so "%E4" becomes "%25E4".
						tenantName = URLEncoder.encode(tenantName, "utf-8");
						tenantName = URLEncoder.encode(tenantName, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String userId = App.getInstance().getLoginInfo().Id;
				qrUrl = HttpUtil.getStaticBaseUrl() + "New/PersonnelNew/EntryForm?TenantId=" + App.getInstance().getLoginInfo().TenantId +
						"&TenantName=" + tenantName + "&Type=1&Id=" + id + "&UserId=" + userId;
				// A square bitmap of 240 dp, converted to pixels for this screen.
				int size = DensityUtil.dip2px(mContext, 240.0F);
				qrBitmap = SystemUtil.createQrCode(qrUrl, size, size);
				qrImageView.setImageBitmap(qrBitmap);
				// The form link is revealed only here, after qrUrl has been built.
				entryFormView.setVisibility(View.VISIBLE);
			}
		});

	}
}
