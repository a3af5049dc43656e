// Stand-in for the NIM SDK class: the entry point of the in-memory IM client (state in com.netease.nimlib.local.NimState).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    /** Starts a fresh in-memory store for this process; a non-null loginInfo logs in at once. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NimState.init(context, options);
        if (loginInfo != null) {
            NimState.login(loginInfo);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        return NimState.service(clazz);
    }

    public static StatusCode getStatus() {
        return NimState.status;
    }

    public static void toggleNotification(boolean on) {
        NimState.notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        NimState.notificationConfig = config;
    }
}
