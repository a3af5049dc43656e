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
        com.b.a.h config = com.b.a.h.a().a(false).a(2).b(1).a("demoapp").a();
        com.b.a.f.a(new com.b.a.a_2(config));
    }

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void info(String msg) {
        com.b.a.f.a(msg, new Object[0]);
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            com.b.a.f.a(msg, new Object[0]);
        }
    }

    public static void warn(String msg) {
        if (debugEnabled) {
            com.b.a.f.a(msg);
        }
    }

    public static void addLog(String msg) {
        if (logs.size() == maxLogSize) {
            logs.remove(0);
        }
        AppLog log = new AppLog(System.currentTimeMillis(), msg);
        logs.add(log);
        if (listener != null) {
            listener.onLog(log);
        }
        if (debugEnabled) {
            Log.e("demoapp", msg);
        }
    }

    public static List<AppLog> getLogs() {
        return logs;
    }

    public static void setListener(LogListener listener) {
        LogManager.listener = listener;
    }

    public interface LogListener {
        void onLog(AppLog log);
    }
}
