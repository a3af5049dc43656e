/*
 * Lists the files or the videos attached to one training task, chosen by the type argument, and
 * plays videos inline with a handoff to a full-screen activity. buildAdapter reads type and
 * taskId, then returns a ListPage that posts both to TrainingTask/GetFilesByTaskId and binds each
 * row as either a file that opens a preview or an inline video. When an inline video starts,
 * resume() is called on the previously started one, which is tracked in playingVideo. Zooming
 * records the video view and its container and launches TrainingVideoActivity with request code
 * 100; onActivityResult then puts the same view back into that container.
 */
package com.tormerex.cloud.module.training.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.adapter.ViewTypeProvider.FixedViewTypeProvider;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.training.activity.TrainingVideoActivity;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.view.DefaultVideoView;
import com.tormerex.cloud.view.DefaultVideoView.OnStateChangeListener;
import com.tormerex.cloud.view.DefaultVideoView.OnZoomInListener;
import com.tormerex.cloud.view.MediaPlayerController.PlayState;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;
import java.util.Map;

public class TaskFileFragment extends BaseListFragment {

	private String taskId;
	private int mediaType;//媒体类型 0 文件，1视频
	private RelativeLayout videoLayout;
	private DefaultVideoView zoomedVideo;
	private DefaultVideoView playingVideo;
	/**
	 * Set by refreshData, so a host can tell whether this list has been requested yet.
	 */
	private boolean loaded;

	@Override
	protected RefreshProxy createPresenter() {
		return buildAdapter();
	}
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		// With autoLoad false the list stays empty until refreshData is called.
		if(getArguments().getBoolean("autoLoad")){
			refreshData();
		}
	}
	@Override
	public void refreshData() {
		// Set before the request starts, so it means a load was requested, not that it succeeded.
		loaded = true;
		super.refreshData();
	}
	public boolean isLoaded() {
		return loaded;
	}
	public ArrayList<CloudFile> getFileList() {
		return getList();
	}
	protected ListPage<CloudFile> buildAdapter() {
		// mediaType is read here, before the row layout provider and the request below use it; 0
		// gives file rows and 1 video rows.
		mediaType = getArguments().getInt("type");
		taskId = getArguments().getString("taskId");
		return new ListPage(baseActivity) {

			protected void bindItem(final ViewHolder holder, final CloudFile file, int index) {
				if(mediaType == 1){
					final DefaultVideoView videoView = (DefaultVideoView) holder.findView(R.id.videoView);
					final RelativeLayout layout = (RelativeLayout) holder.findView(R.id.videoLayout);
					final TextView titleView = (TextView) holder.findView(R.id.title);
					titleView.setVisibility(View.VISIBLE);
					videoView.setVideoStateListener(new OnStateChangeListener() {
						@Override
						public void onStateChanged(DefaultVideoView target, PlayState playState) {
							// On start the title is hidden and playingVideo is updated; on stop,
							// pause or completion the title is shown again.
							if(playState == PlayState.STARTED){
								titleView.setVisibility(View.INVISIBLE);
								// When a different video starts, the previous one gets resume()
								// before the field moves to the new target.
								if(playingVideo != null && playingVideo != target){
									playingVideo.resume();
								}
								playingVideo = target;
							}else if(playState == PlayState.STOPED || playState == PlayState.PAUSED || playState == PlayState.COMPLETED){
								titleView.setVisibility(View.VISIBLE);
							}
						}
					});
					videoView.setVideoSource(file.FilePreview, file.sourcePath, 0);
					titleView.setText(file.name);
					videoView.setZoomInClickListener(new OnZoomInListener() {
						@Override
						public boolean onZoomIn() {
							// The zoomed view and its original container are kept in fields so
							// onActivityResult can put the view back.
							zoomedVideo = videoView;
							videoLayout = layout;
							// Auto pause and auto release are turned off while
							// TrainingVideoActivity shows this view and are turned back on in
							// onActivityResult.
							videoView.setAutoPause(false);
							videoView.setAutoRelease(false);
							TrainingVideoActivity.launch(TaskFileFragment.this, file, videoView, 100);
							return true;
						}
					});
				}else{
					ImageView coverView = (ImageView) holder.findView(R.id.coverView);
					TextView nameView = (TextView) holder.findView(R.id.nameView);
					TextView sizeView = (TextView) holder.findView(R.id.sizeView);
					// The icon is picked from the full name including the extension.
					coverView.setImageResource(FileIcons.getIcon(file.name+file.extension));
					// size is multiplied by 1024L, so it is treated as kilobytes and computed in
					// long arithmetic: 2048 becomes 2097152 bytes before formatting.
					sizeView.setText(""+FileUtil.formatFileSize(file.size*1024L));
					nameView.setText(file.name+file.extension);
					holder.getRootView().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CloudFileShowActivity.start(TaskFileFragment.this.baseActivity, file, CloudFileType.TRAINING);
						}
					});
				}
			}

			protected RefreshListConfig createRefreshConfig() {
				// The list refreshes from the top only and uses the shared empty layout when there
				// are no items.
				return new RefreshListConfig(RefreshMode.TOP, null, CloudFile.class, R.layout.view_include_empty_layout);
			}

			@Override
			protected ViewTypeProvider<CloudFile> initItemLayoutProvider() {
				return new FixedViewTypeProvider<CloudFile>(mediaType == 0 ? R.layout.training_item_normal_file_layout : R.layout.training_item_video_file_layout);
			}

			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshConfig();
			}

			@Override
			protected PageRequest2<CloudFile> initRefreshRequest() {
				// ListRequest fills its base parameters first; taskId and type are then added as
				// strings.
				return new ListRequest<CloudFile>(this, "TrainingTask/GetFilesByTaskId", CloudFile.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("taskId", taskId);
						params.put("type", String.valueOf(mediaType));
					}
				};
			}

			@Override
			protected void bindItemData(ViewHolder holder, Object data, int index) {
				bindItem(holder, (CloudFile)data, index);
			}
		};
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 100 reattaches the video; any other result leaves the
		// view where it is.
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case 100:
				if(zoomedVideo != null){
					((ViewGroup)zoomedVideo.getParent()).removeView(zoomedVideo);
					videoLayout.addView(zoomedVideo, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					zoomedVideo.setAutoPause(true);
					zoomedVideo.setAutoRelease(true);
					// If playback is still running after the return, the controls are shown again.
					if(zoomedVideo.isPlaying()){
						zoomedVideo.showControl();
					}
				}
				break;
			}
		}
	}

}
