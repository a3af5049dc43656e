/*
 * Shows one instructional video or audio item: plays it with a MediaPlayer that draws to a
 * TextureView surface, shows its details in a list header, and pages its comments below through
 * the refresh list framework. initViews reads the VideoFile extra, picks a finished download as
 * the source when there is one, and starts both the detail request and the comment refresh; the
 * detail response fills the header through bindVideoDetail. Playback is a small state machine in
 * playState, driven by startPlayback, pausePlayback and the MediaPlayer callbacks. Runnables
 * update progress, hide the controls and release a screen wake lock. Layout changes recompute
 * LayoutState so the video area and the texture keep the video's aspect ratio when the orientation
 * changes. The favorite, praise, reply, delete and download actions call server endpoints or
 * VideoDownloadManager, then update the loaded video and the list in place.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.DownloadState;
import com.tormerex.cloud.bean.foundation.InstructionalVideo;
import com.tormerex.cloud.bean.foundation.VideoComment;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.module.foundation.cache.VideoDownloadManager;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

/** 视频播放、评论 */
public class InstructionalVideoInfoActivity extends RefreshListActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, View.OnLayoutChangeListener, SeekBar.OnSeekBarChangeListener, VideoDownloadManager.DownloadListener {
	/** 视频播放、评论 */
	public static void start(BaseActivity context, VideoFile video) {
		// The VideoFile travels as a Serializable extra under the key video, which initViews reads
		// back with getSerializableExtra.
		Intent it = new Intent(context, InstructionalVideoInfoActivity.class);
		it.putExtra("video", video);
		context.jumpToActivity(it);
	}
	/**
	 * Same extra as start, but launched for a result so the caller receives resultIntent, which
	 * favorite and unfavorite mark with a collect extra.
	 */
	public static void startForResult(BaseActivity context,VideoFile video,int requestCode) {
		Intent it=new Intent(context,InstructionalVideoInfoActivity.class);
		it.putExtra("video", video);
		context.jumpToActivityForResult(it, requestCode);
	}
	
	private HeadBar headBar;
	
	private TextView nameView;
	private TextView userView;
	private TextView countView;
	private TextView praiseView;
	private TextView downloadView;
	private TextView commentCountView;
	
	private View playView;
	private View commentView;
	private View controlView;
	private ImageView coverView;
	private TextView progressText;
	private SeekBar progressBar;
	private MaterialProgressView loadingView;
	private View zoomView;
	
	private TextureView textureView;
	private View videoLayout;
	private View rootLayout;
	private EditText inputView;
	private View controlLayout;
	
	private VideoFile videoFile;
	private InstructionalVideo video;
	
	private MediaPlayer mediaPlayer;
	private Surface surface;
	/**
	 * Handler created with the activity; progressUpdater is posted on it every 100 ms while
	 * playing.
	 */
	private Handler handler = new Handler();
	/**
	 * Playback state: 0 idle, 1 prepared, 2 playing, 3 completed, 4 paused, 5 error; startPlayback
	 * branches on it and the player callbacks move it along.
	 */
	private int playState = 0;
	/**
	 * Resume point in milliseconds: startPlayback seeks here before each start, completion resets
	 * it to 0, and user seeks set it.
	 */
	private int currentPosition;
	/**
	 * Video frame size reported by MediaPlayer; it stays zero until known, and while it is zero
	 * updateVideoSize leaves the texture size alone.
	 */
	private int videoPixelWidth;
	private int videoPixelHeight;
	/**
	 * Created lazily on the first layout change of rootLayout, so it is null before that.
	 */
	private LayoutState layoutState;
	/**
	 * Set only when VideoDownloadManager reports the download as finished; startPlayback then
	 * plays this local file instead of video.Url.
	 */
	private File cacheFile;
	/**
	 * True once playback uses cacheFile; it turns off the stall spinner and the seek buffering
	 * toast, which only apply while streaming.
	 */
	private boolean playingFromCache;
	
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	
	
	/**
	 * This is the object passed to setResult in initViews; favorite and unfavorite put extras on
	 * it afterwards.
	 */
	private Intent resultIntent=new Intent();
	
