/*
 * A voice-clip widget like AudioView, but it marks playback with the selected state of a play
 * button and uses a MaterialProgressView while loading. Only the play button takes taps, and it
 * toggles play or stop through AudioPlayer. A long press on the whole view asks AudioPlayer to
 * offer an output choice. This view is not registered with AudioPlayer.addListener; it hands
 * itself over as the listener when it calls play or showOutputChoiceAndPlay. onPrepare, onStart
 * and onProgress ignore paths other than the bound one, while completion, stop and error reset the
 * view for any path.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

public class AudioView2 extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, AudioPlayer.PlayListener {
    private long duration;
    private String audioPath;
    private ImageView playView;
    private MaterialProgressView loadingView;
    private TextView durationView;

    public AudioView2(Context context) {
        this(context, null);
    }

    public AudioView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_audio2_layout, this);
        playView = findViewById(R.id.playView);
        loadingView = findViewById(R.id.loadingView);
        durationView = findViewById(R.id.durationView);
        // Only the button toggles playback; the whole-view long click is attached in setAudio.
        playView.setOnClickListener(this);
    }

    public void setAudio(String audioPath, long duration) {
        this.audioPath = audioPath;
        this.duration = duration;
        // Whole seconds, truncated: 12400 ms shows as 12".
        durationView.setText(duration / 1000 + "\"");
        // A reused row shows the playing state if its path is the current one.
        playView.setSelected(AudioPlayer.isCurrent(this.audioPath));
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        AudioPlayer.showOutputChoiceAndPlay(getContext(), audioPath, this);
        return true;
    }

    @Override
    public void onClick(View view) {
        // onClick is attached only to playView, but the identity check keeps other views from
        // toggling playback.
        if (view == playView) {
            if (AudioPlayer.isCurrent(audioPath)) {
                AudioPlayer.stopIfCurrent(audioPath);
            } else {
                AudioPlayer.play(audioPath, this);
            }
        }
    }

    /**
     * Idle look: button visible and unselected, spinner hidden, total length restored.
     */
    private void resetState() {
        playView.setVisibility(VISIBLE);
        playView.setSelected(false);
        loadingView.setVisibility(GONE);
        durationView.setText(duration / 1000 + "\"");
    }

    @Override
    public void onPrepare(String path) {
        LogManager.debug("------------onPrepare " + hashCode() + "  " + path);
        // TextUtils.equals accepts nulls and treats two nulls as equal, so an unbound view matches
        // a null path.
        if (!TextUtils.equals(path, audioPath)) return;
        playView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onStart(String path) {
        LogManager.debug("------------onStart " + hashCode() + "  " + path);
        if (!TextUtils.equals(path, audioPath)) return;
        playView.setVisibility(VISIBLE);
        playView.setSelected(true);
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onProgress(String path, long progress, long total) {
        LogManager.debug("------------onProgress " + hashCode() + "  " + path+ "  " + progress+ "  " + total);
        if (!TextUtils.equals(path, audioPath)) return;
        playView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        // While playing, the label shows elapsed seconds instead of the total.
        durationView.setText(progress / 1000 + "\"");
    }

    @Override
    public void onComplete(String path) {
        LogManager.debug("------------onComplete " + hashCode() + "  " + path);
        // No path check here, so a completion for any path resets this view.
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
        // The failure toast follows the reset, so the button is idle before the message appears.
        ToastUtil.show("播放失败");
    }
}
