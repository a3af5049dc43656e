// Stand-in for the Xiaomi MiPush SDK (vendor download, not served), which needs the Xiaomi push server: nothing
// is sent anywhere. Registration succeeds locally with a generated regId; aliases, accounts, topics, the accept
// time and the paused flag are kept in memory. Each command's result is broadcast to the app's own
// PushMessageReceiver (action PushMessageReceiver.ACTION_RECEIVE).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    private static String regId;
    private static boolean paused;
    private static final Set<String> aliases = new LinkedHashSet<>();
    private static final Set<String> accounts = new LinkedHashSet<>();
    private static final Set<String> topics = new LinkedHashSet<>();

    private MiPushClient() {
    }

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        result(context, "register", true, regId);
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
        aliases.clear();
        accounts.clear();
        topics.clear();
    }

    public static synchronized void pausePush(Context context, String category) {
        paused = true;
    }

    public static synchronized void resumePush(Context context, String category) {
        paused = false;
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
        result(context, "set-alias", false, alias);
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
        result(context, "unset-alias", false, alias);
    }

    public static synchronized void setUserAccount(Context context, String userAccount, String category) {
        accounts.add(userAccount);
        result(context, "set-account", false, userAccount);
    }

    public static synchronized void unsetUserAccount(Context context, String userAccount, String category) {
        accounts.remove(userAccount);
        result(context, "unset-account", false, userAccount);
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
        result(context, "subscribe-topic", false, topic);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
        result(context, "unsubscibe-topic", false, topic);
    }

    public static synchronized void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        result(context, "accept-time", false, String.format("%02d:%02d", startHour, startMin), String.format("%02d:%02d", endHour, endMin));
    }

    private static void result(Context context, String command, boolean register, String... args) {
        Logger.log(command + " " + Arrays.toString(args) + (paused ? " (paused)" : ""));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage(command, Arrays.asList(args), 0));
        intent.putExtra(PushMessageReceiver.EXTRA_REGISTER, register);
        context.sendBroadcast(intent);
    }
}
