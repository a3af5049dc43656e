// Stand-in for the NetEase UIKit class: plays a voice message (one at a time).
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MessageAudioControl {
    private static MessageAudioControl instance;
    private MediaPlayer player;
    private boolean earPhone;

    public static MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl();
        }
        return instance;
    }

    public void setEarPhoneModeEnable(boolean earPhone) {
        this.earPhone = earPhone;
    }

    /** Plays the file at path; false when it cannot be played. */
    public boolean startPlayAudio(String path) {
        stopAudio();
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(earPhone ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.prepare();
            player.start();
            return true;
        } catch (Exception e) {
            stopAudio();
            return false;
        }
    }

    public void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
