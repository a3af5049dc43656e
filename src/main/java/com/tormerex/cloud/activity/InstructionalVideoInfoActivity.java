/*
 * Shows one video or audio item: it loads the item's details from the server, plays it with a
 * MediaPlayer drawn on a TextureView, and lists its comments under an info header through the
 * inherited list-refresh machinery. initView wires the views and starts the detail request; the
 * detail callback fills instructionalVideo, which the favourite, praise, comment-count and
 * download handlers then read and update in place. Playback moves through the integer playState:
 * startPlayback loads the source from state 0 or 5, onPrepared sets 1 and calls startPlayback
 * again to start, and pause, completion and error move it to 4, 3 and 5. A wake lock is held while
 * playing and released after a delay otherwise, and root layout changes refit the video box and
 * texture to keep the aspect ratio.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.DownloadState;
import com.tormerex.cloud.bean.InstructionalVideo;
import com.tormerex.cloud.bean.VideoComment;
import com.tormerex.cloud.bean.VideoFile;
import com.tormerex.cloud.download.DownloadManager;
import com.tormerex.cloud.download.DownloadManager.DownloadListener;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback.ErrorType;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.list.ListRefreshProxy;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.NetworkUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

/**
 * 视频播放界面
 * 
 */
public class InstructionalVideoInfoActivity extends BaseListActivity implements SurfaceTextureListener, OnClickListener, OnLayoutChangeListener, OnSeekBarChangeListener, DownloadListener {

	/**
	 * Item passed in the "video" extra. Its Id keys the detail, comment, favourite, praise and
	 * play-count requests and every DownloadManager lookup, and those methods read it without a
	 * null check.
	 */
	private VideoFile video;
	/**
	 * Downloaded copy, set in initView only when DownloadManager reports END. When it exists on
	 * disk, playback reads it instead of the URL, and a failed detail load keeps the screen open
	 * for offline viewing.
	 */
	private File localFile;
	/**
	 * Set once the player is given the local file, and never cleared. While true, the progress
	 * task skips the stall spinner and seeking past the buffered mark shows no buffering toast.
	 */
	private boolean usingLocalFile;
	/**
	 * Server details, null until loadVideoInfo succeeds; bindVideoInfo and the favourite, praise,
	 * comment and download handlers dereference it, while recordPlay and startPlayback check it
	 * first.
	 */
	private InstructionalVideo instructionalVideo;
	/**
	 * Main-thread handler that reposts progressUpdater every 100 ms while the player is playing.
	 */
	private Handler handler = new Handler();
	
	// ==========================播放相关========================================
	private int playState = 0; // 0 初始状态（创建完成） ，1 准备就绪，2 正在播放，3播放结束 ，4 暂停播放,5播放出错 
	private MediaPlayer mediaPlayer;
	private TextureView textureView;
	private Surface surface;
	private SeekBar seekBar;
	private MaterialProgressView loadingView;
	private ImageView coverView;
	private View zoomView, playView, commentView,controlView;
	private TextView progressView, nameView, userView, countView, praiseView, commentCountView, downloadView;
	private EditText inputView;
	private View videoLayout, rootLayout, controlLayout;
	private HeadBar headBar;
	/**
	 * Position in ms. startPlayback seeks here before every start, the completion listener resets
	 * it to 0, and the progress task and seek-bar drags keep it current.
	 */
	private int playPosition;
	private PowerManager powerManager = null;
	/**
	 * Not reference-counted (set in initView), so one release drops it however many times
	 * startPlayback has acquired it.
	 */
	private WakeLock wakeLock = null;
	/**
	 * Intrinsic video size from the size-changed callback; both stay 0 until the first report,
	 * which makes adjustTextureSize do nothing.
	 */
	private int videoWidth, videoHeight;
	/**
	 * Created lazily by the first onLayoutChange; resizeVideoContainer, adjustTextureSize and
	 * hideControlsTask read it, so they rely on a layout pass having already happened.
	 */
	private LayoutState layoutState;
	/**
	 * The same object passed to setResult in initView; the favourite callbacks later add a
	 * "collect" extra to it.
	 */
	private Intent resultIntent = new Intent();

