/*
 * Plays one local or remote video, whose path comes from the launching Intent, on a TextureView,
 * with a play button, a pause/resume toggle, a seek bar and a time label. Playback is driven by
 * the playState field: play() prepares the MediaPlayer asynchronously the first time or after an
 * error, and its prepared callback calls play() again to start from pausePosition. Playback starts
 * only once both the player is prepared and the TextureView has produced a Surface, whichever
 * comes last. The surface is letterboxed to the video's aspect ratio whenever the video size or
 * the root layout size changes. A screen-dim wake lock is held while playing and released five
 * seconds after a pause, completion or error.
 */
package com.tormerex.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.MaterialProgressView;

public class VideoPlayerActivity extends BaseActivity implements SurfaceTextureListener, OnClickListener, OnLayoutChangeListener, OnSeekBarChangeListener{

	private HeadBar headBar;
	private View playView;
	private MaterialProgressView loadingView;
	private TextureView surfaceView;
	private View rootLayout;
	private TextView progressView;
	private SeekBar seekBar;
	private View controlLayout;
	private View controlView;
	
	private MediaPlayer mediaPlayer;
	private Surface surface;
	
	private String videoPath;		//视频文件路径
	private VideoSize videoSize;	//容器宽高以及视频可用的显示宽高
	private int videoWidth, videoHeight;	//原始视频宽高
	private static final int STATE_PREPARING = 0;	//准备中
	private static final int STATE_READY = 1;		//准备完毕
	private static final int STATE_PLAYING = 2;		//播放中
	private static final int STATE_FINISH = 3;		//播放完毕
	private static final int STATE_PAUSE = 4;		//播放暂停
	private static final int STATE_ERROR = 5;		//播放错误
	/**
	 * Holds one of the STATE_ constants and selects which branch play() takes; callbacks from the
	 * player move it between states.
	 */
	private int playState = STATE_PREPARING;		//播放状态
	/**
	 * Resume point in milliseconds; play() always seeks here before starting, so it is reset to 0
	 * on completion and set by the seek bar.
	 */
	private int pausePosition;		//暂停时记录的位置
	private Handler handler = new Handler();
	private PowerManager powerManager = null;  
    private WakeLock wakeLock = null; 
    
	/**
	 * Launches the player; the path is read back in initViews() under the same "videoPath" extra
	 * key.
	 */
	public static void start(BaseActivity activity, String videoPath) {
		Intent intent = new Intent(activity, VideoPlayerActivity.class);
		intent.putExtra("videoPath", videoPath);
		activity.jumpToActivity(intent);
	}
	
	protected void initViews() {
		videoPath = getIntent().getStringExtra("videoPath");
		headBar = (HeadBar) findViewById(R.id.headBar);
		headBar.configure(0, -1, -1, -1, false);
		headBar.attachActivity(this);
		headBar.setRightVisible(false);
		playView = findViewById(R.id.playView);
		loadingView = (MaterialProgressView) findViewById(R.id.loadingView);
		progressView = (TextView) findViewById(R.id.progressView);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		controlView = findViewById(R.id.controlView);
		rootLayout = findViewById(R.id.rootLayout);
		// The padding keeps the content below the status bar on API 19 and later.
		if (Build.VERSION.SDK_INT >= 19) {
			rootLayout.setPadding(0, AppContext.getInstance().getStatusBarHeight(), 0, 0);
		}
		controlLayout = findViewById(R.id.controlLayout);
		surfaceView = (TextureView) findViewById(R.id.surfaceView);
		surfaceView.setSurfaceTextureListener(this);
		
		// Created without a data source; play() sets one when playState is STATE_PREPARING, which
		// is the initial state.
		mediaPlayer = new MediaPlayer();
		
		playView.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		controlView.setOnClickListener(this);
		rootLayout.addOnLayoutChangeListener(this);
		
		powerManager = (PowerManager ) getSystemService(Context.POWER_SERVICE);  
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My\u00a0Lock");   
        // With reference counting off, one release() undoes any number of acquire() calls, so the
        // repeated acquire in play() never needs matching releases.
        wakeLock.setReferenceCounted(false); 
	}
	
