/*
 * Shows the server time as HH:mm, refreshed every second by a Runnable that posts itself again,
 * and reports once when that time passes a target set by setTargetTime. Attaching to a window runs
 * the first tick at once, and detaching removes any pending tick, so the loop runs only while the
 * view is attached.
 */
package com.tormerex.cloud.module.attendance.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.core.view.TextView;

/**
 * 时间。如果超过时间了，会提醒一次。
 */

public class TimeView extends TextView {

    private Runnable tickRunnable;
    private long targetTime;
    private TimeReachedListener listener;

    public TimeView(final Context context) {
        super(context);
        initRunnable();
    }

    public TimeView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initRunnable();
    }

    public TimeView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRunnable();
    }

    /**
     * Each call replaces the target and the listener and re-arms the one-shot check; a target of 0
     * or less turns it off.
     */
    public void setTargetTime(long targetTime, TimeReachedListener listener) {
        this.targetTime = targetTime;
        this.listener = listener;
    }

    private void initRunnable(){

        tickRunnable = new Runnable() {
            @Override
            public void run() {
                long time = TimeManager.getInstance().getServerTime();
                setText(DateUtil.formatTime(time, "HH:mm"));
                // Fires only when server time is strictly past the target, and at most once per
                // target. targetTime is cleared to 0 before the callback, so a target set inside it
                // stays, and a value of 0 or less disables the check.
                if (listener != null && targetTime > 0 && time > targetTime) {
                    long reachedTime = targetTime;
                    targetTime = 0;
                    listener.onTimeReached(time, reachedTime);
                }
                // The tick posts itself again each time; only the removeCallbacks call on detach
                // stops the loop.
                postDelayed(tickRunnable, 1000);
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first tick runs at once so the time shows without waiting one second.
        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tickRunnable);
    }

    public interface TimeReachedListener {
        void onTimeReached(long timeNow, long timeThreshold);
    }
}
