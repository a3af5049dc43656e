/*
 * Voice-clip widget that shows the clip length in seconds and a frame animation, both driven by
 * AudioPlayer callbacks. setAudio binds a path and duration, registers this view with AudioPlayer
 * for that path, and starts or stops the animation depending on whether that path is the one
 * playing. A click toggles play or stop through AudioPlayer, and a long click asks AudioPlayer to
 * offer an output choice before playing. The callbacks switch between the loading spinner and the
 * icon. On completion, stop or error they restore the idle look.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

public class AudioView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, AudioPlayer.PlayListener {
    private long duration;
    private String audioPath;
    private ImageView playingView;
    private ProgressBar loadingView;
    private TextView durationView;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogManager.debug("------------AudioView " + hashCode());
        LayoutInflater.from(context).inflate(R.layout.view_audio_layout, this);
        playingView = findViewById(R.id.playingView);
        loadingView = findViewById(R.id.loadingView);
        durationView = findViewById(R.id.durationView);
    }

    /**
     * Click handlers are attached only here, so the view ignores taps until this is called. The
     * playingView background must be an AnimationDrawable or the cast throws.
     */
    public void setAudio(String audioPath, long duration) {
        this.audioPath = audioPath;
        this.duration = duration;
        // Whole seconds, truncated: 5900 ms shows as 5".
        durationView.setText(duration / 1000 + "\"");
        AnimationDrawable playingDrawable = (AnimationDrawable) playingView.getBackground();
        // Registers for this path; the callbacks below act on every call without comparing the
        // path they receive.
        AudioPlayer.addListener(this.audioPath, this);
        if (AudioPlayer.isCurrent(this.audioPath)) {
            playingDrawable.start();
        } else {
            playingDrawable.stop();
            // Frame 2 serves as the still, idle frame; resetState shows the same one.
            playingDrawable.selectDrawable(2);
        }
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        AudioPlayer.showOutputChoiceAndPlay(getContext(), audioPath, this);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Tapping the clip that is playing stops it; tapping any other clip starts it with this
        // view as listener.
        if (AudioPlayer.isCurrent(audioPath)) {
            AudioPlayer.stopIfCurrent(audioPath);
        } else {
            AudioPlayer.play(audioPath, this);
        }
    }

    /**
     * Idle look shared by onComplete, onStop and onError: icon shown, spinner hidden, animation
     * still, total length back in the label.
     */
    private void resetState() {
        playingView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        AnimationDrawable playingDrawable = (AnimationDrawable) playingView.getBackground();
        playingDrawable.stop();
        playingDrawable.selectDrawable(2);
        durationView.setText(duration / 1000 + "\"");
    }

    @Override
    public void onPrepare(String path) {
        LogManager.debug("------------onPrepare " + hashCode() + "  " + path);
        // Hides the icon while the clip loads; onStart or onProgress brings it back.
        playingView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onStart(String path) {
        LogManager.debug("------------onStart " + hashCode() + "  " + path);
        playingView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        ((AnimationDrawable) playingView.getBackground()).start();
    }

    @Override
    public void onProgress(String path, long progress, long total) {
        LogManager.debug("------------onProgress " + hashCode() + "  " + path+ "  " + progress+ "  " + total);
        playingView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        // While playing, the label counts elapsed seconds instead of the total; resetState
        // restores the total.
        durationView.setText(progress / 1000 + "\"");
    }

    @Override
    public void onComplete(String path) {
        LogManager.debug("------------onComplete " + hashCode() + "  " + path);
        resetState();
    }

    @Override
    public void onStop(String path) {
        LogManager.debug("------------onStop " + hashCode() + "  " + path);
        resetState();
    }

    @Override
    public void onError(String path) {
        LogManager.debug("------------onError " + hashCode() + "  " + path);
        resetState();
        // Shows a failure toast after resetting, so the bubble is idle before the message appears.
        ToastUtil.show("播放失败");
    }
}
