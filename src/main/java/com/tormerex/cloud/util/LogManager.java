/*
 * Provides central app logging on top of the orhanobut Logger, configured once in the static block
 * with the tag "demoapp". info and error always print, while debug, verbose and warn print only
 * after setDebug(true). addLog also keeps an in-memory history of AppLog entries, capped at 500,
 * and pushes each new entry to the single registered listener.
 */
package com.tormerex.cloud.util;

import android.util.Log;

import com.tormerex.cloud.bean.AppLog;

import java.util.ArrayList;
import java.util.List;

public class LogManager {
    private static boolean debugEnabled;
    private static int maxLogSize = 500;
    private static List<AppLog> logs = new ArrayList<>();
    private static LogListener listener;

    static {
        com.orhanobut.logger.PrettyFormatStrategy config = com.orhanobut.logger.PrettyFormatStrategy.newBuilder().showThreadInfo(false).methodCount(2).methodOffset(1).tag("demoapp").build();
        com.orhanobut.logger.Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(config));
    }

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void info(String msg) {
        com.orhanobut.logger.Logger.d(msg, new Object[0]);
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            com.orhanobut.logger.Logger.d(msg, new Object[0]);
        }
    }

    public static void verbose(String msg) {
        if (debugEnabled) {
            com.orhanobut.logger.Logger.v(msg);
        }
    }

    public static void error(String msg) {
        com.orhanobut.logger.Logger.e(msg);
    }

    public static void warn(String msg) {
        if (debugEnabled) {
            com.orhanobut.logger.Logger.d(msg);
        }
    }

    public static void addLog(String msg) {
        // Once the list holds 500 entries, the oldest is dropped before the new one is added, so
        // the size never passes 500.
        if (logs.size() == maxLogSize) {
            logs.remove(0);
        }
        AppLog log = new AppLog(System.currentTimeMillis(), msg);
        logs.add(log);
        // The listener is called whatever the debug flag says; only the Log.e echo below depends
        // on that flag.
        if (listener != null) {
            listener.onLog(log);
        }
        if (debugEnabled) {
            Log.e("demoapp", msg);
        }
    }

    public static List<AppLog> getLogs() {
        // Returns the live list itself, so entries added later show up in it.
        return logs;
    }

    public static void setListener(LogListener listener) {
        LogManager.listener = listener;
    }

    public interface LogListener {
        void onLog(AppLog log);
    }
}
