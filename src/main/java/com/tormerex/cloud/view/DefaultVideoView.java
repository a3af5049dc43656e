/*
 * Plays video through a MediaPlayerController onto a TextureView. It turns each player state into
 * the visibility of the cover, the play button, the loading spinner and the control bar. The seek
 * bar shows playback position and buffered share, and user drags seek the player. The control bar
 * hides itself 5 seconds after most interactions, unless the control button is selected, which
 * marks paused. The zoom button hands full-screen changes to listeners. The view pauses when its
 * window is hidden and can release the player when detached.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.MediaPlayerController.PlayState;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 默认视频播放器
 *
 */
public class DefaultVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayerController.PlaybackListener {

    private View playView;
    /**
     * Its selected state means paused. While selected, the control bar is kept visible and the
     * hide timer is not scheduled.
     */
    private View controlView;
    /**
     * Its selected state means full screen. It is only changed when a zoom listener returns true.
     */
    private View zoomView;
    private SeekBar seekBar;
    private View controlLayout;
    private ImageView coverView;
    private TextureView surfaceView;
    private MaterialProgressView loadingView;
    private TextView progressView;

    private MediaPlayerController player;
    /**
     * Kept so the same texture can be reattached after the view is detached and attached again;
     * see onAttachedToWindow.
     */
    private SurfaceTexture surfaceTexture;
    private String coverUrl;
    /**
     * True for a source that is empty or does not start with "http". It turns off the buffering
     * spinner in onProgress.
     */
    private boolean localSource;
    private int videoWidth;
    private int videoHeight;
    private boolean autoPause;
    private boolean autoRelease;

    private OnZoomInListener zoomInListener;
    private OnZoomOutListener zoomOutListener;
    private OnSurfaceClickListener surfaceClickListener;
    private OnStateChangeListener stateListener;

    public DefaultVideoView(Context context) {
        super(context);
        initView();
    }

