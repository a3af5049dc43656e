// Stand-in for the NIM SDK class: a voice recorder over android.media.MediaRecorder (AAC in an ADTS file in the
// app's cache folder). The microphone is a device: where the recorder cannot start, onRecordFail is reported.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startedAt;
    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                stop();
                callback.onRecordReachedMaxTime(maxDuration);
            }
        }
    };

    /** maxDuration in seconds. */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        if (recorder != null) {
            return;
        }
        callback.onRecordReady();
        file = new File(context.getCacheDir(), "audio_" + System.currentTimeMillis() + recordType.getFileSuffix());
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            r.release();
            callback.onRecordFail();
            return;
        }
        recorder = r;
        startedAt = SystemClock.elapsedRealtime();
        handler.postDelayed(maxTimeReached, maxDuration * 1000L);
        callback.onRecordStart(file, recordType);
    }

    /** Ends the recording: cancel deletes the file, else it is handed to onRecordSuccess with its length. */
    public void completeRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        long length = SystemClock.elapsedRealtime() - startedAt;
        stop();
        if (cancel) {
            file.delete();
            callback.onRecordCancel();
        } else {
            callback.onRecordSuccess(file, length, recordType);
        }
    }

    /** After onRecordReachedMaxTime: keeps (isSuccess) the recording of duration seconds, or drops it. */
    public void handleEndRecord(boolean isSuccess, int duration) {
        if (isSuccess && file != null) {
            callback.onRecordSuccess(file, duration * 1000L, recordType);
        } else if (file != null) {
            file.delete();
            callback.onRecordCancel();
        }
    }

    private void stop() {
        handler.removeCallbacks(maxTimeReached);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio came in: the file is still handed on
        }
        recorder.release();
        recorder = null;
    }
}
