/*
 * Drives one MediaPlayer through a small state machine and reports state, progress, buffering and
 * video size to a PlaybackListener. startMediaPlayer is the single entry point for playing, and
 * the player's own callbacks call it again. From INIT it loads the source and prepares
 * asynchronously; onPrepared calls it again, which seeks first if a resume position is saved, and
 * onSeekComplete calls it once more to start. While playing, a 100 ms poll reports progress and
 * records the position in savedPosition, which is zeroed on stop, completion and error. Polling
 * runs on a Handler tied to the thread that constructs the controller, so that thread needs a
 * Looper.
 */
package com.tormerex.cloud.view;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.tormerex.cloud.util.LogManager;

/**
 * 视频播放控制
 */
public class MediaPlayerController {
    interface PlaybackListener {

        void onProgress(int all, int current);

        void onBufferingUpdate2(MediaPlayer mp, int percent);

        void onVideoSizeChanged2(MediaPlayer mp, int width, int height);

        void onStateChanged(MediaPlayerController.PlayState state);

    }

    /**
     * STARTED is the only state in which progress is polled. INIT and ERROR are the only states
     * from which startMediaPlayer builds or resets the player and loads dataSource.
     */
    public enum PlayState {
        INIT,
        PREPARING,
        PREPARED,
        STARTED,
        STOPED,
        PAUSED,
        COMPLETED,
        ERROR
    }

    private String dataSource;
    /**
     * Resume position in ms: set by setDataSource and by the progress poll, -1 while a resume seek
     * is in flight, and 0 when there is nothing to resume.
     */
    private int savedPosition;
    private PlayState state = PlayState.INIT;
    private MediaPlayer mediaPlayer;
    private Handler handler = new Handler();
    private PlaybackListener listener;
    private boolean looping;
    /**
     * Reposts itself only while state is STARTED, so the loop ends by itself on pause, stop,
     * completion or error.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == PlayState.STARTED && mediaPlayer != null) {
                int all = mediaPlayer.getDuration();
                int current = mediaPlayer.getCurrentPosition();
                if (listener != null) {
                    listener.onProgress(all, current);
                }
                savedPosition = current;
                handler.postDelayed(this, 100);
            }
        }
    };
    private Surface surface;

    public MediaPlayerController(boolean looping) {
        this.looping = looping;
    }

    private void updatePlayState(PlayState s) {
        state = s;
        LogManager.debug(hashCode() + "MediaController----------------------------updatePlayState state = " + s);
        if (listener != null) {
            listener.onStateChanged(s);
        }
        if (s == PlayState.STARTED) {
            // Removing first keeps a single poll loop even if STARTED is entered twice.
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 100);
        } else if (s == PlayState.STOPED || s == PlayState.COMPLETED || s == PlayState.ERROR) {
            savedPosition = 0;
        }
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                updatePlayState(PlayState.COMPLETED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                updatePlayState(PlayState.ERROR);
                // Returning true keeps MediaPlayer from also calling the completion listener, so
                // ERROR is not followed by COMPLETED.
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate2(mp, percent);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged2(mp, width, height);
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                updatePlayState(PlayState.PREPARED);
                // Pauses the calling thread 200 ms before calling startMediaPlayer again. From
                // PREPARED, that call either starts playback or seeks to the saved position first.
                SystemClock.sleep(200);
                startMediaPlayer();
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Any seek that finishes while not playing starts playback. That covers the resume
                // seek from PREPARED or COMPLETED, and also a seekTo made while PAUSED.
                if (state != PlayState.STARTED) {
                    SystemClock.sleep(200);
                    startMediaPlayer();
                }
            }
        });
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * The value goes to MediaPlayer.seekTo unchanged, which takes milliseconds. Clearing
     * savedPosition stops a later start from jumping back to an older resume point.
     */
    public void seekTo(int sec) {
        LogManager.debug(hashCode() + "MediaController----------------------------seekTo " + sec);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(sec);
        }
        savedPosition = 0;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * The resume position is stored after resetMediaPlayer because resetting a playing player
     * passes through STOPED, which zeroes savedPosition. Playback does not begin until
     * startMediaPlayer is called.
     */
    public void setDataSource(String dataSource, int savedPosition) {
        this.dataSource = dataSource;
        resetMediaPlayer();
        this.savedPosition = savedPosition;
    }

    public boolean isPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in some internal states, so any
        // exception counts as not playing.
        try {
            return state == PlayState.STARTED && mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public PlayState getState() {
        return state;
    }

    public void startMediaPlayer() {
        LogManager.debug(hashCode() + "MediaController----------------------------startMediaPlayer state = " + state + "  " + savedPosition);
        if (state == PlayState.INIT || state == PlayState.ERROR) {
            try {
                if (mediaPlayer == null) {
                    createMediaPlayer();
                } else {
                    mediaPlayer.reset();
                }
                mediaPlayer.setDataSource(dataSource);
            } catch (Exception e) {
                updatePlayState(PlayState.ERROR);
                e.printStackTrace();
                return;
            }
            mediaPlayer.prepareAsync();
            updatePlayState(PlayState.PREPARING);
        } else if (mediaPlayer != null) {
            if (state == PlayState.STOPED) {
                mediaPlayer.prepareAsync();
                updatePlayState(PlayState.PREPARING);
            } else if (state == PlayState.PAUSED || state == PlayState.PREPARED || state == PlayState.COMPLETED) {
                // 有保存的进度时先跳转，跳转完成后再开始播放
                if (state != PlayState.PAUSED && savedPosition > 0) {
                    mediaPlayer.seekTo(savedPosition);
                    // Example: resuming at 12000 ms from PREPARED seeks and sets -1.
                    // onSeekComplete then calls back in, and since -1 is not above 0 the player
                    // starts.
                    savedPosition = -1;
                } else {
                    mediaPlayer.start();
                    updatePlayState(PlayState.STARTED);
                }
            }
        }
    }

    public void pauseMediaPlayer() {
        LogManager.debug(hashCode() + "MediaController----------------------------pauseMediaPlayer state = " + state);
        if (isPlaying()) {
            mediaPlayer.pause();
            updatePlayState(PlayState.PAUSED);
        }
    }

    public void stopMediaPlayer() {
        LogManager.debug(hashCode() + "MediaController----------------------------stopMediaPlayer state = " + state);
        if (isPlaying()) {
            mediaPlayer.stop();
            updatePlayState(PlayState.STOPED);
        }
    }

    /**
     * Returns the controller to INIT from any state, stopping first if playing. Exceptions from
     * reset are swallowed so the state change still happens; with no player, only the state
     * changes.
     */
    public void resetMediaPlayer() {
        LogManager.debug(hashCode() + "MediaController----------------------------resetMediaPlayer state = " + state);
        if (isPlaying()) {
            mediaPlayer.stop();
            updatePlayState(PlayState.STOPED);
        }
        if (state != PlayState.INIT && mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updatePlayState(PlayState.INIT);
    }

    /**
     * Frees the player but leaves state as it is. startMediaPlayer rebuilds a player only from
     * INIT or ERROR, so resetMediaPlayer or setDataSource has to run before playing again.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        LogManager.debug(hashCode() + "MediaController----------------------------release state = " + state);
    }


}