	@Override
	protected boolean showStatusBar() {
		return false;
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player_layout);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		if (v == surfaceView) {
			if (mediaPlayer.isPlaying()) {
				controlLayout.setVisibility(View.VISIBLE);
				scheduleHideControls();
			}
		}
		else if (v == playView) {
			play();
			scheduleHideControls();
		}
		else if (v == controlView) {
			if (controlView.isSelected()) {
				play();
				controlView.setSelected(false);
			}
			else {
				pause();
				controlView.setSelected(true);
			}
			scheduleHideControls();
		}
	}
	
	/**
	 * Refreshes the seek bar and time label every 100 ms while the player is playing, and stops
	 * rescheduling itself as soon as it is not.
	 */
	private Runnable progressUpdater = new Runnable() {
		int grayColor = Color.parseColor("#666666"); 
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				playState = STATE_PLAYING;
				int progress = mediaPlayer.getCurrentPosition();
				seekBar.setProgress(progress);
				SpannableString progressStr = new SpannableString(DateUtils.formatTime(progress) + "/" + DateUtils.formatTime(seekBar.getMax())); 
				// Colours the text gray from index 9 to the end.
				progressStr.setSpan(new ForegroundColorSpan(grayColor), 9, progressStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressView.setText(progressStr);
				handler.postDelayed(this, 100);
			}
		}
	};
	
	/**
	 * Does nothing until a Surface exists and while already playing, so it is safe to call from
	 * both the surface and prepared callbacks.
	 */
	protected void play() {
		if (surface == null || mediaPlayer == null || mediaPlayer.isPlaying()) {
			return;
		}
		// Already prepared: resume from pausePosition, show controls briefly, start progress
		// updates and cancel any pending wake lock release before acquiring it.
		if (playState == STATE_PAUSE || playState == STATE_READY || playState == STATE_FINISH) {
			mediaPlayer.seekTo(pausePosition);
			mediaPlayer.setSurface(surface);
			mediaPlayer.start();
			playState = STATE_PLAYING;
			playView.setVisibility(View.INVISIBLE);
			controlLayout.setVisibility(View.VISIBLE);
			scheduleHideControls();
			handler.postDelayed(progressUpdater, 100);
			removeCallbacks(releaseWakeLockTask);
			wakeLock.acquire();
		}
		else if (playState == STATE_PREPARING || playState == STATE_ERROR) {
			try {
				// reset() returns the player to the idle state, which setDataSource requires,
				// including after an error.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(videoPath);
			}
			catch (Exception e) {
				ToastUtil.showToast("视频加载失败");
				e.printStackTrace();
				return;
			}
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playState = STATE_FINISH;
					playView.setVisibility(View.VISIBLE);
					seekBar.setProgress(0);
					pausePosition = 0;
					controlLayout.setVisibility(View.INVISIBLE);
					handler.removeCallbacks(progressUpdater);
					// The wake lock is kept for five seconds after playback ends; play() cancels
					// this task if playback resumes sooner.
					post(releaseWakeLockTask, 5000);
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					playState = STATE_ERROR;
					ToastUtil.showToast("视频播放失败");
					playView.setVisibility(View.VISIBLE);
					controlLayout.setVisibility(View.INVISIBLE);
					handler.removeCallbacks(progressUpdater);
					post(releaseWakeLockTask, 5000);
					// Returning true keeps MediaPlayer from calling the completion listener after
					// this one, so the error state stays.
					return true;
				}
			});
			mediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					videoWidth = width;
					videoHeight = height;
					updateVideoLayout();
				}
			});
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The seek bar uses milliseconds, matching getCurrentPosition() and seekTo().
					seekBar.setMax(mediaPlayer.getDuration());
					loadingView.setVisibility(View.INVISIBLE);
					playView.setVisibility(View.VISIBLE);
					playState = STATE_READY;
					// If the surface is not ready yet this returns early, and
					// onSurfaceTextureAvailable starts playback later.
					play();
				}
			});
			loadingView.setVisibility(View.VISIBLE);
			playView.setVisibility(View.INVISIBLE);
			// Returns at once; the loading indicator stays visible until onPrepared or onError
			// fires.
			mediaPlayer.prepareAsync();
		}
	}
	
	/**
	 * 暂停
	 */
	private void pause() {
		// Only pauses a running player, so calling it from onPause() while idle changes nothing.
		if (playState == STATE_PLAYING && mediaPlayer != null && mediaPlayer.isPlaying()) {
			pausePosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			playState = STATE_PAUSE;
			post(releaseWakeLockTask, 5000);
		}
	}
	
	/**
	 * 释放播放器
	 */
	private void release() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// reset() followed by release() frees the decoder; the field is nulled so later
			// callbacks and play() see no player.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			post(releaseWakeLockTask);
		}
	}
	
	/**
	 * Fits the video inside the root layout while keeping its aspect ratio, then centres it.
	 * Example: a 1920x1080 video in a 1080x1920 portrait layout gives 1920*1920 > 1080*1080, so
	 * the width is 1080 and the height 1080*1080/1920 = 607.
	 */
	private void updateVideoLayout() {
		if (videoWidth > 0 && videoHeight > 0) {
			LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
			// Cross-multiplied aspect comparison avoids integer division: true when the video is
			// relatively wider than the container, so width is the limiting side.
			if (videoWidth * rootLayout.getHeight() > videoHeight * rootLayout.getWidth()) {
				lp.width = videoSize.displayWidth;
				lp.height = (videoHeight * videoSize.displayWidth) / videoWidth;
			}
			else {
				lp.width = (videoWidth * videoSize.displayHeight) / videoHeight;
				lp.height = videoSize.displayHeight;
			}
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(lp);
		}
	}
	
	/**
	 * Hides the controls unless the pause toggle is selected, so paused controls stay on screen.
	 */
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			if (!controlView.isSelected()) {
				controlLayout.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Restarts the five-second hide timer; while paused it schedules nothing.
	 */
	private void scheduleHideControls() {
		if (!controlView.isSelected()) {
			removeCallbacks(hideControlsTask);
			post(hideControlsTask, 5000);
		}
	}
	
	/**
	 * Records the root layout size and refits the video only when the size actually changes.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int width = right - left;
		int height = bottom - top;
		if (videoSize == null) {
			videoSize = new VideoSize();
		}
		if (videoSize.width != width || videoSize.height != height) {
			videoSize.setSize(width, height);
			updateVideoLayout();
		}
	}
	
	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// The toggle is selected so the controls stay visible and the next tap on it resumes
		// playback.
		if (playState == STATE_PLAYING) {
			controlLayout.setVisibility(View.VISIBLE);
			controlView.setSelected(true);
			pause();
		}
		super.onPause();
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Wraps the texture for MediaPlayer; if the player is already prepared this starts
		// playback immediately.
		this.surface = new Surface(surface);
		play();
		scheduleHideControls();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (this.surface != null) {
			this.surface.release();
			this.surface = null;
		}
		// Returning true tells TextureView the SurfaceTexture may be released now that the Surface
		// is gone.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Ignores programmatic progress updates from progressUpdater and seeks made before the
		// player has a duration.
		if (fromUser && mediaPlayer != null && playState != STATE_PREPARING && playState != STATE_READY) {
			mediaPlayer.seekTo(progress);
			// play() resumes from pausePosition, so keep the chosen position
			pausePosition = progress;
			controlView.setSelected(false);
			play();
			scheduleHideControls();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Container size; the display size is currently always set equal to it by setSize.
	 */
	private class VideoSize {
		int width, height;
		int displayWidth, displayHeight;
		
		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
			this.displayWidth = width;
			this.displayHeight = height;
		}
	}
	
	/**
	 * Cancelled in play(), so a delayed release does not undo a wake lock taken for resumed
	 * playback.
	 */
	private Runnable releaseWakeLockTask = new Runnable() {
		@Override
		public void run() {
			if (wakeLock != null) {
				wakeLock.release();
			}
		}
	};
	
}
