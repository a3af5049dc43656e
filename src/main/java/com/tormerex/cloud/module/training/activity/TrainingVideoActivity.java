/*
 * Shows a video full screen by taking over a DefaultVideoView that the calling screen already
 * holds. The view is passed in through a static field, not the intent. launch stores the view and
 * starts this screen for a result. onCreate then moves the view into its own layout, sets up a
 * head bar that appears on surface taps, and installs a zoom-out listener. Zoom-out, reached from
 * back, the head-bar button or the view itself, detaches both listeners, clears the static
 * reference, sets RESULT_OK and closes the screen, leaving the caller to take the view back.
 * Pausing the screen pauses playback.
 */
package com.tormerex.cloud.module.training.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.view.DefaultVideoView;
import com.tormerex.cloud.view.HeadBar;

import java.io.Serializable;

public class TrainingVideoActivity extends BaseActivity {
	/**
	 * A live view cannot travel in an Intent, so launch sets it here and the zoom-out listener
	 * clears it.
	 */
	private static DefaultVideoView sharedVideoView;
	private CloudFile cloudFile;
	
	private HeadBar headBar;
	private RelativeLayout videoLayout;
	
	/**
	 * Must be started through these methods: onCreate moves sharedVideoView out of its parent, and
	 * closes at once when none was handed over.
	 */
	public static void launch(BaseActivity activity, CloudFile file, DefaultVideoView sharedVideoView, int requestCode) {
		TrainingVideoActivity.sharedVideoView = sharedVideoView;
		Intent intent = new Intent(activity, TrainingVideoActivity.class);
		// Cast so putExtra takes the Serializable overload.
		intent.putExtra("file", (Serializable) file);
		activity.jumpToActivityForResult(intent, requestCode);
	}
	
	public static void launch(BaseFragment fragment, CloudFile file, DefaultVideoView sharedVideoView, int requestCode) {
		TrainingVideoActivity.sharedVideoView = sharedVideoView;
		Intent intent = new Intent(fragment.getContext(), TrainingVideoActivity.class);
		intent.putExtra("file", (Serializable) file);
		fragment.jumpToActivityForResult(intent, requestCode);
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Once zoom-out has cleared the reference the screen is already finishing.
		if (sharedVideoView != null) {
			sharedVideoView.triggerZoomClick();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restarted by the system after the process ended, no list handed a view over: nothing to show.
		if (sharedVideoView == null) {
			finish();
			return;
		}
		setContentView(R.layout.news_acticity_video_layout);
		cloudFile = (CloudFile) getIntent().getSerializableExtra("file");
		headBar = (HeadBar) findViewById(R.id.headBar);
		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
		((ViewGroup) sharedVideoView.getParent()).removeView(sharedVideoView);
		videoLayout.addView(sharedVideoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Keeps the head bar above the video view that was just added.
		headBar.bringToFront();
		headBar.applyColors(0, -1, -1, -1, false);
		// Converts 5 dp to pixels. Example: a density of 3.0 gives 15 px.
		headBar.setViewDrawablePadding(4, (int) (5 * App.getInstance().getScreenDensity()));
		headBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharedVideoView.triggerZoomClick();
			}
		});
		headBar.setTitleText(cloudFile.name);
		headBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The head bar and the video controls start hidden, so the video fills the screen.
		headBar.setVisibility(View.INVISIBLE);
		sharedVideoView.postHideControl(0);
		sharedVideoView.setZoomOutClickListener(new DefaultVideoView.OnZoomOutListener() {
			@Override
			public boolean onZoomOut() {
				headBar.setVisibility(View.INVISIBLE);
				sharedVideoView.setZoomOutClickListener(null);
				sharedVideoView.setOnSurfaceClickListener(null);
				// After this, onBackPressed and onPause do nothing, and the view no longer points
				// back at this screen through its listeners.
				sharedVideoView = null;
				setResult(Activity.RESULT_OK);
				destroyCurrentActivity();
				return true;
			}
		});
		sharedVideoView.setOnSurfaceClickListener(new DefaultVideoView.OnSurfaceClickListener() {
			@Override
			public void onSurfaceClick() {
				headBar.setVisibility(View.VISIBLE);
				// A tap shows the head bar, which hides again 5000 ms after the last tap.
				removeCallbacks(hideHeadBarTask);
				// Posting after the removal restarts the countdown instead of stacking hide tasks.
				post(hideHeadBarTask, 5000);
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Skipped after zoom-out, once the view belongs to the caller again.
		if(sharedVideoView != null)sharedVideoView.pause();
	}
	
	private Runnable hideHeadBarTask = new Runnable() {
		@Override
		public void run() {
			headBar.setVisibility(View.INVISIBLE);
		}
	};
	
	
	
}
