/*
 * Plays the local video passed as videoPath on a TextureView with a MediaPlayer, centering and
 * scaling it to fit the screen while keeping its aspect ratio. Playback runs as a small state
 * machine in playState that startPlayback, pausePlayback and the player callbacks move along,
 * while savedPosition carries the resume point between pauses, completion and seeks. A control bar
 * with a seek bar and time text hides itself after a delay unless the user paused, and a dim wake
 * lock is held while playing and released a delay after pause, completion or error. Playback can
 * start only once both the surface and a prepared player exist.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.core.toast.ToastUtil;

public class VideoPlayerActivity extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener,
        View.OnLayoutChangeListener, SeekBar.OnSeekBarChangeListener {

    private HeadBar headBar;
    private View playView, controlView, rootLayout;
    private View controlLayout;
    private MaterialProgressView loadingView;
    private TextView progressView;
    private SeekBar seekBar;

    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface surface;

    /**
     * Drives the progress updater; wake-lock release and control hiding go through the activity's
     * post and removeCallbacks.
     */
    private Handler handler = new Handler();

    private VideoSize videoSize;
    /**
     * Set by onVideoSizeChanged; layout scaling is skipped while either is zero.
     */
    private int videoWidth, videoHeight; // 视频原始宽高
    /**
     * playState: 0 before preparing, 1 prepared, 2 playing, 3 completed, 4 paused, 5 failed.
     * savedPosition is the millisecond offset the next start seeks to.
     */
    private int playState = 0, savedPosition;
    private String videoPath;

    private PowerManager powerManager = null;
    /**
     * Non-reference-counted, so one release drops the lock however many times acquire ran.
     */
    private PowerManager.WakeLock wakeLock = null;

    public static void start(BaseActivity activity, String path) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("videoPath", path);
        activity.jumpToActivity(intent);
    }

    /**
     * Refreshes the seek bar and time text every 100 ms while playing, and stops rescheduling
     * itself once the player is no longer playing.
     */
    private Runnable progressUpdater = new Runnable() {
        int grayColor = Color.parseColor("#666666");
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) { // 开始播放才需要显示
                playState = 2;
                int currentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(currentPosition);

                SpannableString text = new SpannableString(DateUtil.formatMinuteSecond(currentPosition) + "/"
                        + DateUtil.formatMinuteSecond(seekBar.getMax()));
                // Characters from index 9 to the end, after the current-time part, are drawn in
                // gray.
                text.setSpan(new ForegroundColorSpan(grayColor), 9, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                progressView.setText(text);

                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Hides the controls unless controlView is selected, which marks a user pause, so the bar
     * stays up while paused.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (!controlView.isSelected())
                controlLayout.setVisibility(View.INVISIBLE);
        }
    };

    private void scheduleHideControls() {
        if (!controlView.isSelected()) {
            // Removing the pending task first means only the last call's 5000 delay counts.
            removeCallbacks(hideControlsTask);
            post(hideControlsTask, 5000);
        }
    }

    /**
     * Called from the surface callback, onPrepared, clicks and seeks; it returns early without a
     * surface or player, or when already playing.
     */
    protected void startPlayback() {
        if (surface == null)
            return;
        if (mediaPlayer == null)
            return;
        if (mediaPlayer.isPlaying()) {
            return;
        }
        switch (playState) {
            case 0:
            case 5: {
                try {
                    // reset returns the player to idle so setDataSource works again after a
                    // failure in state 5.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(videoPath);
                } catch (Exception e) {
                    ToastUtil.show("视频加载失败");
                    e.printStackTrace();
                    return;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playState = 3;
                        playView.setVisibility(View.VISIBLE);
                        seekBar.setProgress(0);
                        // Zeroing the resume point makes the next start from state 3 replay from
                        // the beginning.
                        savedPosition = 0;
                        controlLayout.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(progressUpdater);
                        // The wake lock is released only after the delay, so a quick replay
                        // cancels the release in the start branch.
                        post(releaseWakeLockTask, 5000);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        playState = 5;
                        ToastUtil.show("视频播放失败");
                        playView.setVisibility(View.VISIBLE);
                        controlLayout.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(progressUpdater);
                        post(releaseWakeLockTask, 5000);
                        // Returning true keeps MediaPlayer from also calling the completion
                        // listener, so playState stays 5.
                        return true;
                    }
                });
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        videoWidth = width;
                        videoHeight = height;
                        updateVideoLayout();
                    }
                });
                // Once prepared the state is 1, and calling startPlayback again falls into the
                // start branch, so preparing leads straight into playback.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        seekBar.setMax(mediaPlayer.getDuration());
                        loadingView.setVisibility(View.INVISIBLE);
                        playView.setVisibility(View.VISIBLE);
                        playState = 1;

                        startPlayback();
                    }
                });
                loadingView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.INVISIBLE);
                // Preparation is asynchronous; the loading view stays up until onPrepared runs.
                mediaPlayer.prepareAsync();
            }
                break;
            case 4:
            case 1:
            case 3: {
                // Resuming seeks to savedPosition first, so a pause at 42000 ms continues there,
                // and after completion it replays from 0.
                mediaPlayer.seekTo(savedPosition);
                // The surface is attached on each start, so a surface recreated after
                // onSurfaceTextureDestroyed is picked up when playback resumes.
                mediaPlayer.setSurface(surface);
                mediaPlayer.start();
                playState = 2;
                playView.setVisibility(View.INVISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                scheduleHideControls();
                handler.postDelayed(progressUpdater, 100);
                // Cancelling the pending release keeps the lock held across a short pause, and
                // then it is acquired again.
                removeCallbacks(releaseWakeLockTask);
                wakeLock.acquire();
            }
                break;
            case 2:
                break;
        }
    }

    private void pausePlayback() {
        // Only a playing player is paused; the position is saved so the start branch can seek back
        // to it.
        if (playState != 2)
            return;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playState = 4;
            post(releaseWakeLockTask, 5000);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // Unlike pause, releasing the player drops the wake lock without delay.
            post(releaseWakeLockTask);
        }
    }

    private Runnable releaseWakeLockTask = new Runnable() {
        @Override
        public void run() {
            if (wakeLock != null)
                wakeLock.release();
        }
    };

    protected void setupViews() {
        videoPath = getIntent().getStringExtra("videoPath");

        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.applyColors(Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.WHITE, false);
        headBar.setHostActivity(this);
        headBar.setRightVisible(false);

        playView = findViewById(R.id.playView);
        loadingView = (MaterialProgressView) findViewById(R.id.loadingView);
        progressView = (TextView) findViewById(R.id.progressView);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        controlView = findViewById(R.id.controlView);
        rootLayout = findViewById(R.id.rootLayout);

        // From KitKat on, the root is padded by the status bar height so the controls sit below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootLayout.setPadding(0, App.getInstance().getStatusBarHeight(), 0, 0);
        }
        controlLayout = findViewById(R.id.controlLayout);
        textureView = (TextureView) findViewById(R.id.surfaceView);
        textureView.setSurfaceTextureListener(this);

        mediaPlayer = new MediaPlayer();

        playView.setOnClickListener(this);
        textureView.setOnClickListener(this);
        controlView.setOnClickListener(this);

        rootLayout.addOnLayoutChangeListener(this);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen from turning off during playback.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My\u00a0Lock");
        wakeLock.setReferenceCounted(false);
    }

    @Override
    public void onClick(View v) {
        // A tap on the video only brings the controls back while playing.
        if (v == textureView) {
            if (!mediaPlayer.isPlaying())
                return;
            controlLayout.setVisibility(View.VISIBLE);
        } else if (v == playView) {
            startPlayback();
        } else if (v == controlView) {
            // controlView toggles play and pause, and its selected state records a user pause for
            // the hide task.
            if (controlView.isSelected()) {
                startPlayback();
                controlView.setSelected(false);
            } else {
                pausePlayback();
                controlView.setSelected(true);
            }
        } else {
            return;
        }
        // Every handled tap restarts the hide countdown; taps on other views return before it.
        scheduleHideControls();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation_activity_video_player_layout);
        setupViews();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // videoSize keeps the last root size, and the video is rescaled only when that size
        // changes.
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

    private void updateVideoLayout() {
        if (videoWidth > 0 && videoHeight > 0) {
            int width, height;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
            // Comparing cross products compares aspect ratios without division: a 1920x1080 video
            // on a 1080x1920 root gives 3686400 > 1166400, so width fills 1080 and height becomes
            // 607.
            if (videoWidth * rootLayout.getHeight() > videoHeight * rootLayout.getWidth()) {
                width = videoSize.fittedWidth;
                height = width * videoHeight / videoWidth;
            } else {
                height = videoSize.fittedHeight;
                width = height * videoWidth / videoHeight;
            }
            params.width = width;
            params.height = height;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textureView.setLayoutParams(params);
        }
    }

    /**
     * The last root size; fitted values equal it and set the bound the video is scaled to.
     */
    private class VideoSize {
        int width, fittedWidth;
        int height, fittedHeight;

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            fittedWidth = width;
            fittedHeight = height;
        }
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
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
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface is wrapped here and playback is tried, which starts preparing on first
        // arrival.
        this.surface = new Surface(surface);
        startPlayback();
        scheduleHideControls();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture after the Surface wrapper
        // is dropped.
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
        if (fromUser) {
            // Seeks are ignored before the first start, in states 0 and 1, when there is no
            // position yet to move.
            if (mediaPlayer == null || playState == 0 || playState == 1)
                return;
            mediaPlayer.seekTo(progress);
            // Storing the position makes startPlayback seek there again, so a seek while paused or
            // completed resumes at the dragged point.
            savedPosition = progress;
            controlView.setSelected(false);
            startPlayback();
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
    public void onPause() {
        // When leaving the screen mid-play, the controls are shown and marked as user-paused, so
        // they stay visible and a tap resumes.
        if (playState == 2) {
            controlLayout.setVisibility(View.VISIBLE);
            controlView.setSelected(true);
            pausePlayback();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releasing the player also drops the wake lock at once.
        releasePlayer();
        super.onDestroy();
    }
}
