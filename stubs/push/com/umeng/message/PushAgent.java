// Stand-in for Umeng push (com.umeng.message), whose SDK needs the Umeng servers: nothing is sent anywhere.
// Registration succeeds locally with a device token made once per install; aliases are kept in memory, enable/disable
// always succeed; callbacks come on the main looper. A received message reaches the handler set here
// (getMessageHandler().dealWithCustomMessage).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> aliases = new HashSet<>();
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(final UPushRegisterCallback callback) {
        final String token = getRegistrationId();
        main.post(() -> callback.onSuccess(token));
    }

    /** The device token, made on first use and kept in the app's preferences. */
    private String getRegistrationId() {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        return token;
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void addAlias(final String alias, final String type, final UPushAliasCallback callback) {
        final boolean ok = !TextUtils.isEmpty(alias);
        if (ok) {
            aliases.add(type + ":" + alias);
        }
        main.post(() -> callback.onMessage(ok, ok ? "" : "alias is empty"));
    }

    public void deleteAlias(final String alias, final String type, final UPushAliasCallback callback) {
        final boolean ok = !TextUtils.isEmpty(alias) && aliases.remove(type + ":" + alias);
        main.post(() -> callback.onMessage(ok, ok ? "" : "alias not bound"));
    }

    public void enable(final UPushSettingCallback callback) {
        main.post(callback::onSuccess);
    }

    public void disable(final UPushSettingCallback callback) {
        main.post(callback::onSuccess);
    }
}
