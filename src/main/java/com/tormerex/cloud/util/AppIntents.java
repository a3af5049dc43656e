/*
 * Builds Intents whose action is the app's package name plus ".action." and a suffix, so package p
 * with "refresh" gives the action p.action.refresh.
 */
package com.tormerex.cloud.util;

import android.content.Intent;

import com.tormerex.cloud.app.App;

/**
 * 应用常用的一些Intent
 */
public class AppIntents {

    /**
     * 创建一个行为Intent
     *
     * @param actionName 行为名字
     */
    public static Intent createActionIntent(String actionName) {
        return new Intent(buildActionName(actionName));
    }

    /**
     * 构建完整的行为名字
     */
    private static String buildActionName(String actionName) {
        return App.getInstance().getPackageName() + ".action." + actionName;
    }
}
