/*
 * A loading dialog that counts nested show calls and closes only when each has a matching dismiss,
 * while keeping the spinner up long enough not to flash. showDelayed reveals the spinner either at
 * once or after 500 ms. Once it is visible, hideRunnable is posted 400 ms later to close the
 * dialog if the count has reached zero. dismiss closes at once only if the spinner never appeared
 * or 400 or 900 ms have passed since the show began; otherwise it leaves the closing to
 * hideRunnable. Both runnables are posted on backgroundView and cancelled by forceDismiss.
 */
package com.tormerex.cloud.view;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tormerex.cloud.R;

/**
 * 加载等待对话框，可延迟显示进度，并按显示次数计数
 */
public class LoadingDialog extends Dialog {

    private View backgroundView;
    private MaterialProgressView progressView;
    private int showCount;
    private boolean showBackground;
    private long showStartTime;
    private boolean loadingShown;
    private boolean useLongDelay;

    /**
     * Timing: short mode posts this 400 ms after the show and long mode 500 + 400 = 900 ms after
     * it, matching the thresholds in dismiss.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            if (isShowing() && showCount <= 0) {
                forceDismiss();
            }
        }
    };
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing() && !loadingShown) {
                loadingShown = true;
                backgroundView.setVisibility(showBackground ? View.VISIBLE : View.GONE);
                progressView.setVisibility(View.VISIBLE);
                backgroundView.removeCallbacks(hideRunnable);
                backgroundView.postDelayed(hideRunnable, 400);
            }
        }
    };

    public LoadingDialog(Context context, boolean showBackground, int color) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.view_wait_layout);
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = attributes.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources().getDisplayMetrics());
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setAttributes(attributes);
        backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setVisibility(showBackground ? View.VISIBLE : View.GONE);
        progressView = findViewById(R.id.progressbar);
        progressView.setProgressStyle(0);
        progressView.setColorSchemeColors(color);
        this.showBackground = showBackground;
    }

    /**
     * Closes regardless of the count and drops both pending runnables, so neither fires after the
     * dialog has closed.
     */
    public void forceDismiss() {
        showCount = 0;
        backgroundView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        backgroundView.removeCallbacks(this.showRunnable);
        backgroundView.removeCallbacks(this.hideRunnable);
        super.dismiss();
    }

    public void showDelayed(boolean useLongDelay) {
        // Only the first call while hidden resets the count and starts timing; later calls only
        // add to the count.
        if (!isShowing()) {
            showCount = 0;
            showStartTime = SystemClock.elapsedRealtime();
            this.useLongDelay = useLongDelay;
            if (useLongDelay) {
                loadingShown = false;
                backgroundView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                backgroundView.postDelayed(this.showRunnable, 500);
            } else {
                loadingShown = true;
                backgroundView.setVisibility(showBackground ? View.VISIBLE : View.GONE);
                progressView.setVisibility(View.VISIBLE);
                backgroundView.postDelayed(this.hideRunnable, 400);
            }
        }
        showCount++;
        super.show();
    }

    @Override
    public void dismiss() {
        // Calls while hidden are ignored. An extra dismiss during the hold period can take the
        // count below zero, and hideRunnable treats that the same as zero.
        if (isShowing()) {
            showCount--;
            if (showCount <= 0) {
                if (loadingShown) {
                    long removingTime = SystemClock.elapsedRealtime() - showStartTime;
                    // 显示时间过短时不立即关闭，由hideRunnable稍后关闭
                    if (removingTime < (useLongDelay ? 900 : 400))
                        return;
                }
                forceDismiss();
            }
        }
    }

    @Override
    public void show() {
        showDelayed(false);
    }
}
