/*
 * Opens a video, given as a URL or a local path, in DefaultVideoView with a cover image,
 * optionally starting playback at once. Before showing it, a background task reads the video's
 * width, height and rotation with MediaMetadataRetriever and switches to landscape when the
 * displayed frame is wider than tall. A missing URL or missing dimensions shows a toast and closes
 * the screen. start builds the intent whose extras onCreate reads.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.view.DefaultVideoView;
import com.tormerex.core.toast.ToastUtil;

import java.util.HashMap;

public class VideoShowActivity extends BaseActivity implements View.OnClickListener {
	
	private boolean autoPlay;
	private MediaMetadataRetriever retriever;
	
	private String coverUrl, videoUrl;
	
	private View closeView;
	private DefaultVideoView videoView;
	
	/*set landscape task*/
	private Runnable setLandscapeTask = new Runnable() {
		@Override
		public void run() {
			//set screen orientation to landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	};
	/**
	 * Runs through post, so the toast and the close happen from the posted task even when
	 * triggered by the background metadata work.
	 */
	private Runnable showErrorTask = new Runnable() {
		
		@Override
		public void run() {
			ToastUtil.show("视频加载失败");
			destroyCurrentActivity();
		}
	};
	
	/**
	 * Extra keys must match those read in onCreate.
	 */
	public static void start(BaseActivity activity, String coverUrl, String videoUrl, boolean autoPlay) {
		Intent intent = new Intent(activity, VideoShowActivity.class);
		intent.putExtra("coverUrl", coverUrl);
		intent.putExtra("videoUrl", videoUrl);
		intent.putExtra("autoPlay", autoPlay);
		activity.startActivity(intent);
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_show_layout);
		
		closeView = findViewById(R.id.closeView);
		videoView = (DefaultVideoView) findViewById(R.id.videoView);
		videoView.setZoomVisible(false);
		videoView.postHideControl(0);
		
		closeView.setOnClickListener(this);
		
		autoPlay = getIntent().getBooleanExtra("autoPlay", false);
		coverUrl = getIntent().getStringExtra("coverUrl");
		videoUrl = getIntent().getStringExtra("videoUrl");
		if (TextUtils.isEmpty(videoUrl)) {
			// An empty or missing URL closes the screen without creating a retriever.
			post(showErrorTask);
		} else {
			retriever = new MediaMetadataRetriever();
			asyOperation(new OperationCallback() {
				
				@Override
				public void runInBackground() {
					try {
					// Sources starting with "http" use the overload that takes a header map, here
					// empty; anything else is passed as a plain path.
					if (videoUrl.startsWith("http")) {
				        retriever.setDataSource(videoUrl, new HashMap<String, String>());
					} else {
						retriever.setDataSource(videoUrl);
					}
					String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
			        	post(showErrorTask);
			        } else {
			        	int w = Integer.valueOf(width), h = Integer.valueOf(height);
			        	// Landscape is chosen when the displayed shape is wide. For example,
			        	// 1280x720 at rotation 0 is landscape, 720x1280 at rotation 90 is also
			        	// landscape, and 1280x720 at rotation 90 is not.
			        	int vr = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			        	//switch to landscape depending on size and rotation
			        	if ((w > h && vr % 180 == 0) || (w < h && vr % 180 != 0)) {
			        		post(setLandscapeTask);
			        	}
			        }					
					} finally {
						try {
							// Releases the retriever on every path; any exception thrown by
							// release is ignored.
							retriever.release();
						} catch (Exception e) {
						}
					}
				}
				
				@Override
				public void prepare() {
					showMyDialog();
				}
				
				@Override
				public void onComplete() {
					closeMyDialog();
					// Applies the source only after the background check finishes; start is called
					// only when autoPlay was requested.
					videoView.setVideoSource(coverUrl, videoUrl, 0);
					if (autoPlay) {
						videoView.start();
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		videoView.resume();
		destroyCurrentActivity();
	}
}
