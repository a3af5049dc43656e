package com.tormerex.core.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormerex.core.app.BaseApplication;

/**
 * Short toasts over the application context. Safe to call from any thread: off the main thread
 * the toast is posted to it. Empty texts are not shown.
 */
public class ToastUtil {

    private static Handler mainHandler;

    public static void show(final CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                show(text);
            }
        });
    }

    public static void show(int resId) {
        show(BaseApplication.getInstance().getText(resId));
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void toast(CharSequence text) {
        show(text);
    }
}
