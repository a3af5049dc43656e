/*
 * Shows the user's own videos as one swipeable list: local uploads in progress come first,
 * followed by videos fetched from the server or, until that request returns, from the cache. Each
 * bind of a local row records its holder in uploadViews, and refreshTask polls those holders every
 * 500 ms to redraw progress until every tracked upload has settled. Swiping a row offers edit and
 * delete, and delete either tears down the local upload or asks the server to remove the video.
 * Broadcasts registered in initViews trigger a server reload or restart polling, and the receiver
 * is unregistered in onDestroyView.
 */
package com.tormerex.cloud.module.foundation.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.BiMap;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.CacheStore.CacheKey;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.foundation.activity.EditVideoInfoActivity;
import com.tormerex.cloud.module.foundation.activity.InstructionalVideoInfoActivity;
import com.tormerex.cloud.module.foundation.cache.VideoDownloadManager;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.MultipartUploader;
import com.tormerex.cloud.upload.MultipartUploader.UploadState;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class MyVideoListFragment extends BaseFragment implements OnItemClickListener, OnMenuItemClickListener, SwipeMenuCreator {
	
		/**
		 * Backing list shared with the adapter; refreshList, loadVideos and the delete paths all
		 * rebuild or shrink it and then notify the adapter.
		 */
		private List<VideoFile> videos = new ArrayList<>();
	private SwipeMenuListView listView;
	private BaseListAdapter<VideoFile> adapter;
	
	/**
	 * Row being edited, set in onMenuItemClick before the edit screen opens so onActivityResult
	 * knows which item to update.
	 */
	private VideoFile selectedVideo;
	private LinearLayout emptyView;
	
	/**
	 * Local rows whose progress must be redrawn; bindData adds entries and refreshTask drops those
	 * whose upload has settled.
	 */
	private BiMap<VideoFile, ViewHolder> uploadViews = new BiMap<>();
	/**
	 * Object keys of uploads seen in the SUCCESS state, kept without duplicates.
	 */
	private List<String> finishedPaths = new ArrayList<>();
	/**
	 * Maps an uploader's state to the row's status text; a null uploader reads as paused, and an
	 * unlisted state yields an empty string.
	 */
	private String uploadStateText(MultipartUploader uploader){
		if(uploader == null || uploader.getState() == UploadState.PAUSED)
			return "已暂停";
		else if(uploader.getState() == UploadState.UNSTART)
			return "等待中";
		else if(uploader.getState() == UploadState.STARTED 
				|| uploader.getState() == UploadState.UPLOADING)
			return "上传中";
		else if(uploader.getState() == UploadState.SUCCESS){
			// The contains check stops repeated polls of the same finished upload from adding its
			// key more than once.
			if(!finishedPaths.contains(uploader.getObjectKey()))
				finishedPaths.add(uploader.getObjectKey());
			return "已完成";
		}else if(uploader.getState() == UploadState.FAILURE)
			return "上传失败";
		return "";
	}
	
	
	/**
	 * 刷新列表
	 */
	private void refreshList(){
		// Keeps only the local uploads; the server part is added back when loadVideos' request
		// succeeds.
		videos.clear();
		List<VideoFile> videoList = VideoDownloadManager.getUploadingVideos();
		videos.addAll(videoList);
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews(View v){
		emptyView = (LinearLayout) v.findViewById(R.id.ll_empty);
		listView = (SwipeMenuListView) v.findViewById(R.id.listView);
		listView.setMenuCreator(this);
		listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setCloseInterpolator(new BounceInterpolator());
		
		// Shows local uploads plus the cached server list straight away, so the screen is not
		// empty while the request runs.
		videos.addAll(VideoDownloadManager.getUploadingVideos());
		List<VideoFile> list = CacheStore.getList(CacheKey.MY_VIDEO_UPLOAD, VideoFile.class);
		if(list != null)
			videos.addAll(list);
		adapter = new BaseListAdapter<VideoFile>(baseActivity, videos, new ViewTypeProvider<VideoFile>() {
			@Override
			public int getTypeCount() {
				return 2;
			}
			@Override
			public int getTypeAt(int position) {
				if(position == 0)
					return R.layout.foundation_item_foundation_upgrade_downloading_video_layout;
				return R.layout.foundation_item_foundation_upgrade_download_video_layout;
			}
			@Override
			public int getTypeFor(int position, VideoFile item) {
				// Local uploads get type 0 and server videos type 1.
				return item.Local ? 0 : 1;
			}
		}) {
			@Override
			public void bindData(ViewHolder holder, final VideoFile item, int position) {
				ImageView imageView = (ImageView) holder.findView(R.id.imageView);
				if(item.Local){
					// Registering the holder here lets refreshTask update this row's progress
					// without rebinding the whole list.
					uploadViews.put(item, holder);
					// A view with no drawable yet gets coverOptions, while a recycled view that
					// already shows an image gets coverFailImageOptions.
					if(imageView.getDrawable() == null)
						ImageLoader.getInstance().displayImage("file://" + item.VideoImg, imageView, BitmapUtils.coverOptions());
					else 
						ImageLoader.getInstance().displayImage("file://" + item.VideoImg, imageView, BitmapUtils.coverFailImageOptions());
					holder.setText2(R.id.nameView, item.Name);
					
					updateUploadItem(holder, item);
				}else{
					if(imageView.getDrawable() == null)
						ImageLoader.getInstance().displayImage(item.VideoImg, imageView, BitmapUtils.coverOptions());
					else 
						ImageLoader.getInstance().displayImage(item.VideoImg, imageView, BitmapUtils.coverFailImageOptions());
					holder.setText2(R.id.nameView, item.Name);
					// FileSize is multiplied by 1024 before formatting, so a value of 2.5 is
					// passed as 2560; CreateTime is reformatted from the full timestamp to month
					// and day.
					holder.setText2(R.id.sizeView, (TextUtils.isEmpty(item.ClassName) ? "" : (item.ClassName + "  ")) + FileUtils.formatFileSize((long)(item.FileSize * 1024F)) + "  " + DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
					holder.findView(R.id.newView).setVisibility(View.GONE);
				}
			}
		};
		listView.setAdapter(adapter);
		// Called with true, so refreshList first drops the cached entries added just above and
		// keeps only the local uploads until the server answers.
		loadVideos(true);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tormerex.dudu.action.AddInstructionalVideo");
		filter.addAction("com.tormerex.dudu.action.StartInstructionalVideo");
		// Paired with the unregisterReceiver call in onDestroyView, since this runs once per
		// created view.
		baseActivity.registerReceiver(actionReceiver, filter);
	}
	
	/**
	 * Deletes a server video; the row is removed only in onSuccess, so a failed request leaves the
	 * list unchanged.
	 */
	private void deleteVideo(final VideoFile video){
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("IdArg", video.Id);
		HttpUtil.request(baseActivity, "mVideo/DeleteVideo", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			public void onSuccess(String result) {
				videos.remove(video);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
			}
		});
	}
	
	/**
	 * Updates the upload row; returns true when the upload no longer needs polling.
	 */
	private boolean updateUploadItem(final ViewHolder holder, final VideoFile item){
		// Stays false for non-local items and for uploads that are still running, which keeps them
		// in uploadViews.
		boolean isFinish = false;
		if(item.Local){
			// A null uploader means no live upload object exists, and the row then falls back to
			// the progress values stored on the item.
			final MultipartUploader uploader = MultipartUploader.getUploader(item.UploadPath);
			holder.setText2(R.id.stateView, uploadStateText(uploader));
			// lastClickTime belongs to this listener instance, and each call builds a new
			// listener, so the two-second window restarts after every rebind or poll.
			final OnClickListener l = new OnClickListener() {
				private long lastClickTime;
				@Override
				public void onClick(View v) {
					long currentTime = System.currentTimeMillis();
					// ignore repeated clicks within two seconds
					if(currentTime - lastClickTime <= 2000)
						return;
					lastClickTime = currentTime;
					if(v.getId() == R.id.imageView){
						// The uploader is looked up again at click time because the one captured
						// at bind time may be stale.
						final MultipartUploader uploader = MultipartUploader.getUploader(item.UploadPath);
						if(uploader != null && uploader.getState().isActive()){
							uploader.pause();
							holder.findView(R.id.pauseView).setVisibility(View.VISIBLE);
						}
					}else if(v.getId() == R.id.pauseView){
						MultipartUploader uploader = MultipartUploader.getUploader(item.UploadPath);
						// A missing uploader is treated like a resumable one, so the stored
						// background task is asked to start again.
						if(uploader == null || uploader.getState().isResumable()){
							holder.findView(R.id.pauseView).setVisibility(View.GONE);
							BackgroundTask task = BackgroundTaskManager.findTask(item.taskId);
							if(task != null && task.canForceStart())
								task.start(App.getInstance());
							else 
								ToastUtil.show("无法上传");
							// Re-adds the row and schedules a poll because refreshTask may have
							// already dropped this item when it was paused.
							uploadViews.put(item, holder);
							post(refreshTask, 500);
						}
					}
				}
			};
			holder.findView(R.id.imageView).setOnClickListener(l);
			holder.findView(R.id.pauseView).setOnClickListener(l);
			if(uploader == null){
				holder.setText2(R.id.sizeView, FileUtils.formatFileSize(item.Progress) + "/" + FileUtils.formatFileSize(item.Length));
				ProgressBar progressBar = (ProgressBar) holder.findView(R.id.progressBar);
				// Byte counts are cast to int for the progress bar, so max and progress use the
				// same scale.
				progressBar.setMax((int)item.Length);
				progressBar.setProgress((int)item.Progress);
				holder.findView(R.id.pauseView).setVisibility(View.VISIBLE);
				// With no live uploader there is nothing to poll, so the row counts as settled.
				isFinish = true;
			}else{
				holder.setText2(R.id.sizeView, FileUtils.formatFileSize(uploader.getCurrentSize()) + "/" + FileUtils.formatFileSize(uploader.getTotalSize()));
				ProgressBar progressBar = (ProgressBar) holder.findView(R.id.progressBar);
				progressBar.setMax((int)uploader.getTotalSize());
				progressBar.setProgress((int)uploader.getCurrentSize());
				holder.findView(R.id.pauseView).setVisibility(uploader.getState().isResumable() ? View.VISIBLE : View.GONE);
				// These three states end polling for the row, and any other state keeps it
				// tracked.
				if(uploader.getState() == UploadState.SUCCESS
					|| uploader.getState() == UploadState.PAUSED
					|| uploader.getState() == UploadState.FAILURE)
					isFinish = true;
			}
		}
		return isFinish;
	}
	
	// Polls the visible upload rows every 500 ms until none of them is still running.
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			boolean finished = true;
			if(uploadViews.size() > 0){
				// Settled items are collected first and removed after the loop, not while the
				// entry set is being iterated.
				Iterator<Entry<VideoFile, ViewHolder>> iterator = uploadViews.entrySet().iterator();
				List<VideoFile> list = new ArrayList<VideoFile>();
				while(iterator.hasNext()){
					Entry<VideoFile, ViewHolder> entry = iterator.next();
					if(updateUploadItem(entry.getValue(), entry.getKey()))
						list.add(entry.getKey());
					else 
						finished = false;
				}
				for (int i = 0; i < list.size(); i++) {
					uploadViews.remove(list.get(i));
				}
			}
			// Cancels any pending copy before posting again, so a poll started elsewhere does not
			// run alongside this one.
			removeCallbacks(this);
			if(!finished)
				post(this, 500);
		}
	};

	@Override
	public void create(SwipeMenu menu) {
		// Menus with view type 1 get an edit item (id 0) before delete, while other types get
		// delete (id 1) only.
		if(menu.getViewType() == 1){
			SwipeMenuItem item1 = new SwipeMenuItem(baseActivity);
			item1.setId(0);
			item1.setBackground(new ColorDrawable(Color.parseColor("#36bc99")));
			// Width is 75 times the screen density, for example 150 pixels at density 2.0.
			item1.setWidth((int)(App.getInstance().getScreenDensity() * 75));
			item1.setTitle("编辑");
			item1.setTitleSize(15);
			item1.setTitleColor(Color.WHITE);
			menu.addMenuItem(item1);
		}
		SwipeMenuItem item2 = new SwipeMenuItem(baseActivity);
		item2.setId(1);
		item2.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
		item2.setWidth((int)(App.getInstance().getScreenDensity() * 75));
		item2.setTitle("删除");
		item2.setTitleSize(15);
		item2.setTitleColor(Color.WHITE);
		menu.addMenuItem(item2);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Polling restarts on every resume, and onPause cancels it, so it does not run while the
		// fragment is paused.
		post(refreshTask, 500);
	}
	@Override
	public void onPause() {
		super.onPause();
		removeCallbacks(refreshTask);
	}
	
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A newly added upload triggers a server reload without calling refreshList first, so
			// the rows currently shown stay until the reply arrives.
			if("com.tormerex.dudu.action.AddInstructionalVideo".equals(intent.getAction()))
				loadVideos(false);
			else if("com.tormerex.dudu.action.StartInstructionalVideo".equals(intent.getAction())){
				// The adapter is null only before initViews has built it.
				if(adapter != null){
					adapter.notifyDataSetChanged();
					// Rebinding re-registers the local rows, and the restart makes sure a poll is
					// pending for them.
					removeCallbacks(refreshTask);
					post(refreshTask, 500);
				}
			}
		}
	};
	
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		if(menu.getMenuItem(index).getId() == 0){
			selectedVideo = adapter.getItem(position);
			Intent intent = new Intent(baseActivity, EditVideoInfoActivity.class);
			intent.putExtra("videoFile", selectedVideo);
			// Request code 100 is matched in onActivityResult.
			startActivityForResult(intent, 100);
		}else if(menu.getMenuItem(index).getId()==1){
			final VideoFile videoFile = adapter.getItem(position);
			// A local upload is removed entirely on the device by cancelling the uploader,
			// destroying and unregistering its task and dropping it from the upload manager,
			// without any server call.
			if(videoFile.Local){
				MultipartUploader uploader = MultipartUploader.getUploader(videoFile.UploadPath);
				if(uploader != null)
					uploader.cancel();
				BackgroundTask task = BackgroundTaskManager.findTask(videoFile.taskId);
				if(task != null){
					task.destory();
					BackgroundTaskManager.removeTask(task);
				}
				VideoDownloadManager.removeUploading(videoFile);
				videos.remove(videoFile);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
			}else{
				deleteVideo(videoFile);
			}
		}
		// Closes the swiped menu whichever item was chosen; returning true reports the click as
		// handled.
		listView.smoothCloseMenu();
		return true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			selectedVideo.VideoImg = "file://" + data.getStringExtra("image");
			adapter.notifyDataSetChanged();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied.
		View v = inflater.inflate(R.layout.foundation_fragment_foundation_upgrade_layout, null);
		initViews(v);
		return v;
	}
	@Override
	public void onDestroyView() {
		baseActivity.unregisterReceiver(actionReceiver);
		super.onDestroyView();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoFile videoFile = adapter.getItem(position);
		// Only server videos open the detail screen, and taps on local uploads are ignored.
		if(!videoFile.Local)
			InstructionalVideoInfoActivity.startForResult(baseActivity, videoFile, 200);
	}
	
	/**
	 * With refresh true the list is first cut back to local uploads; the request then rebuilds it
	 * as local uploads followed by the server list.
	 */
	public void loadVideos(boolean refresh) {
		if(refresh)
			refreshList();
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("IdArg", App.getInstance().getLoginInfo().Id);
		HttpUtil.request(baseActivity, "mVideo/GetMyVideoListByUserId", params, new ListResponseHandler<VideoFile>(VideoFile.class) {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			public void onSuccess(List<VideoFile> list) {
				videos.clear();
				List<VideoFile> videoList = VideoDownloadManager.getUploadingVideos();
				videos.addAll(videoList);
				if(list != null && list.size() > 0)
					videos.addAll(list);
				// The server list is cached as received, so initViews can show it on the next
				// start before the request returns.
				CacheStore.put(CacheKey.MY_VIDEO_UPLOAD, list);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
			}
		});
	}
}
