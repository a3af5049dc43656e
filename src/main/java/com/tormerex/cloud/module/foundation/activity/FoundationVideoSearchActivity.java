package com.tormerex.cloud.module.foundation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.module.foundation.cache.UnreadTracker;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Searches videos and video folders. Type 1 is a folder and other types open as a video. PwdStatus
 * "1" means locked and "2" means unlocked after a correct password.
 */
public class FoundationVideoSearchActivity extends SearchActivity2<VideoFile> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoFile file = (VideoFile) adapter.getItem(position);
				// A locked item always goes through the password dialog, whatever its type. Its
				// unread mark is cleared before the password is checked, so cancelling still
				// clears it.
				if (TextUtils.equals(file.PwdStatus, "1")) {
					UnreadTracker.removeUnreadVideoId(file.Id);
					showPasswordDialog(file);
				}else{
					if (file.Type == 1) {
						Intent intent = new Intent(mContext, FoundationVideoListActivity.class);
						intent.putExtra("file", file);
						jumpToActivity(intent);
					}else{
						UnreadTracker.removeUnreadVideoId(file.Id);
						InstructionalVideoInfoActivity.start(mContext, file);
					}
				}
			}
		});
		listView.setDivider(null);
	}

	@Override
	protected SearchActivity2<VideoFile>.SearchProxy<VideoFile> createSearchProxy() {
		// The proxy supplies the row layout, the row binding and the paged request that carries
		// the keyword.
		return new FoundationVideoSearchActivity$2(this, this);
	}
	
	/**
	 * 显示密码输入框
	 * @param video
	 */
	private void showPasswordDialog(final VideoFile video) {

		View dialogView = LayoutInflater.from(this).inflate(R.layout.view_share_dialog_layout, null);
		ImageView iconView = (ImageView) dialogView.findViewById(R.id.iconView);
		TextView infoView = (TextView) dialogView.findViewById(R.id.infoView);
		final EditText inputView = (EditText) dialogView.findViewById(R.id.inputView);
		infoView.setText(video.Name);
		ImageLoader.getInstance().displayImage(video.VideoImg, iconView, BitmapUtils.coverOptions());
		inputView.setHint("请输入密码");

		DialogBuilderFactory.createBuilder(this).setTitle("密码输入").setView(dialogView).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Empty input only shows a toast and sends no request.
				if (!TextUtils.isEmpty(inputView.getText().toString())) {
					verifyPassword(inputView.getText().toString(),video);
				} else {
					ToastUtil.show("请输入密码");
				}
			}
		}).show();
	}
	
	/**
	 * 验证密码
	 * 
	 * @param psw
	 * @param video
	 */
	private void verifyPassword(String psw, final VideoFile video) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("VideoId", video.Id);
		params.put("Pwd", psw);
		params.putInt("FileType", video.Type);
		// Success means the password matched. Setting PwdStatus to "2" changes only this in-memory
		// item, so later taps on it skip the dialog.
		HttpUtil.request(this, "mVideo/IsRgithPwd", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String s) {
				video.PwdStatus = "2";
				if (video.Type == 1) {
					Intent intent = new Intent(mContext, FoundationVideoListActivity.class);
					intent.putExtra("file", video);
					jumpToActivity(intent);
				}else{
					UnreadTracker.removeUnreadVideoId(video.Id);
					InstructionalVideoInfoActivity.start(mContext, video);
				}
				// Redraws the rows so the item's cover switches from the key icon to the open
				// icon.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
}
