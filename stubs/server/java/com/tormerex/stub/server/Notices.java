// A part of the business server stand-in: how the server tells users of the events it stores. As the real server calls
// the IM service, it hands its notices to the IM service's stand-in (stubs/nim, NimState) in the same JVM:
// - the accounts: every user is registered with the IM service with name and head (at start and on mCommon/RegisteUserToIM);
// - a card: a text message from the notice account "kedududu" in the user's chat with it, its remote extension holding the
//   fields MsgViewHolderText reads (type, id, caption, title, content and the card's own keys);
// - a push: the PushMessage JSON ({id, type, cls, itemId, message, date, data}) as an IM custom notification, which the
//   app hands to its push handler (MessageHandler -> App.receivePush -> PushReceiver, which keeps it as a red dot).
// The IM service holds what it gets for an account until that account logs in. A server started on its own (no Android
// in the JVM) has no IM service beside it and delivers nothing.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.local.NimState;

import java.util.HashMap;
import java.util.Map;

final class Notices {

    /** The IM account the server's cards come from (the app shows its chat without an input bar). */
    static final String ACCOUNT = "kedududu";

    private static final boolean IM = Notices.class.getClassLoader().getResource("android/os/Looper.class") != null;

    private Notices() {
    }

    /** Registers the notice account and every user of the state with the IM service. */
    static void registerAll(State s) {
        if (IM) {
            NimState.register(ACCOUNT, "系统通知", null);
            for (JSONObject user : s.table("users")) {
                register(user);
            }
        }
    }

    static void register(JSONObject user) {
        if (IM) {
            NimState.register(StartApi.imAccount(user), user.getString("UserName"), user.getString("HeadIco"));
        }
    }

    /**
     * A card of this type to each of these users: caption is the card's kind, content its text, fields the card's own
     * keys and values (id, makeDate, ...).
     */
    static void card(State s, Iterable<?> userIds, String type, String caption, String title, String content, String... fields) {
        Map<String, Object> extension = new HashMap<>();
        extension.put("type", type);
        extension.put("caption", caption);
        extension.put("title", title);
        extension.put("content", content);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            extension.put(fields[i], fields[i + 1]);
        }
        for (Object id : userIds) {
            JSONObject user = s.user(String.valueOf(id));
            if (IM && user != null) {
                NimState.sendText(ACCOUNT, StartApi.imAccount(user), content, new HashMap<>(extension));
            }
        }
    }

    /** A push of the red-dot group cls to each of these users: type is the group's item kind, itemId the item. */
    static void push(State s, Iterable<?> userIds, String cls, int type, String itemId, String message) {
        push(s, userIds, cls, type, itemId, message, new JSONArray());
    }

    /** A push with its data: [PushChild {id, type}], an event of the item that the app keeps as an unread child of its red dot. */
    static void push(State s, Iterable<?> userIds, String cls, int type, String itemId, String message, JSONArray data) {
        for (Object id : userIds) {
            JSONObject user = s.user(String.valueOf(id));
            if (IM && user != null) {
                JSONObject push = new JSONObject(true);
                push.put("id", State.newId());
                push.put("type", type);
                push.put("cls", cls);
                push.put("itemId", itemId);
                push.put("message", message);
                push.put("date", State.now());
                push.put("data", data);
                NimState.sendCustomNotification(ACCOUNT, StartApi.imAccount(user), push.toJSONString());
            }
        }
    }
}
