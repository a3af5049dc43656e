/*
 * Shows the session time as HH:mm and refreshes it every second while attached to a window.
 * scheduleCallback sets an absolute time, and the listener is called once on the first tick after
 * that time.
 */
package com.tormerex.cloud.attendance.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.sortkey.DateUtils;

/**
 * TextView控件来显示和及时更新时间
 */
public class TimeView extends AppCompatTextView {

    public TimeView(Context context) {
        super(context);
    }

    public TimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //定时任务
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            long timestamp = AppSession.getInstance().getCurrentTime();
            setText(DateUtils.format(timestamp, "HH:mm"));

            // targetTime is cleared before the callback, so it fires only once and the listener
            // may schedule a new time.
            if (timeListener != null && targetTime > 0) {
                if (timestamp > targetTime) {
                    long reachedTime = targetTime;
                    targetTime = 0;
                    timeListener.onTimeReached(timestamp, reachedTime);
                }
            }

            postDelayed(this, 1000);
        }
    };
    private long targetTime;
    private OnTimeReachedListener timeListener;

    /**
     * absoluteTime is in the same milliseconds as AppSession's current time; 0 or less never
     * fires.
     */
    public void scheduleCallback(long absoluteTime, OnTimeReachedListener timeListener) {
        targetTime = absoluteTime;
        this.timeListener = timeListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the first tick at once, so the time shows as soon as the view is attached.
        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tickRunnable);
    }


    public interface OnTimeReachedListener {
        void onTimeReached(long currentTime, long targetTime);
    }

}
