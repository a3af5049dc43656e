package com.tormerex.cloud.module.foundation.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.module.foundation.cache.UnreadTracker;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A single fixed layout holds both a folder section and a file section. bindVideoItem toggles them
 * by Type.
 */
class FoundationVideoSearchActivity$2 extends SearchActivity2<VideoFile>.SearchProxy<VideoFile> {
	final FoundationVideoSearchActivity activity;
	
	FoundationVideoSearchActivity$2(FoundationVideoSearchActivity searchActivity, BaseActivity baseActivity) {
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
		return new FoundationVideoSearchActivity$2$1(this, this, "mVideo/GetVideoListById", VideoFile.class);
	}
	
	@Override
	protected void bindItemData(ViewHolder holder, Object itemObject, int position) {
		bindVideoItem(holder, (VideoFile) itemObject, position);
	}
	

	protected void bindVideoItem(ViewHolder holder, VideoFile videoFile, int position) {
		// unread is recomputed on every bind, so the mark follows UnreadTracker after items are
		// opened elsewhere.
		videoFile.unread = UnreadTracker.hasUnreadVideoFuzzy(videoFile.Id, videoFile.Type);
		int type = videoFile.Type;
		if (type == 1) {
			holder.setVisibility2(R.id.fileLayout, View.GONE);
			holder.setVisibility2(R.id.folderLayout, View.VISIBLE);
			holder.setText2(R.id.folderNameView, videoFile.Name);
			holder.setText2(R.id.folderCountView, videoFile.SubCount + "个");
			// Folders never show unread markers here, even when unread is true.
			holder.setVisibility2(R.id.v_new_message, View.INVISIBLE);
			holder.setVisibility2(R.id.newView, View.INVISIBLE);
			
			ImageView iconView = (ImageView) holder.findView(R.id.folderIconView);
			// Folder icon: "1" shows the key, "2" shows the open folder, anything else shows the
			// plain folder.
			iconView.setImageResource(TextUtils.equals(videoFile.PwdStatus, "1") ? R.drawable.foundation_key_file_ic_folder : TextUtils.equals(videoFile.PwdStatus, "2") ? R.drawable.foundation_open_file_ic_folder : R.drawable.file_ic_folder_small);
		}else{
			holder.setVisibility2(R.id.fileLayout, View.VISIBLE);
			holder.setVisibility2(R.id.folderLayout, View.GONE);
			ImageView imageView = (ImageView) holder.findView(R.id.fileImageView);
			// The image options depend on whether the recycled ImageView already holds a drawable.
			ImageLoader.getInstance().displayImage(videoFile.VideoImg, imageView, imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
			holder.setText2(R.id.fileNameView, videoFile.Name);
			
			holder.setText2(R.id.fileSizeView, "时长" + videoFile.Size);
			
			View cover = holder.findView(R.id.fileCoverView);
			// The cover overlay appears only for "1" and "2". The value "0", null and any other
			// value hide it.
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
			
			// v_new_message is always hidden. newView alone carries the unread mark.
			holder.setVisibility2(R.id.v_new_message, View.INVISIBLE);
			holder.setVisibility2(R.id.newView, videoFile.unread ? View.VISIBLE : View.INVISIBLE);
			
		}
	}
}
