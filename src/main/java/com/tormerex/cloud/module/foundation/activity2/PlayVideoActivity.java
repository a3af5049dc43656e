/*
 * Plays one video or audio item on an Android screen with a comment list below it. MediaPlayer
 * draws into a TextureView surface, while a seek bar, auto-hiding controls and header widgets
 * handle seeking, liking, favoriting and downloading. Playback is a small state machine held in
 * playState: startPlayback prepares the source in states 0 and 5 and starts it in states 1, 3 and
 * 4. The prepared callback calls startPlayback again, which moves the state from 1 to 2. While
 * playing, two Handler runnables run every 100 ms to draw the position and add up watch time.
 * loadVideoInfo fetches the details and may auto-play from a saved position, and finishPlayback
 * writes the reading log once before closing the screen.
 */
package com.tormerex.cloud.module.foundation.activity2;

import android.annotation.SuppressLint;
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
import com.tormerex.cloud.db.VideoPlayLogDBHelper;
import com.tormerex.cloud.module.foundation.bean.VideoPlayLogEntry;
import com.tormerex.cloud.module.foundation.cache.VideoDownloadManager;
import com.tormerex.cloud.module.foundation.task.ReadingLogTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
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
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.util2.DrawableUtil;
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
import java.util.HashMap;
import java.util.Map;

/**
 * Besides being the activity, it is its own listener for the texture surface, clicks, root layout
 * changes, the seek bar and download callbacks, so each callback below compares the view or state
 * it receives to pick its branch.
 */
