/*
 * Plays one audio file at a time through a single shared MediaPlayer kept in static fields, and
 * reports each step to PlayListener callbacks. init must run first, because it creates the
 * main-thread Handler, the wake lock and the AudioManager that the other methods use. play and
 * playWithStream go to prepare, which stops any other file, configures the player and calls
 * prepareAsync. The prepared callback then runs startPlaying, which starts playback, takes the
 * wake lock and schedules progress ticks. Completion, error and stop each cancel the ticks, set
 * state, notify listeners, clear currentPath and release the wake lock five seconds later.
 * addListener lets a screen attach to the file already playing and get its present state at once.
 */
package com.tormerex.cloud.util;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * 统一管理的音频播放工具
 *
 * <br/>
 */
public class AudioPlayer {

    static Context context;
    static MediaPlayer player;
    /**
     * Path of the file being prepared or played; prepare sets it, and completion, error and stop
     * clear it to null, so isCurrent turns false once playback ends.
     */
    static String currentPath;
    static AudioManager audioManager;
    /**
     * Stream used by the next prepare; init restores it from the "audioStream" preference, and
     * playWithStream overwrites and saves it.
     */
    static int streamType;
    static PlayState state = PlayState.INIT;// 0 初始化，1 准备，2播放中，3 播放异常，4 主动播放中断，5播放结束
    static Handler handler;
    /**
     * Last values read by progressRunnable, kept so addListener can replay progress to a late
     * listener; prepare resets both to zero for each new file.
     */
    static long position, duration;
    static PowerManager pManager = null;
    static PowerManager.WakeLock wakeLock = null;
    /**
     * Holds listeners of the current path only: prepare replaces the set with the one caller's
     * listener, and stop empties it.
     */
    static Set<PlayListener> listeners = new HashSet<>();
    static Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 200 ms only while state is START and the player is still
            // playing, so the chain ends by itself once state changes; removeCallbacks also
            // cancels a tick that is already pending.
            if (null != player && state == PlayState.START && player.isPlaying()) {
                position = player.getCurrentPosition();
                duration = player.getDuration();
                if (listeners.size() > 0) {
                    for (PlayListener listener : listeners) {
                        listener.onProgress(currentPath, position, duration);
                    }
                }
                handler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Posted 5000 ms after playback ends, so a new file started within that window keeps the lock
     * held; startPlaying removes this before acquiring again.
     */
    static Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != wakeLock) {
                wakeLock.release();
            }
        }
    };

    public static void init(Context contex) {
        AudioPlayer.context = contex;
        handler = new Handler(Looper.getMainLooper());

        pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My\u00a0Lock");
        // With reference counting off, each startPlaying may call acquire again, and a single
        // release in releaseRunnable undoes them all.
        wakeLock.setReferenceCounted(false);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        streamType = BaseApplication.getInstance().getInt3(false, "audioStream",
            AudioManager.STREAM_MUSIC);
    }

    /**
     * 询问听筒或者外放后播放
     */
    public static void showOutputChoiceAndPlay(Context context, final String path,
                                               final PlayListener listener) {
        // Index of the first dialog item; choosing it passes true to playWithStream, which selects
        // STREAM_VOICE_CALL, and the other item selects STREAM_MUSIC.
        final int INDEX_PHONE_STREAM = 0;
        DialogBuilderFactory.createBuilder(context)
                .setItems(new String[]{"使用听筒播放", "使用外放播放"},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    playWithStream(path,
                                        which == INDEX_PHONE_STREAM,
                                        listener);
                                }
                            });
                        }
                    })
                .show();
    }

    /**
     * True only for a non-null path equal to the file being prepared or played; after completion,
     * error or stop it is false because currentPath is null.
     */
    public static boolean isCurrent(String path) {
        return null != path && path.equals(currentPath);
    }

    /**
     * 同步当前播放器信息到监听器
     */
    public static boolean addListener(String path, PlayListener listener) {
        // For the current path the listener is added and told the present state once, so it need
        // not wait for the next event; in START with duration still 0 (before the first 200 ms
        // tick) it gets onStart but no onProgress. For any other path the listener is removed and
        // false is returned.
        if (isCurrent(path)) {
            if (null != listener) {
                listeners.add(listener);
                if (state == PlayState.PREPARE) {
                    listener.onPrepare(path);
                } else if (state == PlayState.START) {
                    listener.onStart(path);
                    if (duration > 0) {
                        listener.onProgress(path, position, duration);
                    }
                } else if (state == PlayState.ERROR) {
                    listener.onError(path);
                } else if (state == PlayState.CANCEL) {
                    listener.onStop(path);
                } else if (state == PlayState.END) {
                    listener.onComplete(path);
                }
            }
            return true;
        } else {
            listeners.remove(listener);
        }
        return false;
    }

    /**
     * true selects STREAM_VOICE_CALL and false STREAM_MUSIC; the choice is saved under
     * "audioStream" for init, and it stays in streamType for later play calls too.
     */
    public static boolean playWithStream(String path, boolean backOrFront, PlayListener listener) {
        LogManager.debug("playAudio " + path);
        streamType = backOrFront ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        BaseApplication.getInstance().putInt(false, "audioStream", streamType);
        return prepare(path, listener);
    }

    public static boolean stopIfCurrent(String path) {
        if (isCurrent(path)) {
            stop();
            return true;
        }
        return false;
    }

    /**
     * Uses whichever stream playWithStream last chose or init loaded.
     */
    public static boolean play(String path, PlayListener listener) {
        LogManager.debug("playAudio " + path);
        return prepare(path, listener);
    }

    private static void ensurePlayer() {
        if (null == player) {
            player = new MediaPlayer();
        }
    }

    private static boolean prepare(String path, PlayListener listener) {
        try {
            // Calling prepare for the path already current does nothing and returns false, and the
            // given listener is not registered; addListener is the way to attach to it.
            if (!TextUtils.equals(path, currentPath)) {
                if (!TextUtils.isEmpty(currentPath)) {
                    // Stopping the previous file first gives its listeners onStop before the set
                    // is replaced below.
                    stop();
                }
                state = PlayState.INIT;
                position = 0;
                duration = 0;
                ensurePlayer();
                // reset returns a reused player to the idle state, which setDataSource requires.
                player.reset();
                player.setAudioStreamType(streamType);
                player.setDataSource(path);
                // Speakerphone is turned on for STREAM_MUSIC and off for the voice-call stream.
                audioManager.setSpeakerphoneOn(streamType == AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        startPlaying();
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        handler.removeCallbacks(progressRunnable);
                        state = PlayState.ERROR;
                        if (listeners.size() > 0) {
                            for (PlayListener listener1 : listeners) {
                                listener1.onError(currentPath);
                            }
                        }
                        currentPath = null;
                        handler.postDelayed(releaseRunnable, 5000);
                        LogManager.debug("onError ");
                        return true;
                    }
                });
                // Only the caller's listener stays; listeners of the previous file are dropped
                // here.
                listeners.clear();
                listeners.add(listener);
                currentPath = path;
                state = PlayState.PREPARE;
                // Asynchronous: the method returns true before the file is ready, and onPrepared
                // later runs startPlaying; failures at that stage arrive through the error
                // listener, not as exceptions.
                player.prepareAsync();
                if (listeners.size() > 0) {
                    for (PlayListener lis : listeners) {
                        lis.onPrepare(path);
                    }
                }
                return true;
            }
        } catch (IOException e) {
            // setDataSource can throw IOException; the new listener is added only after that call,
            // so errors here reach only listeners still in the set, and false is returned.
            e.printStackTrace();
            if (listeners.size() > 0) {
                for (PlayListener listener1 : listeners) {
                    listener1.onError(path);
                }
            }
        }
        return false;
    }

    private static void startPlaying() {
        // Cancelling a pending release before acquiring keeps the delayed release from the
        // previous file from dropping the lock during this one.
        handler.removeCallbacks(releaseRunnable);
        wakeLock.acquire();
        player.start();
        state = PlayState.START;
        if (listeners.size() > 0) {
            for (PlayListener listener : listeners) {
                listener.onStart(currentPath);
            }
        }
        // Removing before posting keeps two tick chains from running at once.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 200);

        // Registered on each start; it sets END and clears currentPath, so a later prepare of the
        // same path plays it again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressRunnable);
                state = PlayState.END;
                if (listeners.size() > 0) {
                    for (PlayListener listener : listeners) {
                        listener.onComplete(currentPath);
                    }
                }
                currentPath = null;
                handler.postDelayed(releaseRunnable, 5000);
                LogManager.debug("onCompletion ");
            }
        });
    }

    public static void stop() {
        // The player is stopped only while playing, then reset in every case so it is idle for the
        // next prepare.
        if (null != player && player.isPlaying()) {
            player.stop();
        }

        if (null != player) {
            player.reset();
        }
        state = PlayState.CANCEL;

        // Listeners get the path before currentPath is cleared; when nothing was playing they get
        // null, and state still becomes CANCEL.
        if (listeners.size() > 0) {
            for (PlayListener listener : listeners) {
                listener.onStop(currentPath);
            }
        }
        listeners.clear();
        handler.removeCallbacks(progressRunnable);
        currentPath = null;
        handler.postDelayed(releaseRunnable, 5000);
        LogManager.debug("stopPlayer ");
    }

    /**
     * Callbacks for one file, each carrying its path; onProgress gets position and duration in the
     * milliseconds MediaPlayer reports.
     */
    public static interface PlayListener {
        void onPrepare(String path);

        void onStart(String path);

        void onProgress(String path, long position, long duration);

        void onError(String path);

        void onStop(String path);

        void onComplete(String path);
    }

    public static enum PlayState {
        INIT,// 0 初始化，1 准备，2播放中，3 播放异常，4 主动播放中断，5播放结束
        PREPARE,
        START,
        ERROR,
        CANCEL,
        END;
    }
}