    public DefaultVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DefaultVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        autoPause = true;
        autoRelease = true;
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_layout, this);
        coverView = (ImageView) findViewById(R.id.coverView);
        playView = findViewById(R.id.playView);
        loadingView = (MaterialProgressView) findViewById(R.id.loadingView);
        progressView = (TextView) findViewById(R.id.progressView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        controlView = findViewById(R.id.controlView);
        zoomView = findViewById(R.id.zoomView);
        controlLayout = findViewById(R.id.controlLayout);
        surfaceView = (TextureView) findViewById(R.id.surfaceView);
        surfaceView.setSurfaceTextureListener(this);
        playView.setOnClickListener(this);
        controlView.setOnClickListener(this);
        zoomView.setOnClickListener(this);
        player = new MediaPlayerController(true);
        player.setListener(this);
    }

    /**
     * 调整视频大小
     */
    private void adjustVideoSize() {
        // Needs both video dimensions, which also keeps the divisions below from dividing by zero.
        if (videoWidth > 0 && videoHeight > 0) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams)surfaceView.getLayoutParams();
            // Compares aspect ratios without division. A 1920x1080 video in a 1080x1920 view gives
            // 1920*1920 > 1080*1080, so the width fills and the height is 1080*1080/1920 = 607.
            // Otherwise the height fills and the width is scaled, with integer division rounding
            // down.
            if (videoWidth * getHeight() > videoHeight * getWidth()) {
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = videoHeight * getWidth() / videoWidth;
            } else {
                layoutParams.width = videoWidth * getHeight() / videoHeight;
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        player.startMediaPlayer();
        postHideControl(5000);
    }

    @Override
    public void onProgress(int duration, int currentPosition) {
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);
        if (!localSource) {
            // The spinner shows while the playback position is ahead of the buffered secondary
            // progress. Local sources skip this check.
            loadingView.setVisibility(currentPosition > seekBar.getSecondaryProgress() ? View.VISIBLE : View.INVISIBLE);
        }
        SpannableString sp = new SpannableString(DateUtil.formatMinuteSecond(currentPosition) + "/" + DateUtil.formatMinuteSecond(seekBar.getMax()));
        // The grey span starts at the fixed index 6 of the combined text, so which part turns grey
        // depends on the length of the formatted current position.
        sp.setSpan(new ForegroundColorSpan(0xff666666), 6, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressView.setText(sp);
    }

    private Runnable hideControlTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing while paused, so the controls stay up until playback resumes.
            if (!controlView.isSelected()) {
                controlLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 定时隐藏播放控制栏
     *
     * @param delayMillis
     */
    public void postHideControl(long delayMillis) {
        // The pending task is removed before reposting, so only the latest delay counts. While
        // paused nothing is scheduled.
        if (!controlView.isSelected()) {
            removeCallbacks(hideControlTask);
            postDelayed(hideControlTask, delayMillis);
        }
    }

    @Override
    public void onBufferingUpdate2(MediaPlayer mp, int percent) {
        // Changes the buffered percentage into seek bar units: with max 200000 and 25 percent, the
        // secondary progress is 50000.
        seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
    }

    @Override
    public void onVideoSizeChanged2(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        adjustVideoSize();
    }

    @Override
    public void onStateChanged(PlayState state) {
        // Each state sets every widget it cares about, so the display does not depend on the
        // previous state.
        if (state == PlayState.INIT) {
            coverView.setVisibility(View.VISIBLE);
            playView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            controlLayout.setVisibility(View.INVISIBLE);
            // The coverUrl field holds the cover URL given to setVideoSource, and it is loaded
            // into the cover image.
            ImageLoader.getInstance().displayImage(coverUrl, coverView);
            surfaceView.setOnClickListener(null);
            // Android's setOnClickListener makes the view clickable even when given null, so
            // clickable is cleared again afterwards so taps do not land on the surface.
            surfaceView.setClickable(false);
        } else if (state == PlayState.PREPARING) {
            coverView.setVisibility(View.VISIBLE);
            playView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.INVISIBLE);
            surfaceView.setOnClickListener(this);
        } else if (state == PlayState.PREPARED) {
            // Known once the player is prepared, so the seek bar range is set before the first
            // progress update.
            seekBar.setMax(player.getDuration());
            coverView.setVisibility(View.INVISIBLE);
            playView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            controlLayout.setVisibility(View.INVISIBLE);
            surfaceView.setOnClickListener(null);
            surfaceView.setClickable(false);
        } else if (state == PlayState.STARTED) {
            // Clears the paused mark, so the hide timer posted below can hide the controls.
            controlView.setSelected(false);
            coverView.setVisibility(View.GONE);
            playView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            controlLayout.setVisibility(View.INVISIBLE);
            surfaceView.setOnClickListener(this);
            surfaceView.setKeepScreenOn(true);
            postHideControl(5000);
        } else if (state == PlayState.PAUSED) {
            // Marks paused, which keeps the now visible control bar from being hidden.
            controlView.setSelected(true);
            coverView.setVisibility(View.GONE);
            playView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            surfaceView.setOnClickListener(this);
            surfaceView.setKeepScreenOn(false);
        } else if (state == PlayState.STOPED || state == PlayState.COMPLETED) {
            coverView.setVisibility(View.VISIBLE);
            playView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            controlLayout.setVisibility(View.INVISIBLE);
            surfaceView.setOnClickListener(null);
            surfaceView.setClickable(false);
            surfaceView.setKeepScreenOn(false);
            // Resets the seek bar so it does not show the last position once playback has stopped
            // or finished.
            seekBar.setProgress(0);
        } else if (state == PlayState.ERROR) {
            coverView.setVisibility(View.VISIBLE);
            playView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            controlLayout.setVisibility(View.INVISIBLE);
            surfaceView.setOnClickListener(null);
            surfaceView.setClickable(false);
            surfaceView.setKeepScreenOn(false);
            String tip;
            // Chooses the toast text by whether a network is available.
            if (SystemUtil.isNetworkAvailable(getContext())) {
                tip = "视频播放失败";
            } else {
                tip = "视频播放失败 请检查网络设置";
            }
            ToastUtil.showToast(tip);
        }
        // Called after this view's own updates, for every state, including states no branch above
        // handles.
        if (stateListener != null) {
            stateListener.onStateChanged(this, state);
        }
    }

    public void setVideoSource(String coverUrl, String videoUrl, int duration) {
        this.coverUrl = coverUrl;
        // "https" also starts with "http", so both count as remote. A path such as "/sdcard/a.mp4"
        // counts as local.
        this.localSource = TextUtils.isEmpty(videoUrl) ? true : !videoUrl.startsWith("http");
        player.setDataSource(videoUrl, duration);
    }

    /**
     * 设置全屏按钮的可见性
     * @param visible
     */
    public void setZoomVisible(boolean visible) {
        zoomView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 暂停
     */
    public void pause() {
        player.pauseMediaPlayer();
    }

    /**
     * 恢复播放
     */
    public void resume() {
        player.stopMediaPlayer();
    }

    /**
     * 触发一次full按钮的点击事件
     */
    public void triggerZoomClick() {
        // Runs onClick with the zoom view, so the listener check and the 2 second disable apply as
        // for a real tap.
        zoomView.callOnClick();
    }


    /**
     * 显示控制面板<br/>
     * <b>注意：</b>这里不会触发{@link #surfaceView}的onClick事件
     */
    public void showControl() {
        controlLayout.setVisibility(View.VISIBLE);
        postHideControl(5000);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On API 16 and above the texture is kept when destroyed (see onSurfaceTextureDestroyed)
        // and put back here, so the player keeps drawing to the same texture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (surfaceTexture != null) {
                surfaceView.setSurfaceTexture(surfaceTexture);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the surface only show the controls during playback. The surface click listener
        // is called either way.
        if (v == surfaceView) {
            // 正在播放的时候点击才有效
            if (player.isPlaying()) {
                controlLayout.setVisibility(View.VISIBLE);
                postHideControl(5000);
            }
            if (surfaceClickListener != null) {
                surfaceClickListener.onSurfaceClick();
            }
        } else if (v == playView || v == controlView) {//播放/暂停切换
            // The play button always starts playback. The control button starts it when it is
            // marked paused, and pauses it otherwise.
            if (v == playView || controlView.isSelected()) {
                player.startMediaPlayer();
                controlView.setSelected(false);
            } else {
                player.pauseMediaPlayer();
                controlView.setSelected(true);
            }
            postHideControl(5000);
        } else if (v == zoomView) {//全屏切换
            // The selected state flips only when the listener returns true. With no listener set,
            // nothing changes.
            if (zoomView.isSelected()) {
                if (zoomOutListener != null) {
                    if (zoomOutListener.onZoomOut()) {
                        zoomView.setSelected(false);
                    }
                }
            } else {
                if (zoomInListener != null) {
                    if (zoomInListener.onZoomIn()) {
                        zoomView.setSelected(true);
                    }
                }
            }
            // The zoom button is disabled for 2 seconds after every press, whatever the listener
            // returned.
            zoomView.setEnabled(false);
            zoomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoomView.setEnabled(true);
                }
            }, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide task so it does not run after detach.
        removeCallbacks(hideControlTask);
        if (autoRelease) {
            player.resetMediaPlayer();
            player.release();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputes the video size whenever the view's bounds change, because the fit depends on
        // getWidth and getHeight.
        if (changed) {
            adjustVideoSize();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // User drags are ignored before playback has started.
            if (player.getState() == PlayState.INIT || player.getState() == PlayState.PREPARED) {//还未开始播放
                return;
            }
            // Seeking past the buffered part shows a buffering toast after 200 ms. Further drags
            // restart the delay, so a long drag gives a single toast.
            if (progress > seekBar.getSecondaryProgress()) {
                seekBar.removeCallbacks(bufferingTipTask);
                seekBar.postDelayed(bufferingTipTask, 200);
            }
            player.seekTo(progress);
        }
    }

    private Runnable bufferingTipTask = new Runnable() {
        @Override
        public void run() {
            ToastUtil.showToast("正在缓冲 请稍候");
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The same texture comes back after reattach, and this check avoids making a second
        // Surface for it.
        if (surfaceTexture != surface) {
            player.setSurface(new Surface(surface));
            surfaceTexture = surface;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 只有在小于Android 4.1版本才释放
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Pauses when the window is hidden, but does not resume when it is shown again.
        if (autoPause && (visibility == GONE || visibility == INVISIBLE)) {
            player.pauseMediaPlayer();
        }
    }

    /**
     * 设置父视图消失时是否自动暂停播放<br/>
     * 默认为<b>true</b>
     * @param autoPause
     */
    public void setAutoPause(boolean autoPause) {
        this.autoPause = autoPause;
    }

    /**
     * 设置父视图消失时是否自动释放内部资源<br/>
     * 默认为<b>true</b>
     * @param autoRelease
     */
    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    /**
     * 设置surfaceView被点击回调
     * @param l
     */
    public void setOnSurfaceClickListener(OnSurfaceClickListener l) {
        this.surfaceClickListener = l;
    }

    /**
     * 设置视频状态改变监听
     * @param l
     */
    public void setVideoStateListener(OnStateChangeListener l) {
        this.stateListener = l;
    }

    /**
     * 设置全屏播放点击回调
     * @param l
     */
    public void setZoomInClickListener(OnZoomInListener l) {
        this.zoomInListener = l;
    }

    /**
     * 设置退出全屏播放点击回调
     * @param l
     */
    public void setZoomOutClickListener(OnZoomOutListener l) {
        this.zoomOutListener = l;
    }

    public interface OnSurfaceClickListener {

        void onSurfaceClick();

    }

    public interface OnZoomInListener {

        /**
         * 当全屏播放按钮被点击
         * @return 是否允许界面播放成功，若允许将会更改按钮的被选中状态，点击后2秒内不能再次被点击
         */
        boolean onZoomIn();

    }

    public interface OnZoomOutListener {

        /**
         * 当退出全屏播放按钮被点击
         * @return 是否允许退出全屏播放成功，若允许将会更改按钮的被选中状态，点击后2秒内不能再次被点击
         */
        boolean onZoomOut();

    }

    public interface OnStateChangeListener {

        /**
         * 播放状态发生改变时回调
         * @param view 本视频播放界面
         * @param state 当前播放状态
         */
        public void onStateChanged(DefaultVideoView view, PlayState state);


    }

}
