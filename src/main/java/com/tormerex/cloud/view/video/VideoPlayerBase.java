package com.tormerex.cloud.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormerex.cloud.R;

/**
 * An inline video player: the layout (getLayoutId) with a start button, top and bottom bars and a
 * surface container, and the playback state. States: 0 idle, 1 preparing, 2 playing,
 * 3 buffering, 5 paused, 6 complete, 7 error. Playback goes through PlayerManager's one
 * MediaPlayer.
 */
public abstract class VideoPlayerBase extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    protected int currentState = 0;
    protected String videoPath;
    public ImageView startButton;
    public ViewGroup topContainer, bottomContainer;
    protected ViewGroup surfaceContainer;
    private TextureView textureView;
    private Surface videoSurface;

    public VideoPlayerBase(Context context) {
        super(context);
        initViews(context);
    }

    public VideoPlayerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public abstract int getLayoutId();

    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        startButton = findViewById(R.id.start);
        topContainer = findViewById(R.id.layout_top);
        bottomContainer = findViewById(R.id.layout_bottom);
        surfaceContainer = findViewById(R.id.surface_container);
        startButton.setOnClickListener(this);
        surfaceContainer.setOnClickListener(this);
    }

    /** Sets the state; back to idle or error drops the video surface. */
    protected void setStateAndUi(int state) {
        currentState = state;
        if ((state == 0 || state == 7) && textureView != null) {
            surfaceContainer.removeView(textureView);
            textureView = null;
        }
    }

    /** Plays videoPath in this player (stopping any other inline player). */
    protected void startPlayback() {
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            surfaceContainer.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        PlayerManager.getInstance().play(this, videoPath);
        if (textureView.isAvailable()) {
            attachSurface(new Surface(textureView.getSurfaceTexture()));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        attachSurface(new Surface(surface));
    }

    /** Hands the surface to the player and releases the one it replaces. */
    private void attachSurface(Surface newSurface) {
        Surface old = videoSurface;
        videoSurface = newSurface;
        PlayerManager.getInstance().setSurface(this, newSurface);
        if (old != null) {
            old.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        attachSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (PlayerManager.getInstance().getCurrentPlayer() == this) {
            PlayerManager.getInstance().release();
        }
    }
}
