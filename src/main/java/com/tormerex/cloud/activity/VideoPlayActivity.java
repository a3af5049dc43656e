/*
 * Plays a video path from the intent on a SurfaceView with MediaPlayer, resuming from a saved
 * position and holding a screen-dim wake lock during playback. Playback begins only when a player
 * exists and the surface has been created. onResume creates the player and onPause saves the
 * position and releases it, so a new player is built on each resume. On completion it restarts
 * after 500 ms, which loops the video. On error it hands the path to another app. The wake lock is
 * acquired in onPrepared and released through a posted task that a later prepare can cancel.
 */
package com.tormerex.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

public class VideoPlayActivity extends BaseActivity implements SurfaceHolder.Callback{

	/**
	 * Playback offset in milliseconds; it starts from the intent and is overwritten in onPause
	 * while playing.
	 */
	private int position = 0;
	/**
	 * Cleared after the first seek, so the completion loop restarts from the beginning unless a
	 * pause sets it again.
	 */
	private boolean needSeek = true;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	
	private MediaPlayer mediaPlayer;
	private String videoPath;
	private SurfaceView videoView;
	private SurfaceHolder surfaceHolder;
	private boolean surfaceReady;
	private RelativeLayout rootLayout;
	private TextView tipText;
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		Intent intent = this.getIntent();
		videoPath = intent.getStringExtra("videoPath");
		position = intent.getIntExtra("position", 0);
		if(TextUtils.isEmpty(videoPath)){
			ToastUtil.show("此视频不存在");
			destroyCurrentActivity();
		}

		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My\u00a0Lock");
		// Not reference-counted, so the repeated acquire calls in onPrepared across loops are all
		// cleared by one release.
		wakeLock.setReferenceCounted(false);
		initViews();
		startPlayback();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// Saves the position only while the player is playing.
			position = mediaPlayer.getCurrentPosition();
			needSeek = true;
		}
		releasePlayer();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh player each time. If the surface already exists, playback starts now; otherwise
		// surfaceCreated starts it.
		mediaPlayer = new MediaPlayer();
		if (surfaceReady) {
			startPlayback();
		}
	}

	
	/**
	 * Posted rather than run directly, so onPrepared can cancel a pending delayed release with
	 * removeCallbacks.
	 */
	private Runnable releaseWakeLockTask = new Runnable() {
		
		@Override
		public void run() {
			if (wakeLock != null) {
				wakeLock.release();
			}
		}
	};
	/**
	 * 释放播放器资源
	 */
	private void releasePlayer(){
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		post(releaseWakeLockTask);
	}
	
	/**
	 * If the player is playing, it is stopped and the wake-lock release is scheduled in 5 seconds;
	 * a new prepare within that time cancels the release. Otherwise a ready surface is required
	 * before the display is attached. Each path then resets, sets the source, installs the
	 * listeners and prepares asynchronously.
	 */
	private void startPlayback(){
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				post(releaseWakeLockTask, 5000);
			}else{
				if(!surfaceReady){
					ToastUtil.show("暂时无法播放视频,请重新加载");
					return;
				}
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(videoPath);
			} catch (Exception e1) {
				ToastUtil.show("暂时无法播放视频,请重新加载");
				e1.printStackTrace();
				return;
			}
			setPlayerListeners();
			// Start happens later, in onPrepared, once asynchronous preparation finishes.
			mediaPlayer.prepareAsync();
		}
	}

	private void setPlayerListeners() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			//播放完成
			public void onCompletion(MediaPlayer player) {
				// Waits 500 ms before preparing the same path again, so the video plays in a loop.
				post(new Runnable() {
					public void run() {
						LogManager.debug("run");
						startPlayback();
					}
				}, 500);
			}
		});
		
		//播放错误
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Passes the path to an external viewer as video/3gp and closes this screen.
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					intent.setDataAndType(Uri.parse(videoPath),"video/3gp");
					startActivity(intent);
					finish();
				}catch (Exception ex){
					ToastUtil.show("暂时无法播放视频,请重新加载");
					return true;
				}
				return true;
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer player) {
				adjustVideoSize();
				// Seeks only once and only for a positive position; a position of 0 starts from
				// the beginning.
				if (needSeek && position > 0) {
					needSeek = false;
					mediaPlayer.seekTo(position);
				}
				mediaPlayer.start();
				removeCallbacks(releaseWakeLockTask);
				wakeLock.acquire();
			}
		});
	}

	private void initViews() {
		videoView = (SurfaceView) findViewById(R.id.videoView);
		rootLayout = (RelativeLayout) findViewById(R.id.rl);
		tipText = (TextView) findViewById(R.id.tv_tip);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
			}
		});
		surfaceHolder = videoView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
	}
	
	/**
	 * 调整视频大小
	 */
	private void adjustVideoSize() {
		if (mediaPlayer == null) {
			return;
		}
		int width = mediaPlayer.getVideoWidth();
		int height = mediaPlayer.getVideoHeight();
		if (width > 0 && height > 0) {
			DisplayMetrics dm = new DisplayMetrics();    
			 getWindowManager(). getDefaultDisplay().getMetrics(dm);      
			 int screenWidth = dm.widthPixels;                         
			 int screenHeight = dm.heightPixels;
			 // Compares aspect ratios without division. With a 1920x1080 screen and a 640x480
			 // video, 921600 > 691200, so the view is fitted to height: vw = 640*1080/480 = 1440,
			 // with 240 px margins on each side. Otherwise it fits the width and centres
			 // vertically.
			 if(screenWidth * height > width * screenHeight){
				 int vw = width * screenHeight / height;
				 int vh = screenHeight;
				 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(vw, vh);
				 layoutParams.setMargins((screenWidth-vw)/2, 0, (screenWidth-vw)/2, 0);
				 videoView.setLayoutParams(layoutParams);
			 }else{
				 int vw = screenWidth;
				 int vh = height * screenWidth / width;;
				 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(vw, vh);
				 layoutParams.setMargins(0, (screenHeight-vh)/2, 0, (screenHeight-vh)/2);
				 videoView.setLayoutParams(layoutParams);
			 }
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against starting twice; surfaceDestroyed clears the flag so a new surface starts
		// playback again.
		if (!surfaceReady) {
			surfaceReady = true;
			startPlayback();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the layout from the new display metrics after rotation.
		adjustVideoSize();
	}
}
