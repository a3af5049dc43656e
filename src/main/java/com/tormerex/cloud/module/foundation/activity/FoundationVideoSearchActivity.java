/*
 * Searches videos and folders by keyword and routes a tapped result to the right screen.
 * VideoSearchProxy supplies the row layout and binding, and VideoListRequest posts
 * "mVideo/GetVideoListById" with the activity's current searchKeyword. A tap on a PwdStatus "1"
 * item opens a password dialog. A correct password goes through verifyPassword, which marks the
 * item "2" and opens it. Otherwise Type 1 items open FoundationVideoListActivity as a folder, and
 * other types open InstructionalVideoInfoActivity.
 */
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
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.module.foundation.cache.UnreadTracker;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.BaseRefreshPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class FoundationVideoSearchActivity extends SearchActivity2<VideoFile> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoFile file = (VideoFile) adapter.getItem(position);
				// The unread mark is cleared as soon as a locked item is tapped, before the
				// password is entered or checked.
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
		return new VideoSearchProxy(this, this);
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
				// An empty entry only shows a toast and sends no request.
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
		// Starts from the shared session parameters and adds the video Id, the typed password and
		// the Type, so folders and videos are checked the same way.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("VideoId", video.Id);
		params.put("Pwd", psw);
		params.putInt("FileType", video.Type);
		HttpUtil.request(this, "mVideo/IsRgithPwd", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String s) {
				// Marking the item "2" locally means the next tap skips the dialog. After
				// notifyDataSetChanged re-binds the rows, the item shows the open icon or cover
				// instead of the key.
				video.PwdStatus = "2";
				if (video.Type == 1) {
					Intent intent = new Intent(mContext, FoundationVideoListActivity.class);
					intent.putExtra("file", video);
					jumpToActivity(intent);
				}else{
					UnreadTracker.removeUnreadVideoId(video.Id);
					InstructionalVideoInfoActivity.start(mContext, video);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			protected void handStart() {
				// handStart and handFinish bracket the request with the activity's progress
				// dialog.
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

	static class VideoSearchProxy extends SearchActivity2<VideoFile>.SearchProxy<VideoFile> {
		final FoundationVideoSearchActivity activity;

		VideoSearchProxy(FoundationVideoSearchActivity searchActivity, BaseActivity baseActivity) {
			// SearchProxy is an inner class of SearchActivity2, so this qualified super call binds
			// the proxy to this specific activity instance. The same activity is also kept in a
			// field for the keyword lookup.
			searchActivity.super(baseActivity);
			activity = searchActivity;
		}

		@Override
		protected Class<VideoFile> getItemClass() {
			return VideoFile.class;
		}

		@Override
		protected ViewTypeProvider<VideoFile> initItemLayoutProvider() {
			return new ViewTypeProvider.FixedViewTypeProvider<VideoFile>(R.layout.foundation_item_video_file_layout);
		}

		@Override
		protected PageRequest2 initRefreshRequest() {
			return new VideoListRequest(this, this, "mVideo/GetVideoListById", VideoFile.class);
		}

		@Override
		protected void bindItemData(ViewHolder holder, Object itemObject, int position) {
			bindVideoItem(holder, (VideoFile) itemObject, position);
		}


		protected void bindVideoItem(ViewHolder holder, VideoFile videoFile, int position) {
			// The unread flag is recomputed on every bind, so clearing an Id in UnreadTracker
			// shows up on the next refresh of the list.
			videoFile.unread = UnreadTracker.hasUnreadVideoFuzzy(videoFile.Id, videoFile.Type);
			int type = videoFile.Type;
			if (type == 1) {
				holder.setVisibility2(R.id.fileLayout, View.GONE);
				holder.setVisibility2(R.id.folderLayout, View.VISIBLE);
				holder.setText2(R.id.folderNameView, videoFile.Name);
				holder.setText2(R.id.folderCountView, videoFile.SubCount + "个");
				// Folder rows never show the new-item badge, even when the unread flag is set.
				holder.setVisibility2(R.id.v_new_message, View.INVISIBLE);
				holder.setVisibility2(R.id.newView, View.INVISIBLE);

				ImageView iconView = (ImageView) holder.findView(R.id.folderIconView);
				// Picks the icon from PwdStatus. For example, "1" gives the key folder and "2" the
				// opened folder, and any other value falls back to the plain small folder icon.
				iconView.setImageResource(TextUtils.equals(videoFile.PwdStatus, "1") ? R.drawable.foundation_key_file_ic_folder : TextUtils.equals(videoFile.PwdStatus, "2") ? R.drawable.foundation_open_file_ic_folder : R.drawable.file_ic_folder_small);
			}else{
				holder.setVisibility2(R.id.fileLayout, View.VISIBLE);
				holder.setVisibility2(R.id.folderLayout, View.GONE);
				ImageView imageView = (ImageView) holder.findView(R.id.fileImageView);
				// The options chosen depend on whether the row's ImageView already holds a
				// drawable, as a recycled row would.
				ImageLoader.getInstance().displayImage(videoFile.VideoImg, imageView, imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
				holder.setText2(R.id.fileNameView, videoFile.Name);

				holder.setText2(R.id.fileSizeView, "时长" + videoFile.Size);

				View cover = holder.findView(R.id.fileCoverView);
				// Only "1" and "2" show a cover, the key and the opened lock. "0" and any other
				// value hide it, so both else branches give the same result.
				if (!TextUtils.equals(videoFile.PwdStatus, "0")) {
					if (TextUtils.equals(videoFile.PwdStatus, "1")) {
						cover.setBackgroundResource(R.drawable.foundation_file_key);
						cover.setVisibility(View.VISIBLE);
					} else if (TextUtils.equals(videoFile.PwdStatus, "2")) {
						cover.setBackgroundResource(R.drawable.foundation_file_open);
						cover.setVisibility(View.VISIBLE);
					} else {
						cover.setVisibility(View.GONE);
					}
				} else {
					cover.setVisibility(View.GONE);
				}

				holder.setVisibility2(R.id.v_new_message, View.INVISIBLE);
				// For video rows, only the newView badge follows the unread flag, and
				// v_new_message stays hidden.
				holder.setVisibility2(R.id.newView, videoFile.unread ? View.VISIBLE : View.INVISIBLE);

			}
		}
	}

	static class VideoListRequest extends ListRequest<VideoFile> {
		final VideoSearchProxy proxy;

		VideoListRequest(VideoSearchProxy searchProxy, BaseRefreshPage page, String path, Class itemClass) {
			super(page, path, itemClass);
			proxy = searchProxy;
		}

		@Override
		protected void initRequestParams(Map<String, String> params) {
			super.initRequestParams(params);
			// The keyword is read from the activity each time the parameters are built, so every
			// refresh or next page uses whatever searchKeyword holds at that moment.
			params.put("keyword", proxy.activity.searchKeyword);
		}
	}
}