	/** 进度更新 runnable */
	private Runnable progressUpdater = new Runnable() {
		// Position at the previous tick, used to detect a stall between ticks that are 100 ms
		// apart.
		int lastPosition;
		int textColor = Color.parseColor("#666666");
		
		@Override
		public void run() {
			// Reschedules itself only while the player is playing, so pause, completion or error
			// end the loop; startPlayback posts it again.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				playState = 2;
				int duration = mediaPlayer.getDuration();
				progressBar.setMax(duration);
				// Position is capped at the duration so the bar never passes its max.
				currentPosition = Math.min(duration, mediaPlayer.getCurrentPosition());
				progressBar.setProgress(currentPosition);
				if (!playingFromCache) {
					// The spinner shows when the position has not moved since the last tick and
					// lies beyond the buffered secondary progress, e.g. stuck at 50000 with 40000
					// buffered.
					loadingView.setVisibility(currentPosition == lastPosition && currentPosition > progressBar.getSecondaryProgress() ? View.VISIBLE : View.INVISIBLE);
				}
				lastPosition = currentPosition;
				SpannableString spannable = new SpannableString(DateUtil.formatMinuteSecond(currentPosition) + "/" + DateUtil.formatMinuteSecond(progressBar.getMax()));
				// Greys from index 6 to the end; with a five-character first time such as 01:05
				// plus the slash, that range is the total duration.
				spannable.setSpan(new ForegroundColorSpan(textColor), 6, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressText.setText(spannable);
				handler.postDelayed(this, 100);
			}
		}
	};
	/** 自动隐藏播放控制界面 task */
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			// controlView selected means paused by the user, and then the controls stay visible;
			// in landscape the head bar is left as it is.
			if (!controlView.isSelected()) {
				controlLayout.setVisibility(View.INVISIBLE);
				if (!layoutState.landscape) {
					headBar.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	/** 释放唤醒锁 task */
	private Runnable releaseWakeLockTask = new Runnable() {
		@Override
		public void run() {
			// The wake lock is not reference counted, so one release undoes any number of acquire
			// calls in startPlayback.
			if (wakeLock != null) {
				wakeLock.release();
			}
		}
	};
	/** 视频缓冲中提示toast task */
	private Runnable bufferingToast = new Runnable() {
		@Override
		public void run() {
			ToastUtil.show("\u6b63\u5728\u7f13\u51b2 \u8bf7\u7a0d\u5019");
		}
	};

	@Override
	protected void initViews() {
		super.initViews();
		headBar = (HeadBar)findViewById(R.id.headBar);

		// loadVideoDetail and the later requests read videoFile.Id, so the screen relies on this
		// extra being present.
		videoFile = (VideoFile) getIntent().getSerializableExtra("video");
		coverView = (ImageView)findViewById(R.id.coverView);
		if(videoFile!=null) {
			if (videoFile.IsAudio) {
				coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			ImageLoader.getInstance().displayImage(videoFile.VideoImg, coverView);
			// A finished download is played from disk; any other state leaves cacheFile null, so
			// playback streams video.Url.
			DownloadState videoState = VideoDownloadManager.getDownloadState(mContext, videoFile.Id, videoFile.Url);
			if (videoState == DownloadState.END) {
				cacheFile = VideoDownloadManager.getVideoFile(videoFile.Id);
			}
		}

		headBar.applyColors(0, Color.WHITE, Color.WHITE, Color.WHITE, false);
		headBar.setViewTextColorList(4, getResources().getColorStateList(R.color.theme_select_color_white_yellow));
		headBar.setRightIcon(R.drawable.ic_shoucang_orange_selector);
		// Five density-independent pixels, converted to pixels, are used as the drawable padding
		// of head bar view 4.
		headBar.setViewDrawablePadding(4, (int) (App.getInstance().getScreenDensity() * 5.0F));
		headBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
			}
		});

		playView = findViewById(R.id.playView);
		loadingView = (MaterialProgressView)findViewById(R.id.loadingView);
		progressText = (TextView)findViewById(R.id.progressView);
		progressBar = (SeekBar)findViewById(R.id.seekBar);
		progressBar.setOnSeekBarChangeListener(this);
		controlView = findViewById(R.id.controlView);
		zoomView = findViewById(R.id.zoomView);
		commentView = findViewById(R.id.commentView);

		videoLayout = findViewById(R.id.videoLayout);
		// On KITKAT and later the video area is padded by the status bar height so its content
		// starts below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			videoLayout.setPadding(0, App.getInstance().getStatusBarHeight(), 0, 0);
		}
		rootLayout = findViewById(R.id.rootLayout);
		controlLayout = findViewById(R.id.controlLayout);

		inputView = (EditText) findViewById(R.id.inputView);

		coverView = (ImageView)findViewById(R.id.coverView);
		textureView = (TextureView)findViewById(R.id.surfaceView);
		
		// The Surface for playback exists only after onSurfaceTextureAvailable; until then
		// startPlayback does nothing.
		textureView.setSurfaceTextureListener(this);
		mediaPlayer = new MediaPlayer();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM lock keeps the screen on while playing; because it is not reference counted,
		// repeated acquire calls need a single release.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My\u00a0Lock");
		wakeLock.setReferenceCounted(false);

		playView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		textureView.setOnClickListener(this);
		controlView.setOnClickListener(this);
		zoomView.setOnClickListener(this);
		
