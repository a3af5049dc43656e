package com.tormerex.cloud.view.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.tormerex.cloud.util.LogManager;

import java.io.IOException;

/**
 * Holds the one MediaPlayer that all inline players share, and which player uses it now. Starting
 * playback in one player stops the player that had it (it goes back to idle).
 */
public class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static PlayerManager instance;

    public final MediaPlayer mediaPlayer = new MediaPlayer();
    private VideoPlayerBase current;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    private PlayerManager() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    public VideoPlayerBase getCurrentPlayer() {
        return current;
    }

    /** Plays the path in the player, taking the MediaPlayer from whichever player had it. */
    void play(VideoPlayerBase player, String path) {
        if (current != null && current != player) {
            VideoPlayerBase previous = current;
            current = null;
            previous.setStateAndUi(0);
        }
        current = player;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(player.getContext(), Uri.parse(path));
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogManager.debug("video prepare failed " + path + " " + e);
            player.setStateAndUi(7);
        }
    }

    void setSurface(VideoPlayerBase player, Surface surface) {
        if (player == current) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** Stops and forgets the current playback; its player returns to idle. */
    public void release() {
        mediaPlayer.reset();
        if (current != null) {
            VideoPlayerBase previous = current;
            current = null;
            previous.setStateAndUi(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (current != null) {
            mp.start();
            current.setStateAndUi(2);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (current != null) {
            current.setStateAndUi(6);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (current != null) {
            current.setStateAndUi(7);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (current != null) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                current.setStateAndUi(3);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                current.setStateAndUi(2);
            }
        }
        return false;
    }
}