public class PlayVideoActivity extends RefreshListActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, View.OnLayoutChangeListener,
        SeekBar.OnSeekBarChangeListener, VideoDownloadManager.DownloadListener {
    private Handler handler = new Handler(); // 需要用Handler，操作ui线程
    /**
     * Wraps the TextureView's SurfaceTexture. It is created in onSurfaceTextureAvailable and
     * released in onSurfaceTextureDestroyed, and startPlayback does nothing while it is null.
     */
    private Surface surface;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private VideoFile video;
    /**
     * Set only when the download manager reports DownloadState.END for this video. When it exists,
     * it makes startPlayback read the local file instead of the URL and skips the Wi-Fi prompt.
     */
    private File cachedFile;
    private View videoLayout;
    private View controlLayout; // 在线视频播放控制layout
    private View controlView; // 在线视频播放控制时候的播放和暂停图标
    private View playView; // 播放按钮
    private HeadBar headBar;
    private int playState = 0; // 0=刚初始化状态 1=准备完成状态 2=播放状态 3=播放完成状态 4=暂停状态 5=播放出错时的状态
    private ImageView coverView;
    private TextView progressText;
    private SeekBar seekBar;
    /**
     * Created lazily on the first onLayoutChange. Runnables and layout methods that read it assume
     * a layout pass has already happened.
     */
    private LayoutState layoutState;
    private View zoomView; // 全屏/缩小
    private View rootLayout;
    private MaterialProgressView loadingView;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set to true only in startPlayback when the cached file is chosen. While it is true, the
     * stall spinner and the buffering toast are skipped, because buffering does not apply to a
     * local file.
     */
    private boolean playingLocally; // 是否正在播放本地文件
    /**
     * Filled by the video-size listener. While either value is 0, updateTextureSize leaves the
     * texture size alone.
     */
    private int videoWidth, videoHeight;
    private boolean autoPlay = true; // 自动播放（第一次进入界面自动开始播放）
    private int lastProgress = 0; // 上次播放进度 单位秒
    private int playPosition; // 当前播放进度 毫秒
    private int readCount = 0;// 自然段日志累加
    /**
     * Milliseconds played since the last counted pass. progressTicker resets it to 0 each time it
     * adds one to readCount.
     */
    private int segmentProgress=0;
    private int watchTime = 0; // 观看时长 毫秒
    int progressInterval = 100; // 时间进度更新间隔 毫秒
    /**
     * Each run adds one interval to watchTime and segmentProgress, and counts a pass once
     * segmentProgress enters the 100 ms window that starts at 90% of the duration. Example: with a
     * duration of 60000 ms the window is 54000 to 54100, so the tick that reaches 54000 raises
     * readCount and restarts the count.
     */
    private Runnable progressTicker = new Runnable() { // 定期记录时间进度
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                watchTime += progressInterval;
                segmentProgress +=progressInterval;
                int duration = mediaPlayer.getDuration();
                // The upper bound keeps the count from firing on every tick past 90%. Because
                // segmentProgress grows in steps of progressInterval, it lands in this window
                // exactly once per pass.
                if (segmentProgress >= duration * 0.9 && segmentProgress < duration * 0.9 + progressInterval){
                    readCount++;
                    segmentProgress = 0;
                }
            }
        }
    };

    /**
     * Opens the player without auto-play. Since the extra is always written here, the true default
     * read in initViews never applies to this path.
     */
    public static void start(BaseActivity ctx, VideoFile video) {
        startAtProgress(ctx, video, false, 0);
    }

    public static void startWithAutoPlay(BaseActivity ctx, VideoFile video, boolean autoPlay) {
        startAtProgress(ctx, video, autoPlay, 0);
    }

    /**
     * lastProgress is in seconds. onVideoLoaded multiplies it by 1000 into playPosition, so 75
     * resumes at 75000 ms.
     */
    public static void startAtProgress(BaseActivity ctx, VideoFile video, boolean autoPlay, int lastProgress) {
        Intent intent = new Intent(ctx, PlayVideoActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("isAutoPlay", autoPlay);
        intent.putExtra("lastProgress", lastProgress);
        ctx.jumpToActivity(intent);
    }

    private InstructionalVideo instructionalVideo;
    private View commentView;// 输入回复
    private EditText inputView;
    private TextView nameView;
    private TextView userView;
    private TextView countView;
    private TextView praiseView;
    private TextView downloadView;
    private TextView commentCountView;
    private TextView favoriteView;

    /**
     * Handed to setResult in initViews, and extras put on it later, such as "collect" from the
     * favorite callbacks, travel back to the caller with it.
     */
    private Intent resultIntent = new Intent();

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createCommentListProxy();
    }

    @Override
    protected boolean showStatusBar() {
        return false;
    }

    /**
     * Repeats every 100 ms only while the player is playing. If playback stops, the chain ends by
     * itself, and startPlayback restarts it after first removing any pending copy, so two chains
     * never run at once.
     */
    private Runnable progressUpdater = new Runnable() {
        int lastPosition;
        int grayColor = Color.parseColor("#666666");

        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Forces state 2 on each tick, so a player found running is always treated as
                // playing.
                playState = 2;
                int duration = mediaPlayer.getDuration();
                seekBar.setMax(duration);
                // Clamped so that a position past the reported duration never pushes the seek bar
                // beyond its max.
                playPosition = Math.min(duration, mediaPlayer.getCurrentPosition());
                seekBar.setProgress(playPosition);
                if (!playingLocally) {
                    // Shows the spinner for a stream only when the position has not moved since
                    // the previous tick and is past the buffered mark, meaning playback is stalled
                    // waiting for data.
                    loadingView.setVisibility(playPosition == lastPosition && playPosition > seekBar.getSecondaryProgress() ? View.VISIBLE
                            : View.INVISIBLE);
                }
                lastPosition = playPosition;
                SpannableString text = new SpannableString(DateUtil.formatMinuteSecond(playPosition) + "/"
                        + DateUtil.formatMinuteSecond(seekBar.getMax()));
                // Grays the text from index 6 on. With a five-character position such as 01:05,
                // index 6 is the first character after the slash, so only the total duration is
                // gray.
                text.setSpan(new ForegroundColorSpan(grayColor), 6, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                progressText.setText(text);
                LogManager.warn("time progress=" + DateUtil.formatMinuteSecond(playPosition) + " ms");
                handler.postDelayed(progressUpdater, 100);
                // progressTicker is posted once per progressUpdater run rather than rescheduling
                // itself, so it runs at the same 100 ms pace and stops with it.
                handler.postDelayed(progressTicker, progressInterval); // 定期记录时间进度
            }
        }
    };
    /**
     * Posted 5 s after a control interaction by scheduleHideControls. A selected controlView marks
     * the paused state, and in that state the controls stay on screen.
     */
    private Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            if (!controlView.isSelected()) {
                controlLayout.setVisibility(View.INVISIBLE);
                // headBar的隐藏 播放界面横屏与竖屏 不一样
                if (!layoutState.landscape) {
                    headBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    /**
     * Posted with a 5 s delay after a pause, completion or error. startPlayback cancels it before
     * acquiring the lock again, so a quick resume keeps the screen awake without a gap.
     */
    private Runnable releaseWakeLock = new Runnable() {
        @Override
        public void run() {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    };

    /**
     * Guards finishPlayback, which both onBackPressed and onDestroy call, so the reading log and
     * the local entry are written once per screen.
     */
    boolean logSaved = false;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initViews() {
        super.initViews();
        headBar = (HeadBar) findViewById(R.id.headBar);
        // The VideoFile extra is read first because the cover image and the cached-file check
        // below need it before any network data arrives.
        video = (VideoFile) getIntent().getSerializableExtra("video");
        autoPlay = getIntent().getBooleanExtra("isAutoPlay", true);
        lastProgress = getIntent().getIntExtra("lastProgress", 0);
        coverView = (ImageView) findViewById(R.id.coverView);
        if (video != null) {
            if (video.IsAudio) {
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageLoader.getInstance().displayImage(video.VideoImg, coverView);
            DownloadState videoState = VideoDownloadManager.getDownloadState(mContext, video.Id, video.Url);
            // cachedFile stays null unless the download has finished. It can still point to a
            // missing file, so users of it also check exists().
            if (videoState == DownloadState.END)
                cachedFile = VideoDownloadManager.getVideoFile(video.Id);
        }

        headBar.applyColors(0, Color.WHITE, Color.WHITE, Color.WHITE, false);
        headBar.setViewTextColorList(4, getResources().getColorStateList(R.color.theme_select_color_white_yellow));
        headBar.setRightIcon(R.drawable.ic_shoucang_orange_selector);
        headBar.setViewDrawablePadding(4, (int) (App.getInstance().getScreenDensity() * 5));
        headBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPlayback();
            }
        });
        playView = findViewById(R.id.playView);
        loadingView = (MaterialProgressView) findViewById(R.id.loadingView);
        progressText = (TextView) findViewById(R.id.progressView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        controlView = findViewById(R.id.controlView);
        zoomView = findViewById(R.id.zoomView);
        commentView = findViewById(R.id.commentView);
        videoLayout = findViewById(R.id.videoLayout);
        // On KitKat and later, the top padding equal to the status bar height keeps the video
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            videoLayout.setPadding(0, App.getInstance().getStatusBarHeight(), 0, 0);
        rootLayout = findViewById(R.id.rootLayout);
        controlLayout = findViewById(R.id.controlLayout);
        inputView = (EditText) findViewById(R.id.inputView);
        coverView = (ImageView) findViewById(R.id.coverView);
        textureView = (TextureView) findViewById(R.id.surfaceView);
        textureView.setSurfaceTextureListener(this);
        mediaPlayer = new MediaPlayer();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Dims the screen but keeps it on during playback. It is acquired in startPlayback and
        // released through releaseWakeLock.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My\u00a0Lock");
        // Not reference counted, so a single release drops the lock however many times
        // startPlayback acquired it.
        wakeLock.setReferenceCounted(false);
        playView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        textureView.setOnClickListener(this);
        controlView.setOnClickListener(this);
        zoomView.setOnClickListener(this);
        // favoriteView is only assigned in the list header's initListViewBeforeSetAdapter, so that
        // header must already be inflated when this line runs.
        favoriteView.setOnClickListener(this);// 收藏
        // The info request and the comment refresh run in parallel. Playback waits for the info
        // response and for the surface, whichever comes last.
        loadVideoInfo();
        startRefreshing();
        rootLayout.addOnLayoutChangeListener(this);
        // The result is set up front, so a plain back press still returns RESULT_OK along with
        // whatever extras the favorite callbacks have put on resultIntent.
        setResult(RESULT_OK, resultIntent);

        inputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only warns once the text reaches 400 characters; it does not trim the text.
                if (s.length() >= 400) {
                    ToastUtil.show("您输入的字符已达到400上限");
                }
            }
        });
    }

    //删除
    private void deleteComment(final VideoComment item) {
        // Starts from the session parameters and adds the comment id. On success the item is
        // removed from the list and the comment count is lowered, with no reload from the server.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("IdArg", item.Id);
        HttpUtil.request(mContext, "mVideo/DelVideoCommentById", params,
                new HttpResultHandler() {
                    @Override
                    protected void handStart() {
                        showMyDialog(true);
                    }

                    @Override
                    protected void handFinish() {
                        closeMyDialog();
                    }

                    @Override
                    public void onError(ErrorInfo error, String errorMsg) {
                        super.onError(error, errorMsg);
                        ToastUtil.show("删除评论失败");
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Removes the same object the row was bound to, so the list must still
                        // hold that instance for the row to disappear.
                        getList().remove(item);
                        instructionalVideo.ReplysCount--;
                        commentCountView.setText("评论 " + instructionalVideo.ReplysCount);
                        notifyDataSetChanged();
                        ToastUtil.show("评论已删除");
                    }
                });
    }

    /**
     * Posts a reply for this video. The server's response body is used as the new comment's id.
     */
    private void sendComment(final String content) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("VideoId", video.Id);
        params.put("Content", content);
        HttpUtil.request(mContext, "mVideo/CreateReply", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog(true);
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                ToastUtil.show("评论失败");
            }

            @Override
            public void onSuccess(String data) {
                // Builds the comment locally from the logged-in user's profile and the server
                // clock. It is inserted at index 0, so it appears at the top without a refresh.
                VideoComment comment = new VideoComment();
                comment.Id = data;
                comment.Content = content;
                comment.CreateTime = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
                comment.ReplysPositionname = App.getInstance().getLoginInfo().UserPosition;
                comment.ReplysTenantName = App.getInstance().getLoginInfo().TenantName;
                comment.ReplysUserUrl = App.getInstance().getLoginInfo().HeadIco;
                comment.UserId = App.getInstance().getLoginInfo().Id;
                comment.UserName = App.getInstance().getLoginInfo().UserName;
                instructionalVideo.ReplysCount++;
                commentCountView.setText("评论 " + instructionalVideo.ReplysCount);
                getList().add(0, comment);
                // Clears the input only after the server accepts the comment, so the text survives
                // a failed send.
                inputView.setText("");
                notifyDataSetChanged();
            }
        });
    }

    /*特殊Head view 请求数据绑定*/
    protected ListPage<VideoComment> createCommentListProxy() {
        return new ListPage(this) {
            @Override
            protected void initListViewBeforeSetAdapter(ListViewEx listView) {
                super.initListViewBeforeSetAdapter(listView);
                // 在setAdapter前添加HeaderView或FooterView
                View headView = LayoutInflater.from(PlayVideoActivity.this.mContext).inflate(R.layout.foundation_view_instructional_video_head_layout_v2, null);
                listView.addHeaderView(headView);
                nameView = (TextView) headView.findViewById(R.id.nameView);
                userView = (TextView) headView.findViewById(R.id.userView);
                countView = (TextView) headView.findViewById(R.id.countView);
                praiseView = (TextView) headView.findViewById(R.id.pariseView);
                downloadView = (TextView) headView.findViewById(R.id.downloadView);
                commentCountView = (TextView) headView.findViewById(R.id.commentCountView);
                favoriteView = (TextView) headView.findViewById(R.id.tv_favorite);//收藏
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected PageRequest2<VideoComment> initRefreshRequest() {
                return new ListRequest<VideoComment>(this, "mVideo/GetReplyPageListByVideoId", VideoComment.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // Adds the video id to the standard paging parameters that the superclass
                        // puts into the map.
                        params.put("IdArg", video.Id);
                    }
                };
            }

            public RefreshListConfig createRefreshListConfig() {
                // RefreshMode.BOTTOM with the given layout, refresh and empty view ids. The layout
                // named here is the screen's content layout that initViews searches.
                return new RefreshListConfig(RefreshMode.BOTTOM, null, VideoComment.class,
                        R.layout.foundation_activity_instructional_video_info_layout, R.id.refreshLayout, R.id.emptyView);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object itemData, int position) {
                bindComment(holder, (VideoComment) itemData, position);
            }

            protected void bindComment(ViewHolder holder, final VideoComment item, int position) {

                holder.setText2(R.id.nameView, item.UserName);
                holder.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(item.CreateTime));
                UserHeadView headView = holder.findView(R.id.headView);
                headView.setUserInfo(item.UserId, item.ReplysUserUrl, item.UserName);
                holder.setText2(R.id.positionView, item.ReplysPositionname);
                holder.setText2(R.id.storeView, item.ReplysTenantName);
                holder.setText2(R.id.contentView, item.Content);
                View deleteView = holder.findView(R.id.deleteView);
                // The delete button appears only on the logged-in user's own comments. Rows are
                // recycled, so the else branch must hide it again.
                if (TextUtils.equals(item.UserId, App.getInstance().getLoginInfo().Id)) {
                    deleteView.setVisibility(View.VISIBLE);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for confirmation first. deleteComment runs only on the positive
                            // button.
                            DialogBuilderFactory.createBuilder(PlayVideoActivity.this.mContext)
                                    .setMessage("您确定要删除此条评论吗？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteComment(item);
                                        }
                                    }).setNegativeButton("取消", null).show();
                        }
                    });
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }

            @Override
            protected ViewTypeProvider<VideoComment> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<VideoComment>(
                        R.layout.foundation_item_instructional_video_comment_layout);
            }
        };
    }


    /**
     * Marks the video as favorite on the server, then updates the model, the header bar's right
     * text and selection, and the header label and count together so they stay in step.
     */
    private void addFavorite() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("VideoId", video.Id);
        HttpUtil.request(mContext, "mVideo/FavVideo", params,
                new HttpResultHandler() {
                    @Override
                    protected void handStart() {
                        showMyDialog(true);
                    }

                    @Override
                    protected void handFinish() {
                        closeMyDialog();
                    }

                    @Override
                    public void onError(ErrorInfo error, String errorMsg) {
                        super.onError(error, errorMsg);
                        ToastUtil.show("收藏失败");
                    }

                    @Override
                    public void onSuccess(String result) {
                        instructionalVideo.IsFavorite = 1;
                        headBar.setRightText("已收藏");
                        headBar.getViewAt(4).setSelected(true);
                        // Reports to the caller through the result intent that the favorite state
                        // was touched.
                        resultIntent.putExtra("collect", true);
                        DrawableUtil.setTopDrawable(mContext, R.mipmap.ic_mark_blue, favoriteView);
                        // FavoriteCount follows each add and remove, so the label shows the
                        // current count.
                        instructionalVideo.FavoriteCount++;
                        favoriteView.setText("已收藏 " + instructionalVideo.FavoriteCount);
                    }
                });
    }

    /**
     * Mirrors addFavorite. It clears the flag, restores the plain icon, lowers the count and
     * relabels the button.
     */
    private void removeFavorite() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("IdArg", video.Id);
        HttpUtil.request(mContext, "mVideo/DelVideoFavByVideoId", params,
                new HttpResultHandler() {
                    @Override
                    protected void handStart() {
                        showMyDialog(true);
                    }

                    @Override
                    protected void handFinish() {
                        closeMyDialog();
                    }

                    @Override
                    public void onError(ErrorInfo error, String errorMsg) {
                        super.onError(error, errorMsg);
                        ToastUtil.show("取消收藏失败");
                    }

                    @Override
                    public void onSuccess(String result) {
                        instructionalVideo.IsFavorite = 0;
                        headBar.setRightText("收藏");
                        headBar.getViewAt(4).setSelected(false);
                        resultIntent.putExtra("collect", true);
                        DrawableUtil.setTopDrawable(mContext, R.mipmap.ic_mark, favoriteView);
                        instructionalVideo.FavoriteCount--;
                        favoriteView.setText("收藏 " + instructionalVideo.FavoriteCount);
                    }
                });
    }

    /**
     * Fetches the full video record by id. On success it binds the header and, if auto-play is on,
     * picks a start position and starts playback.
     */
    private void loadVideoInfo() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("IdArg", video.Id);
        HttpUtil.request(mContext, "mVideo/GetUserVideoById", params, new ObjectResponseHandler(InstructionalVideo.class, false, true) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(Object data) {
                onVideoLoaded((InstructionalVideo) data);
            }

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
                // Failure is tolerated only when a downloaded file is on disk. instructionalVideo
                // then stays null, so only paths that check it or use the cached file can run, and
                // startPlayback reads the local path without touching instructionalVideo.Url.
                if (cachedFile != null && cachedFile.exists()) {
                    ToastUtil.show("获取视频信息失败 可继续离线观看");
                } else {
                    ToastUtil.show("获取视频信息失败");
                    destroyCurrentActivity();
                }
            }

            public void onVideoLoaded(InstructionalVideo video) {
                instructionalVideo = video;
                bindVideoInfo();
                if (autoPlay) {
                    // An explicit start position from the intent wins. The local play-log table,
                    // looked up by URL, is consulted only when none was given.
                    if (lastProgress == 0 && instructionalVideo != null) {
                        VideoPlayLogEntry findEntity = VideoPlayLogDBHelper.getInstance().findByUrl(instructionalVideo.Url);
                        if (findEntity != null)
                            lastProgress = findEntity.LastProgress;
                        LogManager.warn("DB=查询得 LastProgress=" + lastProgress);
                    }
                    if (lastProgress != 0) {// 继续播放
                        // Stored in playPosition, in milliseconds, because the branch for prepared
                        // states seeks there right before start. The seekTo here has that effect
                        // only if the player is already prepared.
                        playPosition = lastProgress * 1000;
                        LogManager.warn("继续播放lastProgress=" + playPosition);
                        if (seekBar != null)
                            seekBar.setProgress(playPosition);
                        if (mediaPlayer != null)
                            mediaPlayer.seekTo(playPosition);
                    }
                    // It does nothing if the surface is not ready yet. onSurfaceTextureAvailable
                    // retries it while playState is still 0.
                    startPlayback();
                }
            }
        });
    }

    /**
     * 绑定视频信息
     */
    private void bindVideoInfo() {
        // Fills the header from instructionalVideo. Callers must have set it first, and the header
        // views must already be inflated.
        nameView.setText(instructionalVideo.Name);
        userView.setText(instructionalVideo.CreatorName + " " + DateUtil.convertDateFormat(instructionalVideo.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
        countView.setText(instructionalVideo.PlayCount + "");
        praiseView.setText((instructionalVideo.IsPraises == 1 ? "已赞 " : "点赞 ") + instructionalVideo.PraisesCount);
        praiseView.setSelected(instructionalVideo.IsPraises == 1);
        int praisedResId = instructionalVideo.IsPraises == 1 ? R.mipmap.ic_liked : R.mipmap.ic_like;
        DrawableUtil.setTopDrawable(mContext, praisedResId, praiseView);
        commentCountView.setText("评论 " + instructionalVideo.ReplysCount);
        if (instructionalVideo.IsAudio)
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(instructionalVideo.VideoImg, coverView);
        downloadView.setOnClickListener(this);

        headBar.setRightVisible(false);
        headBar.setRightText(instructionalVideo.IsFavorite == 1 ? "已收藏" : "收藏");
        if (favoriteView != null) {
            int markResId = instructionalVideo.IsFavorite == 1 ? R.mipmap.ic_mark_blue : R.mipmap.ic_mark;
            DrawableUtil.setTopDrawable(mContext, markResId, favoriteView);
            favoriteView.setText((instructionalVideo.IsFavorite == 1 ? "已收藏 " : "收藏 ") + instructionalVideo.FavoriteCount);
        }
        headBar.getViewAt(4).setSelected(instructionalVideo.IsFavorite == 1);
        headBar.setRightListener(new View.OnClickListener() {//收藏事件响应
            @Override
            public void onClick(View v) {
                boolean collected = instructionalVideo.IsFavorite == 1;
                if (collected)
                    removeFavorite();
                else
                    addFavorite();
            }
        });
        downloadView.setVisibility(View.VISIBLE);
        // IsUpload equal to 0 means downloads are allowed. Any other value disables the button and
        // labels it as not downloadable.
        downloadView.setEnabled(instructionalVideo.IsUpload == 0);
        downloadView.setText(instructionalVideo.IsUpload == 0 ? "下载" : "不可下载");
        downloadView.setOnClickListener(this);
        if (instructionalVideo.IsUpload == 0) {
            DrawableUtil.setTopDrawable(mContext, R.mipmap.ic_download_gray, downloadView);
            DownloadState videoState = VideoDownloadManager.getDownloadState(mContext, video.Id, instructionalVideo.Url);
            // "Downloaded" is shown only when the manager reports END and the cached file still
            // exists. Otherwise the label falls through to the other states.
            if (videoState == DownloadState.END && cachedFile != null && cachedFile.exists()) {//已下载
                downloadView.setText("已下载");
                DrawableUtil.setTopDrawable(mContext, R.mipmap.ic_download_bule, downloadView);
            } else if (videoState == DownloadState.RUN) {//正在下载
                downloadView.setText("正在下载");
                // For a download still running, this calls download again with the activity as the
                // DownloadListener, whose onProgress and onStateChanged below update this label.
                VideoDownloadManager.download(mContext, instructionalVideo.getVideoFile(), PlayVideoActivity.this, false);
            } else if (videoState == DownloadState.PAUSE) {
                downloadView.setText("已暂停");
            } else {
                downloadView.setText("下载");
            }
        }
        praiseView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);//收藏
    }

    /**
     * Likes only once. A video already liked returns with a toast before any request is made, and
     * failure keeps the unliked state.
     */
    private void praise() {//点赞
        if (instructionalVideo.IsPraises == 1) {
            ToastUtil.show("您已点过赞了");
            return;
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("IdArg", video.Id);
        HttpUtil.request(mContext, "mVideo/CreatePraises", params,
                new HttpResultHandler() {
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
                        praiseView.setText("已赞 " + instructionalVideo.PraisesCount);
                        int praisedResId = instructionalVideo.IsPraises == 1 ? R.mipmap.ic_liked : R.mipmap.ic_like;
                        DrawableUtil.setTopDrawable(mContext, praisedResId, praiseView);
                    }
                });
    }

    private void onPlaybackResumed() {

    }

    /**
     * Restarts the 5 s hide timer by cancelling any pending one, so frequent taps keep the
     * controls up. While paused, no timer is set.
     */
    private void scheduleHideControls() {
        if (!controlView.isSelected()) {
            removeCallbacks(hideControls);
            post(hideControls, 5000);
        }
    }

    /**
     * Acts only in state 2 with a running player. Pausing in any other state is a no-op, and state
     * 4 is what lets startPlayback resume later.
     */
    private void pausePlayback() {
        if (playState == 2 && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = 4;
            post(releaseWakeLock, 5000);
        }
    }

    /**
     * Stops, resets and releases the player and then nulls it, so every method that checks
     * mediaPlayer for null sees that it is gone. The wake lock is released through the runnable.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            post(releaseWakeLock);
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen by reusing the zoom click path. Only in
        // normal layout does it save the log and leave.
        if (zoomView.isSelected()) {//全屏是否被选中状态
            onClick(zoomView);
        } else {
            finishPlayback();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before finishPlayback, which reads playPosition and video from
        // fields and does not touch the player.
        releasePlayer();
        finishPlayback();
        super.onDestroy();
    }

    //TextureView布局控制，横竖屏控制
    private class LayoutState {
        boolean landscape;
        int screenWidth, screenHeight;
        int layoutWidth, layoutHeight;
        int landscapeWidth, landscapeHeight;

        public void update(boolean isLandscape, int width, int height) {
            landscape = isLandscape;
            screenWidth = width;
            screenHeight = height;
            layoutWidth = width;
            // A 16:9 box as wide as the root. Example: width 1080 gives 1080 * 9 / 16 = 607.5,
            // truncated to 607.
            layoutHeight = (int) (width * 9.0f / 16);
            landscapeWidth = width;
            landscapeHeight = height;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        if (layoutState == null)
            layoutState = new LayoutState();
        // The landscape flag is true when the root width equals App's screen width. Each flag read
        // below follows this test.
        boolean landscape = width == App.getInstance().getScreenWidth();
        // Recomputes only when the flag or size changes, so layout passes that do not change size
        // do not reset the layout params.
        if (layoutState.landscape != landscape || layoutState.screenWidth != width || layoutState.screenHeight != height) {
            layoutState.update(landscape, width, height);
            updateVideoLayout();
            updateTextureSize();
        }
    }

    private void updateVideoLayout() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // When the landscape flag is set, the video area takes the 16:9 height; otherwise it fills
        // the root height. The cast assumes the videoLayout's parent is a LinearLayout.
        params.height = layoutState.landscape ? layoutState.layoutHeight : layoutState.landscapeHeight;
        videoLayout.setLayoutParams(params);
    }

    private void updateTextureSize() {
        if (videoWidth > 0 && videoHeight > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
            // Compares aspect ratios by cross-multiplying, so no division by zero or float is
            // needed. True means the video is relatively wider than the box, so its width is
            // fitted.
            boolean widthParallel = videoWidth * videoLayout.getHeight() > videoHeight * videoLayout.getWidth();
            if (widthParallel) {
                params.width = layoutState.landscape ? layoutState.layoutWidth : layoutState.landscapeWidth;
                // Example: a 1280x720 video in a 1080x607 box gives 1280*607 = 776960 against
                // 720*1080 = 777600, so the else branch fits the height to 607 and the width to
                // 1280*607/720 = 1079.
                params.height = videoHeight * params.width / videoWidth;
            } else {
                params.height = layoutState.landscape ? layoutState.layoutHeight : layoutState.landscapeHeight;
                params.width = videoWidth * params.height / videoHeight;
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textureView.setLayoutParams(params);
        }
    }

    /**
     * Queues the server reading log and saves a local play-log entry, which later supplies
     * lastProgress in onVideoLoaded. It then always closes the screen, whether or not a log was
     * written.
     */
    private void finishPlayback() {
        if (!logSaved) { //提交自然段日志
            Map<String, String> params = new HashMap<>();
            params.put("sourceId", video.Id);
            params.put("sourceType", "1");
            params.put("readingCount", "" + readCount);
            // Sends whole seconds of watch time. For example, 12345 ms becomes 12.
            params.put("readingTime", "" + Integer.parseInt("" + watchTime / 1000));
            params.put("lastProgress", "" + playPosition / 1000);// 单位 秒
            params.put("lastLogonDevice", "Android");
            params.put("lastTime", DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd HH:mm:ss"));
            BackgroundTaskManager.addTask(new ReadingLogTask("mVideo/SetReadingLog", params));
            logSaved = true;
            // 将本地日志保存起来
            VideoPlayLogEntry videoPlayLog = new VideoPlayLogEntry();
            // The local entry is keyed by URL in mId, and onVideoLoaded later looks the last
            // position up by URL.
            videoPlayLog.mId = video.Url;
            videoPlayLog.userId = App.getInstance().getLoginInfo().Id;
            videoPlayLog.LogCreateTime = TimeManager.getInstance().getBestTime();
            videoPlayLog.Id = video.Id;
            videoPlayLog.Name = video.Name;
            videoPlayLog.Img = video.VideoImg;
            videoPlayLog.Url = video.Url;
            videoPlayLog.Size = video.Size;
            videoPlayLog.LastProgress = playPosition / 1000;
            videoPlayLog.LastTime = DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd HH:mm:ss");
            videoPlayLog.LastLogonDevice = "Android";
            VideoPlayLogDBHelper.getInstance().save(videoPlayLog);
        }
        destroyCurrentActivity();
    }

    @Override
    public void onClick(View v) {
        LogManager.warn("点击");
        if (v == commentView) {
            String content = inputView.getText().toString().trim();
            if (!TextUtils.isEmpty(content))
                sendComment(content);
            else
                ToastUtil.show("请输入回复内容");
        } else if (v == textureView) {
            // Tapping the video shows the controls only during playback. Taps while paused or
            // stopped are ignored.
            if (!mediaPlayer.isPlaying())
                return;
            headBar.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            scheduleHideControls();
        } else if (v == playView) {
            // Asks before streaming on a mobile network. There is no prompt with no network at
            // all, on Wi-Fi, or when the downloaded file will be played.
            if ((cachedFile == null || !cachedFile.exists()) && SystemUtil.isNetworkAvailable(mContext) && !SystemUtil.isWifiConnected(mContext))
                DialogBuilderFactory.createBuilder(mContext).setMessage("当前不是wifi网络,是否继续播放？")
                        .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startPlayback();
                                scheduleHideControls();
                            }
                        }).setNegativeButton("取消", null).show();
            else {
                startPlayback();
                scheduleHideControls();
            }
        } else if (v == controlView) {
            // controlView's selected state means paused. It is flipped only after the pause or
            // start call, and hideControls reads it.
            if (controlView.isSelected()) {
                startPlayback();
                controlView.setSelected(false);
            } else {
                pausePlayback();
                controlView.setSelected(true);
            }
            scheduleHideControls();
        } else if (v == zoomView) {
            // Only the requested orientation changes here. The layout change that follows reaches
            // onLayoutChange, which resizes the video area and texture.
            if (zoomView.isSelected())
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            zoomView.setSelected(!zoomView.isSelected());
            scheduleHideControls();
        } else if (v == praiseView) {
            praise();
        } else if (v == favoriteView) {//收藏
            LogManager.warn("点击收藏");
            // Guards the period before the video info has loaded, since the favorite flag lives on
            // instructionalVideo.
            if (instructionalVideo == null)
                return;
            boolean collected = instructionalVideo.IsFavorite == 1;
            if (collected)
                removeFavorite();
            else
                addFavorite();
        } else if (v == downloadView) {//下载
            // Captured as final so the Wi-Fi confirmation dialog can report the state seen at
            // click time.
            final DownloadState videoState = VideoDownloadManager.getDownloadState(mContext, video.Id, instructionalVideo.Url);
            if (videoState == DownloadState.END) {//已下载
                ToastUtil.show("视频已下载");
            } else if (videoState == DownloadState.RUN) {//正在下载
                ToastUtil.show("视频正在下载");
            } else {
                if (SystemUtil.isWifiConnected(mContext)) {
                    // PAUSE, ERROR and any other state differ only in the toast text. All three
                    // call the same download call.
                    if (videoState == DownloadState.PAUSE) {
                        ToastUtil.show("视频已恢复下载");
                    } else if (videoState == DownloadState.ERROR) {
                        ToastUtil.show("视频重新下载");
                    } else {
                        ToastUtil.show("视频开始下载");
                    }
                    VideoDownloadManager.download(mContext, instructionalVideo.getVideoFile(), PlayVideoActivity.this, false);
                } else {
                    DialogBuilderFactory.createBuilder(mContext).setMessage("当前不是wifi网络,是否继续下载？")
                            .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (videoState == DownloadState.PAUSE) {
                                        ToastUtil.show("视频已恢复下载");
                                    } else if (videoState == DownloadState.ERROR) {
                                        ToastUtil.show("视频重新下载");
                                    } else {
                                        ToastUtil.show("视频开始下载");
                                    }
                                    VideoDownloadManager.download(mContext, instructionalVideo.getVideoFile(), PlayVideoActivity.this, false);
                                }
                            }).setNegativeButton("取消", null).show();
                }
            }
        }
    }

    @Override
    public void onProgress(long done, long total) {//下载进度回调
        // Any progress event sets the running label. The byte counts are not shown.
        downloadView.setText("正在下载");
    }

    @Override
    public void onStateChanged(DownloadState state, File data) {//下载状态回调
        // Any state other than END, RUN or PAUSE resets the button to the plain download label and
        // icon.
        if (state == DownloadState.END) {
            downloadView.setText("已下载");
            DrawableUtil.setTopDrawable(mContext, R.mipmap.ic_download_bule, downloadView);
        } else if (state == DownloadState.RUN) {
            downloadView.setText("正在下载");
        } else if (state == DownloadState.PAUSE) {
            downloadView.setText("已暂停");
        } else {
            downloadView.setText("下载");
            DrawableUtil.setTopDrawable(mContext, R.mipmap.ic_download_gray, downloadView);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Playback can begin only after this point. If the info response came first and auto-play
        // is on, this starts it, and the playState check keeps a second preparation from starting.
        this.surface = new Surface(surface);
        if (autoPlay && instructionalVideo != null && playState == 0)
            startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPause() {
        // Only an actively playing video is paused. Marking controlView as selected keeps the
        // controls visible and makes the next control tap resume playback.
        if (playState == 2) {
            headBar.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            controlView.setSelected(true);
            pausePlayback();
        }
        super.onPause();
    }

    private Runnable bufferingTip = new Runnable() {
        @Override
        public void run() {
            ToastUtil.show("正在缓冲 请稍候");

        }
    };

    /**
     * Reacts only to user drags after the player is prepared, meaning states 0 and 1 are skipped,
     * so programmatic setProgress calls from progressUpdater do not trigger seeks.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mediaPlayer != null && playState != 0 && playState != 1) {
            mediaPlayer.seekTo(progress);
            playPosition = progress;
            // For streams, jumping past the buffered mark schedules a toast after 200 ms. Any
            // earlier pending toast is removed first, so a long drag shows one toast.
            if (!playingLocally && progress > seekBar.getSecondaryProgress()) {
                seekBar.removeCallbacks(bufferingTip);
                seekBar.postDelayed(bufferingTip, 200);
            }
            // Dragging also resumes a paused player, so the control no longer shows paused.
            startPlayback();
            // Only when startPlayback actually reached state 2 is the control switched out of its
            // paused look. If the player is still preparing, it stays as it was.
            if (playState == 2)
                controlView.setSelected(false);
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
     * Needs a surface and a player that is not playing. States 0 and 5 get a fresh data source and
     * an async prepare, and states 1, 3 and 4 seek to playPosition and start.
     */
    protected void startPlayback() {
        if (surface != null && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            if (playState == 0 || playState == 5) {
                try {
                    // Resetting first lets a retry from the error state (5) set a new data source
                    // on the same player.
                    mediaPlayer.reset();
                    if (cachedFile != null && cachedFile.exists()) {
                        playingLocally = true;
                        mediaPlayer.setDataSource(cachedFile.getPath());
                    } else
                        mediaPlayer.setDataSource(instructionalVideo.Url);
                } catch (Exception ex) {
                    // If setDataSource fails, the state goes to 5 and the method returns before
                    // prepareAsync, so the next call will try the full setup again.
                    playState = 5;
                    ToastUtil.show("视频加载失败");
                    ex.printStackTrace();
                    return;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // After completion, the state is 3 and playPosition returns to 0, so the
                        // next start in the resume branch seeks back to the beginning.
                        playState = 3;
                        playView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                        seekBar.setProgress(0);
                        playPosition = 0;
                        headBar.setVisibility(View.VISIBLE);
                        controlLayout.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(progressUpdater);
                        post(releaseWakeLock, 5000);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        playState = 5;
                        String text = SystemUtil.isNetworkAvailable(mContext) ? "视频播放失败" : "视频播放失败 请检查网络设置";
                        ToastUtil.show(text);
                        playView.setVisibility(View.VISIBLE);
                        headBar.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(progressUpdater);
                        post(releaseWakeLock, 5000);
                        // Returning true keeps MediaPlayer from also calling the completion
                        // listener after this one.
                        return true;
                    }
                });
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Converts the buffered percentage to the seek bar's millisecond scale.
                        // Example: 40% of a 200000 ms max gives 80000.
                        seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
                    }
                });
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        videoWidth = width;
                        videoHeight = height;
                        updateTextureSize();
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        seekBar.setMax(mediaPlayer.getDuration());
                        loadingView.setVisibility(View.INVISIBLE);
                        playView.setVisibility(View.VISIBLE);
                        // Sets state 1 before calling startPlayback again, which then takes the
                        // start branch with no second prepare.
                        playState = 1;
                        startPlayback();
                    }
                });
                loadingView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.INVISIBLE);
                mediaPlayer.prepareAsync();
            } else if (playState == 1 || playState == 3 || playState == 4) {
                if (playState == 1) {
                    onPlaybackResumed();
                }

                mediaPlayer.seekTo(playPosition);
                // For audio, the cover stays visible and no surface is attached. Only video gets
                // the surface, and then the cover is hidden.
                if (instructionalVideo != null && instructionalVideo.IsAudio) {
                    coverView.setVisibility(View.VISIBLE);
                } else if (video != null && video.IsAudio) {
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
                // Removes any pending updater before posting one, so a resume never stacks a
                // second 100 ms chain.
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 100);
                // Cancels a pending delayed release before acquiring the lock, so a release
                // scheduled by an earlier pause cannot cut the new playback short.
                removeCallbacks(releaseWakeLock);
                wakeLock.acquire();
            }
        }
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }
}
