package com.tormerex.cloud.push;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.push.InstantReply;
import com.tormerex.cloud.bean.push.PushChild;
import com.tormerex.cloud.bean.push.PushMessage;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Where every push payload arrives (Umeng, Xiaomi, the IM's custom notifications): a PushMessage JSON
 * ({type, cls, id, data, ...}) is handed to the app's open screens as the broadcast
 * "com.tormerex.cloud.push" (extras type, cls and pushMessage, which BaseActivity.onPushReceive reads); one about an
 * item (itemId) is kept as that item's red dot (RedDotDBHelper), which the badges count.
 * A message that comes again through another channel is handed on once.
 */
public class PushReceiver {

	private static final Set<String> receivedIds = new HashSet<>();

	/**
	 * @param message  the payload
	 * @param property the channel it came through ("UM", "MI", "NIM")
	 */
	public static void receivePush(String message, String property) {
		LogManager.debug("push " + property + " " + message);
		if (TextUtils.isEmpty(message)) {
			return;
		}
		PushMessage<?> pushMessage = JsonUtils.toObject(message, PushMessage.class);
		if (pushMessage == null || TextUtils.isEmpty(pushMessage.cls)) {
			return;
		}
		synchronized (receivedIds) {
			if (!TextUtils.isEmpty(pushMessage.id) && !receivedIds.add(pushMessage.id)) {
				return;
			}
		}
		if ("P100160000".equals(pushMessage.cls)) {
			keepInstantReply(message);
		} else if (!TextUtils.isEmpty(pushMessage.itemId) && App.getInstance().getLoginInfo() != null) {
			// A push about one item (an approval, a notice...) is its red dot under the push's group and type; its first
			// data element (PushChild), when it has one, an unread child of the item (what a task row's dot counts).
			JSONArray data = JSON.parseObject(message).getJSONArray("data");
			PushChild child = data == null || data.isEmpty() ? null : data.getObject(0, PushChild.class);
			RedDotDBHelper.getInstance().addRedDot(new RedDot(pushMessage, child, false, false, true, App.getInstance().getLoginInfo().Id));
		}
		Intent intent = new Intent("com.tormerex.cloud.push");
		intent.setPackage(App.getInstance().getPackageName());
		intent.putExtra("type", pushMessage.type);
		intent.putExtra("cls", pushMessage.cls);
		intent.putExtra("pushMessage", message);
		App.getInstance().sendBroadcast(intent);
	}

	/**
	 * A reply to one of my posts (P100160000, data [InstantReply]): kept in the InstantReply table that
	 * BriefInstantReplyActivity lists, and as the latest reply with the count that the feed's new-reply tip shows.
	 */
	private static void keepInstantReply(String message) {
		JSONArray data = JSON.parseObject(message).getJSONArray("data");
		if (data == null || data.isEmpty()) {
			return;
		}
		InstantReply reply = data.getObject(0, InstantReply.class);
		try {
			DbUtils.create(App.getInstance()).save(reply);
		} catch (DbException e) {
			LogManager.warn("reply not kept " + e);
		}
		App.getInstance().putString(true, "instant_repaly", JsonUtils.toJson(reply));
		App.getInstance().putInt(true, "instant_repaly_count", App.getInstance().getInt3(true, "instant_repaly_count", 0) + 1);
	}

	/** Forgets the messages received so far (logout). */
	public static void reset() {
		synchronized (receivedIds) {
			receivedIds.clear();
		}
	}
}
