/*
 * Static wrapper over the Xiaomi MiPush client that hands the App instance as context to every SDK
 * call. It registers and unregisters the device, pauses and resumes delivery, and manages aliases,
 * topics, user accounts and the accepted delivery window. replaceAlias leaves the given id as the
 * only alias it knows of and then resumes push.
 */
package com.tormerex.cloud.im.tool;

import android.util.Log;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.util.LogManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 小米推送工具类
 */
public class MiTool {

    public static void registerPush() {
        LogManager.debug("push MiTool registerPush");
        MiPushClient.registerPush(App.getInstance(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    public static void unregisterPush() {
        LogManager.debug("push MiTool unregisterPush");
        MiPushClient.unregisterPush(App.getInstance());
    }

    public static void resumePush() {
        LogManager.debug("push MiTool resumePush 启动推送");
        MiPushClient.resumePush(App.getInstance(), null);
    }

    public static void pausePush() {
        LogManager.debug("push MiTool pausePush 停止推送");
        MiPushClient.pausePush(App.getInstance(), null);
    }

    /**
     * 设置id
     *
     * @param userId
     */
    public static void setAlias(String userId) {
        // A null alias list counts as none. The alias is set only when the id is not already
        // bound, which avoids a repeat call.
        List<String> setAll = MiPushClient.getAllAlias(App.getInstance());
        if (setAll == null || !setAll.contains(userId)) {
            MiPushClient.setAlias(App.getInstance(), userId, null);
        }
    }

    /**
     * 移除其它id
     *
     * @param userId
     */
    public static void replaceAlias(String userId) {

        // Becomes true only if userId was already among the bound aliases.
        boolean removeOther = false;

        List<String> setAll = MiPushClient.getAllAlias(App.getInstance());
        if (setAll != null) {
            // userId is removed first so that the loop unbinds every other alias but keeps this
            // one. Example: with [a, b] bound, userId a unbinds b and sets nothing, while userId c
            // unbinds a and b and then sets c.
            removeOther = setAll.remove(userId); //没有则返回false
            for (String older : setAll) {
                unsetAlias(older);
            }
        }
        // A new setAlias call is made only when the id was not bound yet. Push is resumed in both
        // branches.
        if (removeOther) {
            LogManager.debug("push MiPushReceiver  removeOther = " + userId);
        } else {
            LogManager.debug("push MiPushReceiver  setAlias = " + userId);
            MiPushClient.setAlias(App.getInstance(), userId, null);
        }
        // 启动推送
        resumePush();
    }

    /**
     * 移除id
     *
     * @param userId
     */
    public static void unsetAlias(String userId) {
        MiPushClient.unsetAlias(App.getInstance(), userId, null);
    }

    /**
     * Passes the start and end hour and minute unchanged to MiPush as the window in which pushes
     * are accepted.
     */
    public static void setAcceptTime(int startHour, int startMin, int endHour, int endMin) {
        MiPushClient.setAcceptTime(App.getInstance(), startHour, startMin, endHour, endMin, null);
    }

    public static void subscribe(final String topic) {
        MiPushClient.subscribe(App.getInstance(), topic, null);
    }

    public static void unsubscribe(final String topic) {
        MiPushClient.unsubscribe(App.getInstance(), topic, null);
    }

    public static void setUserAccount(String userAccount) {
        MiPushClient.setUserAccount(App.getInstance(), userAccount, null);
    }

    public static void unsetUserAccount(String userAccount) {
        MiPushClient.unsetUserAccount(App.getInstance(), userAccount, null);
    }

    /**
     * 小米推送打印日志
     */
    public static void showMiLog() {
        // Routes MiPush SDK log output to Logcat at debug level under tags that start with "push".
        LoggerInterface mMiLog = new LoggerInterface() {
            @Override
            public void setTag(String s) {
                Log.d("push setTag", s);
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d("push MiPushMiTool" ,content, t);

            }

            @Override
            public void log(String content) {
                Log.d("push MiPushMiTool" ,content);
            }
        };
        Logger.setLogger(App.getInstance(), mMiLog);
    }

}
