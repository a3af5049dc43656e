/*
 * Shows a single draggable icon in a system overlay window above other apps. The constructor
 * builds the view and its window layout parameters once, and those are reused on every show.
 * setVisible adds the view to the WindowManager or removes it, and uses isShown to skip calls that
 * would not change anything. Tapping the icon while it is shown refreshes GuideHintManager and
 * hides the icon. The static show and hide do nothing until getInstance has created the instance.
 */
package com.tormerex.cloud.app;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.tormerex.cloud.R;
import com.tormerex.cloud.view.DraggableImageView;

public class FloatingBall {
    private static FloatingBall instance;

    private DraggableImageView floatView;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private Boolean isShown = false;
    private Context appContext;

    private FloatingBall(Context context) {
        // The application context is held instead of the passed one, so this long-lived singleton
        // does not keep a reference to an activity.
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        floatView = new DraggableImageView(appContext);
        // 设置图标
        floatView.setImageResource(R.drawable.ic_duxiaomi);
        floatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShown) {
                    GuideHintManager.getInstance(appContext).refresh();
                    setVisible(false);
                }
            }
        });
        // 设置LayoutParams
        layoutParams = new LayoutParams();
        // From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY. Older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;

        // Not focusable, so key input and focus stay with the windows underneath.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // With TOP|LEFT gravity, x and y are measured from the top-left corner. For example, on a
        // 1080x1920 screen at density 3, the start point is x = 1080 - 195 = 885 and y = 1920 -
        // 540 = 1380.
        layoutParams.x = (int) (App.getInstance().getScreenWidth() - 65 * App.getInstance().getScreenDensity());//初始位置
        layoutParams.y = (int) (App.getInstance().getScreenHeight() - 180 * App.getInstance().getScreenDensity());
        // attach to window manager
        floatView.attachWindow(windowManager, layoutParams);
    }

    public static FloatingBall getInstance(Context context) {
        if (instance == null)
            instance = new FloatingBall(context);
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            // The view is hidden before the reference is dropped, so it is not left attached to
            // the window manager.
            instance.setVisible(false);
            instance = null;
        }
    }

    public static void show() {
        if (instance != null)
            instance.setVisible(true);
    }

    public static void hide() {
        if (instance != null)
            instance.setVisible(false);
    }

    public void setVisible(boolean visible) {
        // Returns early when the state already matches, so the view is not added twice or removed
        // while not attached.
        if (visible == isShown)
            return;
        try {
            if (visible)
                windowManager.addView(floatView, layoutParams);
            else
                windowManager.removeView(floatView);
            // isShown changes only after addView or removeView succeeds. If the call fails, the
            // flag keeps its old value and a later call tries again.
            isShown = visible;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
