/*
 * Shows and cancels app notifications through one shared NotificationManager. Only createChannels
 * assigns that manager, so it must run before showNotification. On Android O and later,
 * createChannels also registers a group holding the "channel_push" and "channel_im" channels,
 * which showNotification selects by number. getNotifyId hands out stable ids per string key,
 * starting at 10000, and cancelByKey and reset work on that same map.
 */
package com.tormerex.cloud.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.core.app.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {
	private static NotificationManager notificationManager;
	private static long lastNotifyTime;
	private static Map<String, Integer> notifyIds = new HashMap<>();
	private static int nextNotifyId = 10000;

	/**
	 * 通知
	 *
	 * @param notifyId   通知ID
	 * @param tent       意图
	 * @param title      标题
	 * @param tickerText 提示文字
	 * @param msg        消息
	 * @param channel    消息分组
	 */
	public static void showNotification(int notifyId, Intent tent, CharSequence title, CharSequence tickerText, CharSequence msg, int channel) {
		// notifyId doubles as the PendingIntent request code, so each notification keeps its own
		// intent. FLAG_UPDATE_CURRENT replaces the extras when the same id is shown again.
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), notifyId, tent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Channel 0 maps to "channel_im" and 1 to "channel_push"; any other value leaves the
		// channel id null.
		String channelId = null;
		if (channel == 0) {
			channelId = "channel_im";
		} else if (channel == 1) {
			channelId = "channel_push";
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), channelId);
		builder.setAutoCancel(true);
		builder.setContentText(msg);
		builder.setTicker(tickerText);
		builder.setContentTitle(title);
		builder.setSmallIcon(App.getNotifyIcon());
		Bitmap notifyBmp = BitmapFactory.decodeResource(App.getInstance().getResources(), R.mipmap.ic_launcher);
		builder.setLargeIcon(notifyBmp);

		long now = SystemClock.elapsedRealtime();
		// Sound and vibration are requested only when more than 1000 ms have passed since the last
		// alerting notification, and lastNotifyTime moves only inside this branch. With calls at
		// t, t+500 and t+1100 ms, the first and third alert and the second shows silently.
		if (now - lastNotifyTime > 1000) {
			//需要通知
			boolean isOpenVoice = BaseApplication.getInstance().getBoolean2("voice", true);
			boolean isOpenVibrate = BaseApplication.getInstance().getBoolean2("vibration", true);
			// With both settings off, neither branch sets defaults, so the notification is silent.
			if (isOpenVibrate && isOpenVoice) {
				//声音和震动均开启
				builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
			} else if (!isOpenVibrate) {
				if (isOpenVoice) {
					//关闭震动 开启声音
					builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
				}
			} else {
				//开启震动 关闭声音
				builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
			}
			lastNotifyTime = now;
		}
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		notificationManager.notify(notifyId, notification);
	}

	public static void cancel(int notifyId) {
		if (notificationManager != null) {
			// 取消的时候的通知的ID
			notificationManager.cancel(notifyId);
		}
	}

	public static void cancelAll() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	/**
	 * Only keys registered through getNotifyId are found. Canceling leaves the key mapped, so the
	 * same id is used again next time.
	 */
	public static void cancelByKey(String groupKey) {
		if (notifyIds.containsKey(groupKey)) {
			cancel(notifyIds.get(groupKey));
		}
	}

	/**
	 * On O and later the notification is bound to channelId; earlier versions get a bare
	 * Notification with no channel.
	 */
	public static Notification createNotification(Context context, String channelId) {
		Notification.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			builder = new Notification.Builder(context.getApplicationContext(), channelId);
			return builder.build();
		} else {
			return new Notification();
		}
	}

	/**
	 * The first new key gets 10000 and the next 10001, while a repeated key returns its stored id.
	 */
	public static int getNotifyId(String key) {
		int id;
		if (notifyIds.containsKey(key)) {
			id = notifyIds.get(key);
		} else {
			id = nextNotifyId++;
			notifyIds.put(key, id);
		}
		return id;
	}

	/**
	 * Clearing the map restarts numbering at 10000, so ids can repeat after a reset. cancelAll
	 * removes any notifications shown under the old ids.
	 */
	public static void reset() {
		nextNotifyId = 10000;
		notifyIds.clear();
		cancelAll();
	}

	public static void createChannels(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			String groupId = "kedu_group";
			String groupName = "信息";
			NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
			notificationManager.createNotificationChannelGroup(group);

			String channelId = "channel_push";
			String channelName = "推送";
			int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
			channel.setDescription("推送信息");
			channel.setGroup(groupId);
			notificationManager.createNotificationChannel(channel);

			channelId = "channel_im";
			channelName = "消息";
			channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
			channel = new NotificationChannel(channelId, channelName, channelImportance);
			channel.setDescription("交流消息");
			channel.setGroup(groupId);
			notificationManager.createNotificationChannel(channel);
		}
	}
}