	/**
	 * Builds the screen in a fixed order: the info header is added above the comment list, the
	 * passed video and any finished download are read, the head bar is styled, the player views
	 * are looked up, and the MediaPlayer and wake lock are created. Only then do the detail
	 * request and the first comment load start, because their callbacks touch these views. The
	 * MediaPlayer gets no data source here; that happens on the first startPlayback.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		super.initView();
		headBar = (HeadBar) findViewById(R.id.headBar);

		// ====================视频信息头部==========================================
		View headView =  LayoutInflater.from(mContext).inflate(R.layout.view_instructional_video_head_layout, null);
		nameView = (TextView) headView.findViewById(R.id.nameView);
		userView = (TextView) headView.findViewById(R.id.userView);
		countView = (TextView) headView.findViewById(R.id.countView);
		praiseView = (TextView) headView.findViewById(R.id.pariseView);
		downloadView = (TextView) headView.findViewById(R.id.downloadView);
		commentCountView = (TextView) headView.findViewById(R.id.commentCountView);
		((ListRefreshProxy)getRefreshProxy()).getListView().addHeaderView(headView);
		
		// start and startForResult both put a VideoFile under "video"; any other launcher must do
		// the same.
		video = (VideoFile) getIntent().getSerializableExtra("video");
		coverView = (ImageView) findViewById(R.id.coverView);
		
		if (video != null) {
			if (video.IsAudio) {
				coverView.setScaleType(ScaleType.CENTER_CROP);
			}
			ImageLoader.getInstance().displayImage(video.VideoImg, coverView);
			// Only a finished download counts as a local source; a partial one leaves localFile
			// null, so playback streams.
			if (DownloadManager.getState(mContext, video.Id, video.Url) == DownloadState.END) {
				localFile = DownloadManager.getFile(video.Id);
			}
		}
		headBar.setItemStyle(0, -1, -1, -1, false);
		headBar.setItemTextColor(4, getResources().getColorStateList(R.color.theme_select_color_white_yellow));
		headBar.setRightIcon(R.drawable.ic_shoucang_orange_selector);
		// Converts 5 dp to pixels with the app density and truncates; for example, density 3 gives
		// 15 px of padding.
		headBar.setItemPadding(4, (int)(5 * BaseApp.getInstance().getDensity()));
		headBar.setLeftListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
			}
		});
		playView = findViewById(R.id.playView);
		loadingView = (MaterialProgressView) findViewById(R.id.loadingView);
		progressView = (TextView) findViewById(R.id.progressView);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		controlView = findViewById(R.id.controlView);
		zoomView = findViewById(R.id.zoomView);
		commentView = findViewById(R.id.commentView);
		videoLayout = findViewById(R.id.videoLayout);
		// From API 19 the video box is padded down by the status-bar height, so its content starts
		// below the bar.
		if (Build.VERSION.SDK_INT >= 19) {
			videoLayout.setPadding(0, AppContext.getInstance().getStatusBarHeight(), 0, 0);
		}
		rootLayout = findViewById(R.id.rootLayout);
		controlLayout = findViewById(R.id.controlLayout);
		inputView = (EditText) findViewById(R.id.inputView);
		coverView = (ImageView) findViewById(R.id.coverView);
		textureView = (TextureView) findViewById(R.id.surfaceView);
		textureView.setSurfaceTextureListener(this);
		mediaPlayer = new MediaPlayer();
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Screen-dim lock that keeps the display on during playback; acquired in startPlayback and
		// released through releaseWakeLockTask.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My\u00a0Lock");
		wakeLock.setReferenceCounted(false);
		playView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		textureView.setOnClickListener(this);
		controlView.setOnClickListener(this);
		zoomView.setOnClickListener(this);
		loadVideoInfo();
		autoRefresh(false, false);
		// The root's layout callbacks drive LayoutState; the first callback creates it.
		rootLayout.addOnLayoutChangeListener(this);
		// The result is set up front as RESULT_OK, so leaving by back or by the head bar still
		// returns resultIntent with any extras added later.
		setResult(RESULT_OK, resultIntent);
		inputView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only warns at 400 or more characters; nothing here trims the text.
				if (s.length() >= 400) {
					ToastUtil.show("您输入的字符已达到400上限");
				}
			}
		});
	}

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	protected boolean showStatusBar() {
		return false;
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	/**
	 * Comments are paged from "mVideo/GetReplyPageListByVideoId" as VideoComment items, using this
	 * screen's layout as content and the comment item layout for each row.
	 */
	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		return new ListRefreshConfig<VideoComment>(RefreshMode.BOTTOM, "mVideo/GetReplyPageListByVideoId", null, VideoComment.class
				, R.layout.activity_instructional_video_info_layout, R.id.refreshLayout, R.id.emptyView, R.layout.item_instructional_video_comment_layout);
	}

	@Override
	protected void initRequestParams(Map params) {
		super.initRequestParams(params);
		// The comment-page request adds the video Id as IdArg to the base parameters.
		params.put("IdArg", video.Id);
	}

	@Override
	protected void bindItemData(ViewHolder holder, Object itemData, int position) {
		// The cast holds because the list config declares VideoComment as its item type.
		convertComment(holder, (VideoComment) itemData, position);
	}
	
	/**
	 * 转换评论
	 * 
	 * @param holder
	 * @param comment
	 * @param position
	 */
	protected void convertComment(ViewHolder holder, final VideoComment comment, int position) {
		holder.setText(R.id.nameView, comment.UserName);
		holder.setText(R.id.timeView, DateUtils.formatFriendly(comment.CreateTime));
		((UserHeadView) holder.getView(R.id.headView)).setUser(comment.UserId, comment.ReplysUserUrl, comment.UserName);
		holder.setText(R.id.positionView, comment.ReplysPositionname);
		holder.setText(R.id.storeView, comment.ReplysTenantName);
		holder.setText(R.id.contentView, comment.Content);
		View deleteView = holder.getView(R.id.deleteView);
		// Compares user Id strings; TextUtils.equals also treats two nulls as equal.
		if (TextUtils.equals(comment.UserId, AppContext.getInstance().getUser().Id)) {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.createBuilder(mContext)
					.setMessage("您确定要删除此条评论吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteComment(comment);
						}
					})
					.setNegativeButton("取消", null)
					.show();
				}
			});
		} else {
			deleteView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens this screen through BaseActivity.jumpToActivity, passing the file as a Serializable
	 * extra under "video" that initView reads back.
	 */
	public static void start(BaseActivity activity, VideoFile file) {
		Intent intent = new Intent(activity, InstructionalVideoInfoActivity.class);
		intent.putExtra("video", file);
		activity.jumpToActivity(intent);
	}

	/**
	 * Same as start but for a result: the caller gets RESULT_OK and, after a favourite toggle, a
	 * "collect" extra.
	 */
	public static void startForResult(BaseActivity activity, VideoFile file, int requestCode) {
		Intent intent = new Intent(activity, InstructionalVideoInfoActivity.class);
		intent.putExtra("video", file);
		activity.jumpToActivityForResult(intent, requestCode);
	}

	/**
	 * 删除评论
	 * @param comment
	 */
	private void deleteComment(final VideoComment comment) {
		// Sends DelVideoCommentById. On success the row is removed locally instead of reloading
		// the page, and ReplysCount drops by one; for example, a header showing 5 comments then
		// shows 4.
		RequestParams params = new RequestParams(BaseApp.commonParams);
		params.put("IdArg", comment.Id);
		HttpHelper.request(mContext, "mVideo/DelVideoCommentById", params, new RequestCallback2() {
			
			@Override
			protected void handStart() {
				showMyDialog(true);
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				// The comment is the item the row was bound with, so it is the same object held in
				// the list.
				getList().remove(comment);
				instructionalVideo.ReplysCount--;
				commentCountView.setText("评论 " + instructionalVideo.ReplysCount);
				notifyDataSetChanged();
				ToastUtil.show("评论已删除");
			}
			
			@Override
			public void onError(ErrorType type, String message) {
				super.onError(type, message);
				ToastUtil.show("删除评论失败");
			}
		});
	}
	
	/**
	 * 回复评论
	 */
	private void createReply(final String content) {
		// Posts the text to CreateReply. The response body becomes the new comment's Id, and the
		// rest of the row is built from the current user and server time, so it can be shown
		// without reloading the list.
		RequestParams params = new RequestParams(BaseApp.commonParams);
		params.put("VideoId", video.Id);
		params.put("Content", content);
		HttpHelper.request(mContext, "mVideo/CreateReply", params, new RequestCallback2() {
			
			@Override
			protected void handStart() {
				showMyDialog(true);
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				VideoComment comment = new VideoComment();
				comment.Id = result;
				comment.Content = content;
				// Uses server time instead of the device clock, in the same pattern bindVideoInfo
				// uses to parse CreateTime.
				comment.CreateTime = DateUtils.format(AppSession.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
				comment.ReplysPositionname = AppContext.getInstance().getUser().UserPosition;
				comment.ReplysTenantName = AppContext.getInstance().getUser().TenantName;
				comment.ReplysUserUrl = AppContext.getInstance().getUser().HeadIco;
				comment.UserId = AppContext.getInstance().getUser().Id;
				comment.UserName = AppContext.getInstance().getUser().UserName;
				
				instructionalVideo.ReplysCount++;
				commentCountView.setText("评论 " + instructionalVideo.ReplysCount);
				
				// Index 0 puts the new comment at the top of the list.
				getList().add(0, comment);
				// The input is cleared only on success, so the text stays for a retry when the
				// request fails.
				inputView.setText("");
				notifyDataSetChanged();
			}
			
			@Override
			public void onError(ErrorType type, String message) {
				super.onError(type, message);
				ToastUtil.show("评论失败");
			}
		});
	}

	/**
	 * 绑定视频信息
	 */
	private void bindVideoInfo() {
		// =========================================播放 ==========================================================
		nameView.setText(instructionalVideo.Name);
		// Runs once the details arrive. CreateTime is parsed with the full date-time pattern and
		// shown as month and day only.
		userView.setText(instructionalVideo.CreatorName + " " + DateUtils.convert(instructionalVideo.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
		countView.setText("" + instructionalVideo.PlayCount);
		praiseView.setText("" + instructionalVideo.PraisesCount);
		// IsPraises and IsFavorite use 1 for set; any other value counts as not set.
		praiseView.setSelected(instructionalVideo.IsPraises == 1);
		commentCountView.setText("评论 " + instructionalVideo.ReplysCount);
		if (instructionalVideo.IsAudio) {
			// Audio keeps the cover visible during playback, so it is scaled to fill the box.
			coverView.setScaleType(ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(instructionalVideo.VideoImg, coverView);
		//添加缓存监听
		downloadView.setOnClickListener(this);
		// ======================================收藏=====================================
		headBar.setRightVisible(true);
		// Head-bar item 4 is the right item styled in initView; its selected state mirrors the
		// favourite flag.
		headBar.setRightText(instructionalVideo.IsFavorite==1?"已收藏":"收藏");
		headBar.getItemView(4).setSelected(instructionalVideo.IsFavorite == 1);
		headBar.setRightListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (instructionalVideo.IsFavorite == 1) {
					cancelFavVideo();
				} else {
					favVideo();
				}
			}
		});
		
		// ================================================下载========================================
		downloadView.setVisibility(View.VISIBLE);
		// Downloading is allowed only when IsUpload is 0; otherwise the button is disabled,
		// labelled as not downloadable, and the state lookup below is skipped.
		downloadView.setEnabled(instructionalVideo.IsUpload == 0);
		downloadView.setText(instructionalVideo.IsUpload == 0 ? "下载" : "不可下载");	
		downloadView.setOnClickListener(this);
		if(instructionalVideo.IsUpload == 0){
			DownloadState state = DownloadManager.getState(mContext, video.Id, instructionalVideo.Url);
			// The downloaded label needs both END and the localFile captured in initView to exist;
			// a download that finished after initView falls through to the plain download label
			// here.
			if (state == DownloadState.END && localFile != null && localFile.exists()) {
				downloadView.setText("已下载");
			} else if (state == DownloadState.RUN) {
				downloadView.setText("正在下载");
				// A running download is passed to DownloadManager again with this activity as the
				// DownloadListener, so its callbacks can relabel this screen's button.
				DownloadManager.download(mContext, instructionalVideo.getVideoFile(), this);
			} else if (state == DownloadState.PAUSE) {
				downloadView.setText("已暂停");
			} else {
				downloadView.setText("下载");
			}
		}

		// =============================================点赞=====================================================
		praiseView.setOnClickListener(this);
	}

	/**
	 * 加载视频信息
	 */
	private void loadVideoInfo() {
		// Fetches the details as an InstructionalVideo and hands them to bindVideoInfo through
		// showVideo. On failure, an existing local copy keeps the screen open with an offline
		// hint; without one, the screen closes. Server errors show the server's message, and other
		// errors show a generic one.
		RequestParams params = new RequestParams(BaseApp.commonParams);
		params.put("IdArg", video.Id);
		HttpHelper.request(mContext, "mVideo/GetUserVideoById", params, new JsonCallback(InstructionalVideo.class, false, true) {
			
			public void showVideo(InstructionalVideo video) {
				instructionalVideo = video;
				bindVideoInfo();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onError(ErrorType type, String message) {
				super.onError(type, message);
				if (type == ErrorType.SERVER_ERROR) {
					if (localFile != null && localFile.exists()) {
						ToastUtil.show(message + " 可继续离线观看");
					} else {
						ToastUtil.show(message);
						destroyCurrentActivity();
					}
				} else {
					if (localFile != null && localFile.exists()) {
						ToastUtil.show("获取视频信息失败 可继续离线观看");
					} else {
						ToastUtil.show("获取视频信息失败");
						destroyCurrentActivity();
					}
				}
			}
			
			@Override
			public void onSuccess(Object t) {
				showVideo((InstructionalVideo) t);
			}
		});
	}
	
	/**
	 * 收藏视频
	 */
	private void favVideo() {
		// Posts FavVideo with VideoId. On success it sets IsFavorite to 1, relabels and selects
		// head-bar item 4, and marks the result with "collect".
		RequestParams params = new RequestParams(BaseApp.commonParams);
		params.put("VideoId", video.Id);
		HttpHelper.request(mContext, "mVideo/FavVideo", params, new RequestCallback2() {
			
			@Override
			protected void handStart() {
				showMyDialog(true);
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				instructionalVideo.IsFavorite =1;
				headBar.setRightText("已收藏");
				headBar.getItemView(4).setSelected(true);
				resultIntent.putExtra("collect", true);
			}
			
			@Override
			public void onError(ErrorType type, String message) {
				super.onError(type, message);
				ToastUtil.show("收藏失败");
			}
		});
	}
	
	/**
	 * 取消收藏视频
	 */
	private void cancelFavVideo() {
		RequestParams params = new RequestParams(BaseApp.commonParams);
		// Sends the Id as IdArg to DelVideoFavByVideoId. On success it puts the same "collect"
		// true extra as favVideo, so the caller sees true after either action.
		params.put("IdArg", video.Id);
		HttpHelper.request(mContext, "mVideo/DelVideoFavByVideoId", params, new RequestCallback2() {
			
			@Override
			protected void handStart() {
				showMyDialog(true);
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				instructionalVideo.IsFavorite =0;
				headBar.setRightText("收藏");
				headBar.getItemView(4).setSelected(false);
				resultIntent.putExtra("collect", true);
			}
			
			@Override
			public void onError(ErrorType type, String message) {
				super.onError(type, message);
				ToastUtil.show("取消收藏失败");
			}
		});
	}
	
	/**
	 * 点赞视频
	 */
	private void praiseVideo() {
		// A praise is sent only once per video; while IsPraises is 1, a tap only shows a toast.
		// Success updates the flag and count locally instead of reloading.
		if (instructionalVideo.IsPraises == 1) {
			ToastUtil.show("您已点过赞了");
		} else {
			RequestParams params = new RequestParams(BaseApp.commonParams);
			params.put("IdArg", video.Id);
			HttpHelper.request(mContext, "mVideo/CreatePraises", params, new RequestCallback2() {
				
				@Override
				protected void handStart() {
					showMyDialog(true);
				}
				
				@Override
				protected void handFinish() {
					closeMyDialog();
				}
				
				@Override
				public void onSuccess(String result) {
					praiseView.setSelected(true);
					instructionalVideo.IsPraises = 1;
					instructionalVideo.PraisesCount++;
					praiseView.setText("" + instructionalVideo.PraisesCount);
				}
				
			});
		}
	}
	
	/**
	 * 记录播放次数
	 */
	private void recordPlay() {
		// Runs only when online and is called from startPlayback in state 1, so each prepare
		// counts one play. instructionalVideo can still be null when a local file plays after a
		// failed detail load, which is why success checks it.
		if (NetworkUtil.isConnected(mContext)) {
			RequestParams params = new RequestParams(BaseApp.commonParams);
			params.put("IdArg", video.Id);
			HttpHelper.request(mContext, "mVideo/PlayVideo", params, new RequestCallback2() {
				
				@Override
				protected void handStart() {
				}
				
				@Override
				protected void handFinish() {
				}
				
				@Override
				public void onSuccess(String result) {
					if (instructionalVideo != null) {
						instructionalVideo.PlayCount++;
						countView.setText(instructionalVideo.PlayCount + "");
					}
				}
			});
		}
	}
	
	//=========================播放控制 start==========================================
	
	/**
	 * 延后隐藏控件
	 */
	private void scheduleHideControls() {
		// Does nothing while controlView is selected (paused by the user), so the controls stay up
		// when paused. Otherwise it cancels the pending hide before posting a new one, so repeated
		// taps push the 5 s timer back instead of stacking hides.
		if(!controlView.isSelected()){
			removeCallbacks(hideControlsTask);
			post(hideControlsTask, 5000);
		}
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayback() {
		// Acts only in state 2 with the player really playing. It moves to 4 and drops the wake
		// lock after 5 s unless startPlayback cancels that task first.
		if (playState == 2 && mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playState = 4;
			post(releaseWakeLockTask, 5000);
		}
	}

	/**
	 * 释放播放器
	 */
	private void releasePlayer() {
		// Stops only if playing, then resets and releases. Setting the field to null makes every
		// later mediaPlayer != null guard skip, and the wake-lock release is posted at once rather
		// than after a delay.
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
	 * 调整视频容器尺寸
	 */
	private void resizeVideoContainer() {
		// The box is 16:9 of the root width when layoutState.portrait is true, and the whole root
		// height otherwise.
		LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
		videoParams.width = LayoutParams.MATCH_PARENT;
		videoParams.height = layoutState.portrait ? layoutState.fullHeight : layoutState.normalHeight;
		videoLayout.setLayoutParams(videoParams);
	}

	/**
	 * 调整显示比例
	 */
	private void adjustTextureSize() {
		// Fits the video inside the box with its aspect ratio kept, comparing cross products so no
		// floats are needed. Example with a 1080x607 box: a 2400x1000 video gives 2400*607=1456800
		// > 1000*1080=1080000, so the width fills at 1080 and the height is 1000*1080/2400=450. A
		// 640x480 video gives 388480 < 518400, so the height fills at 607 and the width is
		// 640*607/480=809.
		if (videoWidth > 0 && videoHeight > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
			if (videoWidth * videoLayout.getHeight() > videoHeight * videoLayout.getWidth()) {// 宽占满
				params.width = layoutState.portrait ? layoutState.fullWidth : layoutState.normalWidth;
				params.height = videoHeight * (layoutState.portrait ? layoutState.fullWidth : layoutState.normalWidth) / videoWidth;
			} else {
				params.width = videoWidth * (layoutState.portrait ? layoutState.fullHeight : layoutState.normalHeight) / videoHeight;
				params.height = layoutState.portrait ? layoutState.fullHeight : layoutState.normalHeight;
			}
			// Centring splits the leftover space evenly on both sides.
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			textureView.setLayoutParams(params);
		}
	}
	
	/**
	 * 开始或回复播放
	 */
	protected void startPlayback() {
		// Needs a Surface from onSurfaceTextureAvailable and an unreleased player; otherwise, or
		// while playing, it does nothing. From states 1, 3 and 4 it seeks and starts. From 0 or 5
		// it loads the source and prepares asynchronously, and onPrepared sets 1 and calls back
		// here, so a single tap both loads and starts.
		if (surface != null && mediaPlayer != null) {
			if (!mediaPlayer.isPlaying()) {
				if (playState == 4 || playState == 1 || playState == 3) {// 暂停,点击播放按钮,播放结束
					// Only the first start after a prepare counts as a play; resuming from 4 or
					// replaying from 3 does not.
					if (playState == 1) {
						recordPlay();
					}
					// After completion playPosition is 0, so state 3 replays from the beginning.
					mediaPlayer.seekTo(playPosition);
					// Audio keeps the cover shown and gets no Surface; video hides the cover and
					// attaches the surface on every start.
					if ((instructionalVideo != null && instructionalVideo.IsAudio) || (video != null && video.IsAudio)) {
						coverView.setVisibility(View.VISIBLE);
					} else {
						coverView.setVisibility(View.GONE);
						mediaPlayer.setSurface(surface);
					}
					mediaPlayer.start();
					playState = 2;
					playView.setVisibility(View.INVISIBLE);
					headBar.setVisibility(View.VISIBLE);
					controlLayout.setVisibility(View.VISIBLE);
					scheduleHideControls();
					handler.postDelayed(progressUpdater, 100);
					// Cancels any delayed release left by a pause or completion; otherwise that
					// task could drop the lock a few seconds into the resumed playback.
					removeCallbacks(releaseWakeLockTask);
					wakeLock.acquire();
				} else if (playState == 0 || playState == 5) {
					try {
						// setDataSource is valid only after reset returns the player to its idle
						// state, which matters when reloading from the error state 5.
						mediaPlayer.reset();
						// A local copy on disk takes priority over the URL.
						if (localFile != null && localFile.exists()) {
							usingLocalFile = true;
							mediaPlayer.setDataSource(localFile.getPath());
						} else {
							mediaPlayer.setDataSource(instructionalVideo.Url);
						}
					} catch (Exception e) {
						// Any setDataSource exception leaves state 5, so the next tap comes back
						// through this reload branch.
						playState = 5;
						ToastUtil.show("视频加载失败");
						e.printStackTrace();
						return;
					}
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Completion returns to state 3 at position 0 with the play button
							// shown, stops the progress loop, and drops the wake lock after 5 s.
							playState = 3;
							playView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.INVISIBLE);
							seekBar.setProgress(0);
							playPosition = 0;
							headBar.setVisibility(View.VISIBLE);
							controlLayout.setVisibility(View.INVISIBLE);
							handler.removeCallbacks(progressUpdater);
							post(releaseWakeLockTask, 5000);
						}
					});
					mediaPlayer.setOnErrorListener(new OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							playState = 5;
							ToastUtil.show(NetworkUtil.isConnected(mContext) ? "视频播放失败" : "视频播放失败 请检查网络设置");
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
					mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							// Maps the buffered percent onto the seek bar, whose max is the
							// duration in ms; for example, 40 of a 200000 max gives 80000. The
							// product stays in int range while the max is under 21474836.
							seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
						}
					});
					mediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
						
						@Override
						public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
							// Stored so later layout changes can refit with adjustTextureSize.
							videoWidth = width;
							videoHeight = height;
							adjustTextureSize();
						}
					});
					mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
						
						@Override
						public void onPrepared(MediaPlayer mp) {
							// The seek bar max is the duration in ms, so its progress is a
							// playback position.
							seekBar.setMax(mediaPlayer.getDuration());
							loadingView.setVisibility(View.INVISIBLE);
							playView.setVisibility(View.VISIBLE);
							playState = 1;
							// State 1 is a start state, so this call begins playback right away.
							startPlayback();
						}
					});
					loadingView.setVisibility(View.VISIBLE);
					playView.setVisibility(View.INVISIBLE);
					// The spinner stays visible until onPrepared or onError hides it.
					mediaPlayer.prepareAsync();
				}

			}
		}
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Works only when orientation or size changed. resizeVideoContainer sets new layout
		// params, which lays the root out again, and the comparison stops that second pass from
		// repeating the work.
		int width = right - left;
		int height = bottom - top;
		if (layoutState == null) {
			layoutState = new LayoutState();
		}
		// Counts as portrait when the root spans the whole screen width recorded by BaseApp.
		boolean portrait = width == BaseApp.getInstance().getScreenWidth();
		if (layoutState.portrait != portrait || layoutState.screenWidth != width || layoutState.screenHeight != height) {
			layoutState.setLayout(portrait, width, height);
			resizeVideoContainer();
			adjustTextureSize();
		}
	}
	
	
	/**
	 * 播放器显示状态变量
	 * 
	 */
	private class LayoutState {
		/**
		 * Pixel sizes for the two video-box modes: full* is a 16:9 box for the width, and normal*
		 * is the whole root. Wherever portrait is true, the code picks full*.
		 */
		boolean portrait;
		int screenWidth, screenHeight;
		int fullWidth, fullHeight;
		int normalWidth, normalHeight;

		public void setLayout(boolean portrait, int screenWidth, int screenHeight) {
			this.portrait = portrait;
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
			fullWidth = screenWidth;
			// Truncated to int; a 720 width gives 405.
			fullHeight = (int) (screenWidth * 9f / 16f);
			normalWidth = screenWidth;
			normalHeight = screenHeight;
		}
	}
	
	//=========================播放控制 end==========================================
	
	
	
	
	
	//===============================异步任务 start=======================================================
	/**
	 * 更新播放进度
	 */
	private Runnable progressUpdater = new Runnable() {

		// Colour for the total-duration part of the progress text.
		private int grayColor = Color.parseColor("#666666");
		// Position at the previous tick; the same value 100 ms later means playback is not
		// advancing.
		private int lastPosition; 
		@Override
		public void run() {
			// Reschedules itself only while playing, so pause, completion, error or release end
			// the loop, and startPlayback restarts it.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				playState = 2;
				int duration = mediaPlayer.getDuration();
				seekBar.setMax(duration);
				// Clamped so the progress never exceeds the max just set.
				playPosition = Math.min(duration, mediaPlayer.getCurrentPosition());
				seekBar.setProgress(playPosition);
				if (!usingLocalFile) {
					// When streaming, shows the spinner if the position has not moved since the
					// last tick and is past the buffered mark, meaning it is waiting for data.
					loadingView.setVisibility(playPosition == lastPosition && playPosition > seekBar.getSecondaryProgress() ? View.VISIBLE : View.INVISIBLE);
				}
				lastPosition = playPosition;
				SpannableString sp = new SpannableString(DateUtils.formatDuration(playPosition) + "/" + DateUtils.formatDuration(seekBar.getMax()));
				// Greys everything from index 6 on; when the first formatted duration is five
				// characters, such as 01:23, that is the text after the slash.
				sp.setSpan(new ForegroundColorSpan(grayColor), 6, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressView.setText(sp);
				handler.postDelayed(progressUpdater, 100);
			}
		}
	};

	/**
	 * 隐藏控制条
	 */
	private Runnable hideControlsTask = new Runnable() {

		@Override
		public void run() {
			// A user pause keeps the controls visible. The head bar is hidden only when
			// layoutState.portrait is false; in the other mode it stays.
			if (!controlView.isSelected()) {
				controlLayout.setVisibility(View.INVISIBLE);
				if (!layoutState.portrait) {
					headBar.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/**
	 * 释放电源所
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
	 * Posted 200 ms after a seek beyond the buffered mark; onProgressChanged removes it before
	 * reposting, so one drag shows one toast.
	 */
	private Runnable bufferingToast = new Runnable() {
		
		@Override
		public void run() {
			ToastUtil.show("正在缓冲 请稍候");
		}
	};
	//===============================异步任务 end=======================================================
	
	@Override
	public void onBackPressed() {
		// When zoomView is selected, back first leaves that orientation through the zoom handler
		// instead of closing the screen.
		if (zoomView.isSelected()) {
			onClick(zoomView);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on which view was clicked.
		if (v == commentView) {
			String content = inputView.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.show("请输入回复内容");
			} else {
				createReply(content);
			}
		} else if (v == textureView) {
			// A tap on the video shows the controls only while playing, and schedules them to hide
			// again.
			if (mediaPlayer.isPlaying()) {
				headBar.setVisibility(View.VISIBLE);
				controlLayout.setVisibility(View.VISIBLE);
				scheduleHideControls();
			}
		} else if (v == playView) {
			// A local copy plays without any network check. Online but not on Wi-Fi, the user is
			// asked first. Offline, a stream is still attempted, and onError then suggests
			// checking the network.
			if (localFile != null && localFile.exists()) {
				startPlayback();
				scheduleHideControls();
			} else {
				if (NetworkUtil.isConnected(mContext)) {
					if (NetworkUtil.isWifi(mContext)) {
						startPlayback();
						scheduleHideControls();
					} else {
						DialogUtil.createBuilder(mContext).setMessage("当前不是wifi网络,是否继续播放？").setPositiveButton("继续", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startPlayback();
								scheduleHideControls();
							}
						}).setNegativeButton("取消", null).show();
					}
				} else {
					startPlayback();
					scheduleHideControls();
				}
			}
		} else if (v == controlView) {
			// A selected controlView means paused by the user; the click toggles between resume
			// and pause.
			if (controlView.isSelected()) {
				startPlayback();
				controlView.setSelected(false);
			} else {
				pausePlayback();
				controlView.setSelected(true);
			}
			scheduleHideControls();
		} else if (v == zoomView) {
			// A selected zoomView marks landscape; each click requests the other orientation and
			// flips the mark.
			if (zoomView.isSelected()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			zoomView.setSelected(!zoomView.isSelected());
			scheduleHideControls();
		} else if (v == praiseView) {// 点赞
			praiseVideo();
		} else if (v == downloadView) {// 下载
			// END with its file still present and RUN only show a toast. Every other state starts
			// or resumes the download, after a confirmation when not on Wi-Fi.
			final DownloadState state = DownloadManager.getState(mContext, video.Id, instructionalVideo.Url);
			// Looked up fresh here, unlike localFile, which was captured once in initView.
			File downloadedFile = DownloadManager.getFile(video.Id);
			if(state == DownloadState.END && downloadedFile != null && downloadedFile.exists()){
				ToastUtil.show("视频已下载");
			} else if(state == DownloadState.RUN){
				ToastUtil.show("视频正在下载");
			} else {
				// The three branches differ only in their toast; each passes this activity as the
				// listener. The dialog repeats the same choice for non-Wi-Fi connections,
				// referring to the activity explicitly from inside the dialog listener.
				if (NetworkUtil.isWifi(mContext)) {
					if (state == DownloadState.PAUSE) {
						ToastUtil.show("视频已恢复下载");
						DownloadManager.download(mContext, instructionalVideo.getVideoFile(), this);
					} else if (state == DownloadState.ERROR) {
						ToastUtil.show("视频重新下载");
						DownloadManager.download(mContext, instructionalVideo.getVideoFile(), this);
					} else {
						ToastUtil.show("视频开始下载");
						DownloadManager.download(mContext, instructionalVideo.getVideoFile(), this);
					}
				} else {
					DialogUtil.createBuilder(mContext).setMessage("当前不是wifi网络,是否继续下载？").
						setPositiveButton("继续", new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (state == DownloadState.PAUSE) {
									ToastUtil.show("视频已恢复下载");
									DownloadManager.download(mContext, instructionalVideo.getVideoFile(), InstructionalVideoInfoActivity.this);
								} else if (state == DownloadState.ERROR) {
									ToastUtil.show("视频重新下载");
									DownloadManager.download(mContext, instructionalVideo.getVideoFile(), InstructionalVideoInfoActivity.this);
								} else {
									ToastUtil.show("视频开始下载");
									DownloadManager.download(mContext, instructionalVideo.getVideoFile(), InstructionalVideoInfoActivity.this);
								}
							}
						}).setNegativeButton("取消", null).show();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The player is released before the base teardown; its wake-lock release is posted to run
		// afterward.
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// startPlayback waits for this Surface, so a tap before the texture is ready does nothing.
		this.surface = new Surface(surface);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The wrapping Surface is released here, and returning true lets the TextureView
		// release the SurfaceTexture.
		if (this.surface != null) {
			this.surface.release();
			this.surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}


	
	
	@Override
	public void onPause() {
		// Leaving the screen while playing pauses and marks controlView as paused, so nothing
		// resumes by itself on return; the controls stay visible for a manual restart.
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
		// Handles only user drags, and only after a first start: state 0 has no source and state 1
		// is not started. It seeks, stores the position, then calls startPlayback, which resumes
		// states 3 and 4, reloads from 5, and does nothing while playing.
		if (fromUser && mediaPlayer != null && playState != 0 && playState != 1) {
			mediaPlayer.seekTo(progress);
			playPosition = progress;
			if (!usingLocalFile && progress > seekBar.getSecondaryProgress()) {
				seekBar.removeCallbacks(bufferingToast);
				seekBar.postDelayed(bufferingToast, 200);
			}
			startPlayback();
			// The paused mark is cleared only if playback is really running now; a reload from
			// state 5 leaves it unchanged.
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
	public void onDownloadProgress(long totalSize, long currentSize) {
		// Each progress callback only sets the running label.
		downloadView.setText("正在下载");
	}

	@Override
	public void onDownloadStateChanged(DownloadState state, File file) {
		// Any state other than END, RUN or PAUSE, such as ERROR, shows the plain download label,
		// and a tap then restarts through onClick's ERROR branch.
		if(state == DownloadState.END){
			downloadView.setText("已下载");
		} else if(state == DownloadState.RUN){
			downloadView.setText("正在下载");
		} else if (state == DownloadState.PAUSE) {
			downloadView.setText("已暂停");
		} else {
			downloadView.setText("下载");
		}
	}
}
