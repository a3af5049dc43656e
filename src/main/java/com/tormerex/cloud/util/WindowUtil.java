package com.tormerex.cloud.util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar appearance: a transparent status bar that the content lies under, and dark status
 * bar icons and text on a light background. The dark-text setters return false where the system
 * can't do it (below Android 6), so the caller can draw its own darker status bar instead.
 */
public class WindowUtil {

    public static void setTranslucentStatus(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Dark status bar icons and text when dark is true, light ones otherwise. */
    public static boolean setStatusBarDarkMode(Window window, boolean dark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static boolean setStatusBarLightMode(Window window, boolean dark) {
        return setStatusBarDarkMode(window, dark);
    }

    public static boolean setStatusBarDark(Window window, boolean dark) {
        return setStatusBarDarkMode(window, dark);
    }

    public static boolean setStatusBarDarkFont(Window window, boolean dark) {
        return setStatusBarDarkMode(window, dark);
    }

    public static boolean setLightStatusBar(Window window, boolean dark) {
        return setStatusBarDarkMode(window, dark);
    }

    public static boolean setStatusBarMode(Window window, boolean dark) {
        return setStatusBarDarkMode(window, dark);
    }

    public static boolean setDarkStatusBarText(Window window, boolean dark) {
        return setStatusBarDarkMode(window, dark);
    }
}