		//向服务器刷新界面数据
		loadVideoDetail();
		//开始刷新评论数据
		startRefreshing();

		// Layout changes drive LayoutState and the video sizing, including the first layout pass.
		rootLayout.addOnLayoutChangeListener(this);
		
		//返回给调用方的结果
		setResult(RESULT_OK,resultIntent);

		inputView.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Shows a toast once the text reaches 400 characters; the text itself is not cut
				// here.
				if (s.length() >= 400) {
					ToastUtil.show("\u60a8\u8f93\u5165\u7684\u5b57\u7b26\u5df2\u8fbe\u5230400\u4e0a\u9650");
				}
			}
		});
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

	/**
	 * Runs from the detail response and writes the header views that VideoCommentList assigns in
	 * initListViewBeforeSetAdapter, so those fields must already be set.
	 */
	private void bindVideoDetail() {//填充界面视频参数信息
		nameView.setText(video.Name);
		userView.setText(video.CreatorName + " " + DateUtil.convertDateFormat(video.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
		countView.setText("" + video.PlayCount);
		praiseView.setText("" + video.PraisesCount);
		praiseView.setSelected(video.IsPraises == 1);
		commentCountView.setText("\u8bc4\u8bba " + video.ReplysCount);
		// Audio items keep the cover visible during playback (see startPlayback), so the cover is
		// cropped to fill its view.
		if (video.IsAudio) {
			coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(video.VideoImg, coverView);

		downloadView.setOnClickListener(this);
		headBar.setRightVisible(true);
		// The favorite label and selected state mirror IsFavorite == 1; the click listener below
		// picks favorite or unfavorite from the same flag.
		headBar.setRightText(video.IsFavorite == 1 ? "\u5df2\u6536\u85cf" : "\u6536\u85cf");
		headBar.getViewAt(4).setSelected(video.IsFavorite == 1);

		headBar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (video.IsFavorite == 1) {
					unfavorite();
				} else {
					favorite();
				}
			}
		});

		downloadView.setVisibility(View.VISIBLE);
		// Downloading is offered only when IsUpload is 0; any other value disables the button.
		downloadView.setEnabled(video.IsUpload == 0);
		downloadView.setText(video.IsUpload == 0 ? "\u4e0b\u8f7d" : "\u4e0d\u53ef\u4e0b\u8f7d");
		downloadView.setOnClickListener(this);
		if (video.IsUpload == 0) {
			DownloadState downloadState = VideoDownloadManager.getDownloadState(mContext, videoFile.Id, video.Url);
			// The downloaded label needs the file to still exist on disk; a recorded END with no
			// cache file falls through to the default label.
			if (downloadState == DownloadState.END && cacheFile != null && cacheFile.exists()) {
				downloadView.setText("\u5df2\u4e0b\u8f7d");
			} else if (downloadState == DownloadState.RUN) {
				downloadView.setText("\u6b63\u5728\u4e0b\u8f7d");
				// An ongoing download is handed this activity as its listener, so later onProgress
				// and onStateChanged calls keep the label current.
				VideoDownloadManager.download(mContext, video.getVideoFile(), this);
			} else if (downloadState == DownloadState.PAUSE) {
				downloadView.setText("\u5df2\u6682\u505c");
			} else {
				downloadView.setText("\u4e0b\u8f7d");
			}
		}
		praiseView.setOnClickListener(this);
	}

	private void loadVideoDetail() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("IdArg", videoFile.Id);
		HttpUtil.request(mContext, "mVideo/GetUserVideoById", params, new ObjectResponseHandler<InstructionalVideo>(InstructionalVideo.class,false,true) {
			@Override
			protected void handStart() {
				InstructionalVideoInfoActivity.this.showMyDialog();
			}
			@Override
			protected void handFinish() {
				InstructionalVideoInfoActivity.this.closeMyDialog();
			}
			/** 视频加载完成 */
			@Override
			public void onSuccess(InstructionalVideo video) {
				InstructionalVideoInfoActivity.this.video = video;
				bindVideoDetail();
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// A failed detail request still allows offline play of a downloaded file; without
				// a cache file the screen closes, since streaming needs video.Url.
				if (cacheFile != null && cacheFile.exists()) {
					ToastUtil.show("\u83b7\u53d6\u89c6\u9891\u4fe1\u606f\u5931\u8d25 \u53ef\u7ee7\u7eed\u79bb\u7ebf\u89c2\u770b");
				} else {
					ToastUtil.show("\u83b7\u53d6\u89c6\u9891\u4fe1\u606f\u5931\u8d25");
					destroyCurrentActivity();
				}
			}
		});
	}
	private void favorite() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("VideoId", videoFile.Id);
		HttpUtil.request(mContext, "mVideo/FavVideo", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				InstructionalVideoInfoActivity.this.showMyDialog(true);
			}
			@Override
			protected void handFinish() {
				InstructionalVideoInfoActivity.this.closeMyDialog();
			}
			@Override
			public void onSuccess(String result) {
				// Updates the local copy instead of reloading, so the next header click chooses
				// unfavorite.
				video.IsFavorite = 1;
				headBar.setRightText("\u5df2\u6536\u85cf");
				headBar.getViewAt(4).setSelected(true);
				//对列表的记录的数据进行更改
				resultIntent.putExtra("collect", true);
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				ToastUtil.show("\u6536\u85cf\u5931\u8d25");
			}
		});
	}
	private void unfavorite() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("IdArg", videoFile.Id);
		HttpUtil.request(mContext, "mVideo/DelVideoFavByVideoId", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				InstructionalVideoInfoActivity.this.showMyDialog(true);
			}
			@Override
			protected void handFinish() {
				InstructionalVideoInfoActivity.this.closeMyDialog();
			}
			@Override
			public void onSuccess(String result) {
				video.IsFavorite = 0;
				headBar.setRightText("\u6536\u85cf");
				headBar.getViewAt(4).setSelected(false);
				//对列表的记录的数据进行更改
				resultIntent.putExtra("collect", true);
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				ToastUtil.show("\u53d6\u6d88\u6536\u85cf\u5931\u8d25");
			}
		});
	}
	private void praise() {
		// Praise is one-way: an existing praise only shows a toast, and no request is sent.
		if (video.IsPraises == 1) {
			ToastUtil.show("\u60a8\u5df2\u70b9\u8fc7\u8d5e\u4e86");
		} else {
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("IdArg", videoFile.Id);
			HttpUtil.request(mContext, "mVideo/CreatePraises", params, new HttpResultHandler() {
				@Override
				protected void handStart() {
					InstructionalVideoInfoActivity.this.showMyDialog(true);
				}
				@Override
				protected void handFinish() {
					InstructionalVideoInfoActivity.this.closeMyDialog();
				}
				@Override
				public void onSuccess(String result) {
					praiseView.setSelected(true);
					video.IsPraises = 1;
					// The count is raised locally on success instead of being read back from the
					// server.
					video.PraisesCount++;
					praiseView.setText("" + video.PraisesCount);
				}
			});
		}
	}

	/** 发评论 */
	private void createReply(final String content) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("VideoId", videoFile.Id);
		params.put("Content", content);
		HttpUtil.request(mContext, "mVideo/CreateReply", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				InstructionalVideoInfoActivity.this.showMyDialog(true);
			}
			@Override
			protected void handFinish() {
				InstructionalVideoInfoActivity.this.closeMyDialog();
			}
			@Override
			public void onSuccess(String result) {
				// The new comment is built locally: result becomes its Id, the author fields come
				// from the login info and the time from the server clock, so no list reload is
				// needed.
				VideoComment comment = new VideoComment();
				comment.Id = result;
				comment.Content = content;
				comment.CreateTime = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
				comment.ReplysPositionname = App.getInstance().getLoginInfo().UserPosition;
				comment.ReplysTenantName = App.getInstance().getLoginInfo().TenantName;
				comment.ReplysUserUrl = App.getInstance().getLoginInfo().HeadIco;
				comment.UserId = App.getInstance().getLoginInfo().Id;
				comment.UserName = App.getInstance().getLoginInfo().UserName;
				video.ReplysCount++;
				commentCountView.setText("\u8bc4\u8bba " + video.ReplysCount);
				
				// Inserted at index 0 so the new reply shows at the top of the list; the input is
				// then cleared.
				getList().add(0, comment);
				inputView.setText("");
				notifyDataSetChanged();
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				ToastUtil.show("\u8bc4\u8bba\u5931\u8d25");
			}
		});
	}

	@Override
	public void onProgress(final long current, final long total) {
		// Only the label changes; current and total are not shown.
		downloadView.setText("\u6b63\u5728\u4e0b\u8f7d");
	}

	@Override
	public void onStateChanged(final DownloadState state, final File file) {
		// Maps each state to a label the same way bindVideoDetail does; ERROR and any other state
		// get the default label.
		downloadView.setText(state == DownloadState.END ? "\u5df2\u4e0b\u8f7d" :
							 state == DownloadState.RUN ? "\u6b63\u5728\u4e0b\u8f7d" :
							 state == DownloadState.PAUSE ? "\u5df2\u6682\u505c" : "\u4e0b\u8f7d");
	}

	private void recordPlay() {
		// No play is counted while offline; on success the header count is raised locally, but
		// only if the detail has loaded.
		if (SystemUtil.isNetworkAvailable(mContext)) {
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("IdArg", videoFile.Id);
			HttpUtil.request(mContext, "mVideo/PlayVideo", params, new HttpResultHandler() {
				@Override
				protected void handStart() {
				}
				@Override
				protected void handFinish() {
				}
				@Override
				public void onSuccess(String result) {
					if (video != null) {
						video.PlayCount++;
						countView.setText("" + video.PlayCount);
					}
				}
			});
		}
	}
	private void scheduleHideControls() {
		// Hiding is scheduled only while not paused; any pending hide is removed first, so the
		// 5000 delay counts from the latest interaction.
		if (!controlView.isSelected()) {
			removeCallbacks(hideControlsTask);
			post(hideControlsTask, 5000);
		}
	}
	protected void startPlayback() {
		// Needs a surface even for audio, and does nothing while the player is already playing.
		if (surface != null && mediaPlayer != null && !mediaPlayer.isPlaying()) {
			if (playState == 4 || playState == 1 || playState == 3) { //PAUSE, PREPARED, COMPLETED
				// Only the first start after preparing records a play; resuming from pause or
				// replaying after completion does not.
				if (playState == 1) {
					recordPlay();
				}
				// Resumes from currentPosition, which is 0 after completion and the seek target
				// after a user seek.
				mediaPlayer.seekTo(currentPosition);
				
				// Audio keeps the cover in front and never attaches the surface; video hides the
				// cover and renders into the TextureView.
				if(video!=null && video.IsAudio) {
					coverView.setVisibility(View.VISIBLE);
				}else if(videoFile!=null && videoFile.IsAudio) {
					coverView.setVisibility(View.VISIBLE);
				}else {
					coverView.setVisibility(View.GONE);
					mediaPlayer.setSurface(surface);
				}
				
				mediaPlayer.start();
				playState = 2;
				playView.setVisibility(View.INVISIBLE);
				headBar.setVisibility(View.VISIBLE);
				controlLayout.setVisibility(View.VISIBLE);
				scheduleHideControls();
				// Restarts the progress loop and cancels any pending wake lock release before
				// acquiring the lock again.
				handler.postDelayed(progressUpdater, 100);
				removeCallbacks(releaseWakeLockTask);
				wakeLock.acquire();
			} else if (playState == 0 || playState == 5) { //IDLE, ERROR
				// From idle or error the player is reset and reloaded; onPrepared later sets state
				// 1 and calls startPlayback again, which then takes the branch above.
				try {
					mediaPlayer.reset();
					if (cacheFile != null && cacheFile.exists()) {
						playingFromCache = true;
						mediaPlayer.setDataSource(cacheFile.getPath());
					} else {
						mediaPlayer.setDataSource(video.Url);
					}
				} catch(Exception e) {
					// A bad source sets the error state, so the next tap retries from reset.
					playState = 5;
					ToastUtil.show("\u89c6\u9891\u52a0\u8f7d\u5931\u8d25");
					e.printStackTrace();
					return;
				}
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						playState = 3;
						playView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.INVISIBLE);
						// Completion rewinds to 0, so a startPlayback from state 3 replays from
						// the start.
						progressBar.setProgress(0);
						currentPosition = 0;
						headBar.setVisibility(View.VISIBLE);
						controlLayout.setVisibility(View.INVISIBLE);
						handler.removeCallbacks(progressUpdater);
						// The wake lock release is posted with a 5000 delay, so a quick replay can
						// cancel it in startPlayback.
						post(releaseWakeLockTask, 5000);
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					/** 播放出错时提示用户并恢复界面 */
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						playState = 5;
						ToastUtil.show(SystemUtil.isNetworkAvailable(mContext) ? "\u89c6\u9891\u64ad\u653e\u5931\u8d25" : "\u89c6\u9891\u64ad\u653e\u5931\u8d25 \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
						playView.setVisibility(View.VISIBLE);
						headBar.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						controlLayout.setVisibility(View.INVISIBLE);
						handler.removeCallbacks(progressUpdater);
						post(releaseWakeLockTask, 5000);
						// Returning true keeps MediaPlayer from also calling the completion
						// listener, so playState stays 5 and the next start reloads the source.
						return true;
					}
				});
				mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						// Turns the buffered percentage into milliseconds, e.g. 40 percent of a
						// 200000 max gives secondary progress 80000.
						progressBar.setSecondaryProgress(percent * progressBar.getMax() / 100);
					}
				});
				mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						videoPixelWidth = width;
						videoPixelHeight = height;
						updateVideoSize();
					}
				});
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Max is set from the duration before starting, so the seek and buffering
						// values are in milliseconds.
						progressBar.setMax(mediaPlayer.getDuration());
						loadingView.setVisibility(View.INVISIBLE);
						playView.setVisibility(View.VISIBLE);
						playState = 1;
						startPlayback();
					}
				});
				loadingView.setVisibility(View.VISIBLE);
				playView.setVisibility(View.INVISIBLE);
				mediaPlayer.prepareAsync();
			}
		}
	}
	private void pausePlayback() {
		// Pauses only from the playing state; any other state leaves playState unchanged.
		if (playState == 2 && mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playState = 4;
			post(releaseWakeLockTask, 5000);
		}
	}

	private void releasePlayer() {
		// Stops, resets and releases the player once; mediaPlayer then becomes null so later
		// guards skip it, and the wake lock release is posted with no delay.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			post(releaseWakeLockTask);
		}
	}
	/**
	 * In landscape the height is layoutHeight, width times 9/16; otherwise it is videoHeight, the
	 * root's full height, as LayoutState.update stores them.
	 */
	private void updateVideoLayout() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = layoutState.landscape ? layoutState.layoutHeight : layoutState.videoHeight;
		videoLayout.setLayoutParams(layoutParams);
	}
	private void updateVideoSize() {
		// Skipped until the first size callback; it runs on both size and layout changes, so
		// whichever comes later sizes the texture.
		if (videoPixelWidth > 0 && videoPixelHeight > 0) {
			android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) textureView.getLayoutParams();
			// Compares aspect ratios by cross-multiplying: a video wider than the area fills the
			// width and scales the height, otherwise it fills the height. Example: 640x480 in a
			// 1600x900 landscape area gives 576000 < 768000, so the height is 900 and the width is
			// 640*900/480 = 1200, centered.
			if (videoPixelWidth * videoLayout.getHeight() > videoPixelHeight * videoLayout.getWidth()) {
				layoutParams.width = layoutState.landscape ? layoutState.layoutWidth : layoutState.videoWidth;
				layoutParams.height = videoPixelHeight * (layoutState.landscape ? layoutState.layoutWidth : layoutState.videoWidth) / videoPixelWidth;
			} else {
				layoutParams.width = videoPixelWidth * (layoutState.landscape ? layoutState.layoutHeight : layoutState.videoHeight) / videoPixelHeight;
				layoutParams.height = layoutState.landscape ? layoutState.layoutHeight : layoutState.videoHeight;
			}
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			textureView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onClick(View v) {
		// Blank or whitespace-only replies are rejected before any request is sent.
		if (v == commentView) {
			String content = inputView.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				createReply(content);
			} else {
				ToastUtil.show("\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9");
			}
		} else if (v == textureView) {
			// Tapping the video reveals the controls only while playing, and it restarts the
			// auto-hide timer.
			if (mediaPlayer.isPlaying()) {
				headBar.setVisibility(View.VISIBLE);
				controlLayout.setVisibility(View.VISIBLE);
				scheduleHideControls();
			}
		} else if (v == playView) {
			// Asks for confirmation only when the video would stream over a network that is not
			// wifi; a cached file, or no network at all, starts at once.
			if ((cacheFile == null || !cacheFile.exists()) && SystemUtil.isNetworkAvailable(mContext) && !SystemUtil.isWifiConnected(mContext)) {
				DialogBuilderFactory.createBuilder(mContext)
					.setMessage("\u5f53\u524d\u4e0d\u662fwifi\u7f51\u7edc,\u662f\u5426\u7ee7\u7eed\u64ad\u653e\uff1f")
					.setPositiveButton("\u7ee7\u7eed", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startPlayback();
							scheduleHideControls();
						}
					})
					.setNegativeButton("\u53d6\u6d88",null)
					.show();
			} else {
				startPlayback();
				scheduleHideControls();
			}
		} else if (v == controlView) {
			// controlView selected means paused: a tap resumes and clears it, otherwise it pauses
			// and sets it.
			if (controlView.isSelected()) {
				startPlayback();
				controlView.setSelected(false);
			} else {
				pausePlayback();
				controlView.setSelected(true);
			}
			scheduleHideControls();
		} else if (v == zoomView) {
			// zoomView selected tracks a landscape request; each tap requests the other
			// orientation and flips the flag.
			if (zoomView.isSelected()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			zoomView.setSelected(!zoomView.isSelected());
			scheduleHideControls();
		} else if (v == praiseView) {
			praise();
		} else if (v == downloadView) {
			// downloadView gets its listener only in bindVideoDetail, so video is loaded whenever
			// this branch runs.
			final DownloadState state = VideoDownloadManager.getDownloadState(mContext, videoFile.Id, video.Url);
			if (state == DownloadState.END) {
				ToastUtil.show("\u89c6\u9891\u5df2\u4e0b\u8f7d");
			} else if (state == DownloadState.RUN) {
				ToastUtil.show("\u89c6\u9891\u6b63\u5728\u4e0b\u8f7d");
			} else {
				final BaseActivity me = mContext;
				// On wifi the download starts at once, with a toast chosen by resume, retry or
				// fresh start; otherwise the same steps run only after confirmation.
				if (SystemUtil.isWifiConnected(me)) {
					String hint = state == DownloadState.PAUSE ? "\u89c6\u9891\u5df2\u6062\u590d\u4e0b\u8f7d" :
						 state == DownloadState.ERROR ? "\u89c6\u9891\u91cd\u65b0\u4e0b\u8f7d" : "\u89c6\u9891\u5f00\u59cb\u4e0b\u8f7d";
					ToastUtil.show(hint);
					VideoDownloadManager.download(me, video.getVideoFile(), this);
				} else {
					DialogBuilderFactory.createBuilder(me)
							.setMessage("\u5f53\u524d\u4e0d\u662fwifi\u7f51\u7edc,\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\uff1f")
							.setPositiveButton("\u7ee7\u7eed", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String hint = state == DownloadState.PAUSE ? "\u89c6\u9891\u5df2\u6062\u590d\u4e0b\u8f7d" :
										 state == DownloadState.ERROR ? "\u89c6\u9891\u91cd\u65b0\u4e0b\u8f7d" : "\u89c6\u9891\u5f00\u59cb\u4e0b\u8f7d";
									ToastUtil.show(hint);
									VideoDownloadManager.download(mContext, video.getVideoFile(), InstructionalVideoInfoActivity.this);
								}
							})
							.setNegativeButton("\u53d6\u6d88",null)
							.show();
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// In landscape, back first returns to portrait through the zoom toggle instead of leaving.
		if (zoomView.isSelected()) {
			onClick(zoomView);
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		// The player is released before the base teardown, so playback and the wake lock end with
		// the screen.
		releasePlayer();
		super.onDestroy();
	}
	@Override
	public void onPause() {
		// Leaving while playing pauses and marks the state as user-paused, so the controls stay
		// shown and a tap on controlView resumes.
		if (playState == 2) {
			headBar.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.VISIBLE);
			controlView.setSelected(true);
			pausePlayback();
		}
		super.onPause();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Reacts only to user seeks after preparation; in the idle or prepared states the bar is
		// ignored.
		if (fromUser && mediaPlayer != null && playState != 0 && playState != 1) {
			mediaPlayer.seekTo(progress);
			currentPosition = progress;
			// When streaming past the buffered point, a buffering toast is posted after 200 ms;
			// removing the pending one first stops a drag from queuing many.
			if (!playingFromCache && progress > seekBar.getSecondaryProgress()) {
				seekBar.removeCallbacks(bufferingToast);
				seekBar.postDelayed(bufferingToast, 200);
			}
			// A seek while paused also resumes playback, so the control no longer shows paused.
			startPlayback();
			// Cleared only if playback is running after the call; a reload from the error state is
			// still preparing at this point.
			if (playState == 2) {
				controlView.setSelected(false);
			}
			scheduleHideControls();
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int demensionWidth = right - left;
		int demensionHeight = bottom - top;
		if (layoutState == null) {
			layoutState = new LayoutState();
		}
		// Landscape is inferred when the root spans the full screen width reported by App.
		boolean isLandscape = demensionWidth == App.getInstance().getScreenWidth();
		// Recomputes only when the orientation or size differs from the stored state, so the
		// layout params are not reset on passes where nothing changed.
		if (layoutState.landscape != isLandscape || layoutState.screenWidth != demensionWidth || layoutState.screenHeight != demensionHeight) {
			layoutState.update(isLandscape, demensionWidth, demensionHeight);
			updateVideoLayout();
			updateVideoSize();
		}
	}
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// Stored for startPlayback, which attaches it to the player only for video.
		surface = new Surface(surfaceTexture);
	}
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// The wrapping Surface is released here, and returning true lets the TextureView
		// release the SurfaceTexture.
		if (surface != null) {
			surface.release();
			surface = null;
		}
		return true;
	}
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
	
	/** 评论数据 */
	private class VideoCommentList extends ListPage<VideoComment> {
		/**
		 * Paged comment list tied to this activity; createRefreshProxy returns it to the refresh
		 * framework.
		 */
		VideoCommentList() {
			super(InstructionalVideoInfoActivity.this);
		}
		public RefreshListConfig createListConfig() {
			// Bottom refresh mode, using this screen's layout with its refreshLayout and emptyView
			// ids.
			return new RefreshListConfig(RefreshMode.BOTTOM, null, VideoComment.class,
					R.layout.foundation_activity_instructional_video_info_layout, R.id.refreshLayout, R.id.emptyView);
		}
		@Override
		public RefreshConfig initRefreshConfig() {
			return createListConfig();
		}
		/** 设置数据绑定 */
		protected void bindComment(ViewHolder holder, final VideoComment comment, int position) {
			holder.setText2(R.id.nameView, comment.UserName);
			holder.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(comment.CreateTime));
			UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
			headView.bindUser(comment.UserId, comment.ReplysUserUrl, comment.UserName);
			holder.setText2(R.id.positionView, comment.ReplysPositionname);
			holder.setText2(R.id.storeView, comment.ReplysTenantName);
			holder.setText2(R.id.contentView, comment.Content);
			View deleteView = holder.findView(R.id.deleteView);
			// Delete is offered only on comments whose UserId matches the logged-in user; the else
			// branch hides it so a reused row does not keep it.
			if (TextUtils.equals(comment.UserId, App.getInstance().getLoginInfo().Id)) {
				deleteView.setVisibility(View.VISIBLE);
				deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogBuilderFactory.createBuilder(InstructionalVideoInfoActivity.this.mContext)
								.setMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u6b64\u6761\u8bc4\u8bba\u5417\uff1f")
								.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Deletion runs only after the user confirms.
										deleteComment(comment);
									}
								})
								.setNegativeButton("\u53d6\u6d88",null)
								.show();
					}
				});
			} else {
				deleteView.setVisibility(View.GONE);
			}
		}
		@Override
		protected void bindItemData(ViewHolder holder, VideoComment itemData, int position) {
			bindComment(holder, itemData, position);
		}
		@Override
		protected ViewTypeProvider<VideoComment> initItemLayoutProvider() {
			return new ViewTypeProvider.FixedViewTypeProvider<VideoComment>(R.layout.foundation_item_instructional_video_comment_layout);
		}
		@Override
		protected void initListViewBeforeSetAdapter(ListViewEx listView) {
			super.initListViewBeforeSetAdapter(listView);
			// The head layout holding the video details is added as a list header before the
			// adapter is set, and its views become the activity fields that bindVideoDetail fills.
			View view = LayoutInflater.from(InstructionalVideoInfoActivity.this.mContext).inflate(R.layout.foundation_view_instructional_video_head_layout, null);
			listView.addHeaderView(view);
			nameView = (TextView)view.findViewById(R.id.nameView);
			userView = (TextView)view.findViewById(R.id.userView);
			countView = (TextView)view.findViewById(R.id.countView);
			praiseView = (TextView)view.findViewById(R.id.pariseView);
			downloadView = (TextView)view.findViewById(R.id.downloadView);
			commentCountView = (TextView)view.findViewById(R.id.commentCountView);
		}
		/** 初始化刷新请求 */
		@Override
		protected PageRequest2<VideoComment> initRefreshRequest() {
			return new ListRequest<VideoComment>(this, "mVideo/GetReplyPageListByVideoId", VideoComment.class) {
				@Override
				protected void initRequestParams(Map<String, String> params) {
					super.initRequestParams(params);
					// Comments are requested by this video's Id on top of the base paging
					// parameters.
					params.put("IdArg", videoFile.Id);
				}
			};
		}
	}

	/** 删除评论 */
	private void deleteComment(final VideoComment comment) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("IdArg", comment.Id);
		HttpUtil.request(mContext, "mVideo/DelVideoCommentById", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				InstructionalVideoInfoActivity.this.showMyDialog(true);
			}
			@Override
			protected void handFinish() {
				InstructionalVideoInfoActivity.this.closeMyDialog();
			}
			@Override
			public void onSuccess(String result) {
				// Removes the comment from the local list and lowers the count instead of
				// reloading the page.
				getList().remove(comment);
				video.ReplysCount--;
				commentCountView.setText("\u8bc4\u8bba " + video.ReplysCount);
				notifyDataSetChanged();
				ToastUtil.show("\u8bc4\u8bba\u5df2\u5220\u9664");
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				ToastUtil.show("\u5220\u9664\u8bc4\u8bba\u5931\u8d25");
			}
		});
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return new VideoCommentList();
	}

	/** 控制布局属性 */
	private class LayoutState {
		boolean landscape;
		int screenWidth, screenHeight;
		int videoWidth, videoHeight;
		int layoutWidth, layoutHeight;
		/**
		 * Example: width 1080 and height 1920 give layoutHeight 607 (1080*9/16 = 607.5, truncated)
		 * and videoHeight 1920.
		 */
		public void update(boolean landscape, int width, int height) {
			this.landscape = landscape;
			this.screenWidth = width;
			this.screenHeight = height;
			this.layoutWidth = width;
			this.layoutHeight = (int) (width * 9f / 16);
			videoWidth = width;
			videoHeight = height;
		}
	}
}
