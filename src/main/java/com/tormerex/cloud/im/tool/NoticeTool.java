/*
 * Builds and posts system notifications through a singleton bound to the application context.
 * sendNotify wraps the intent in a PendingIntent and sets the icons, ticker, title and text. It
 * then picks sound and vibration from the caller's flag and the current ringer mode, and posts
 * under the given id. Custom notifications use CUSTOM_NOTIFY_ID, which is the id that
 * clearAllNotification cancels.
 */
package com.tormerex.cloud.im.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;

import androidx.core.app.NotificationCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.app.App;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public class NoticeTool {

    /**
     * 自定义通知
     */
    public final static int CUSTOM_NOTIFY_ID = 10000;

    private static NoticeTool mNoticeManager;

    private NotificationManager mNotificationManager; // 系统通知栏管理
    private AudioManager mAudioManager; // 系统声音管理
    private Context mContext;

    private NoticeTool(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Created on the first call with App.getInstance(), and reused on every later call.
     */
    public static NoticeTool getInstance() {
        if (mNoticeManager == null) {
            mNoticeManager = new NoticeTool(App.getInstance());
        }
        return mNoticeManager;
    }

    private void sendCustomNotification(CustomNotification message) {
        Intent intent = new Intent(mContext, MainActivity.class);

        // Uses the message content as both the ticker and the body under a fixed title, and asks
        // for sound.
        sendNotify(intent, null, message.getContent(), "嘟嘟提醒：", message.getContent(), CUSTOM_NOTIFY_ID, true);
    }

    /**
     * 清除所有消息栏的消息
     */
    public void clearAllNotification() {
        // Cancels only the notification posted under CUSTOM_NOTIFY_ID. Notifications posted with
        // other ids stay.
        mNotificationManager.cancel(CUSTOM_NOTIFY_ID);
    }

    /**
     * 发送消息栏提醒
     */
    public void sendNotify(Intent intent, Bitmap icon, String ticker, String title, String content, int notifyId, boolean playRing) {
        // Without an intent there is nothing to open on tap, so nothing is posted.
        if (intent == null) {
            return;
        }
        // The channel is created at start by NotificationHelper.createChannels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "channel_push");
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an equal
        // intent is reused and takes this intent's extras.
        PendingIntent pending = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Green light that stays on for 300 ms and off for 1000 ms.
        builder.setLights(Color.GREEN, 300, 1000);

        builder.setAutoCancel(true); // 点击后自动消失
        builder.setSmallIcon(R.mipmap.ic_launcher); // 设置系统小图标

        // Falls back to the launcher icon when the caller passes no large icon.
        Bitmap mBitmap = (null == icon) ?
                BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher) //应用程序图标
                : icon;
        builder.setLargeIcon(mBitmap); // 设置系统大图标
        builder.setTicker(ticker);

        // 声音（震动）
        boolean isPlayRing = playRing;
        boolean isPlayVibrate = false;
        // Silent mode cancels any requested sound. Vibrate mode and normal mode both turn on
        // vibration.
        switch (mAudioManager.getRingerMode()) { // 响铃模式
            case AudioManager.RINGER_MODE_SILENT: // 无声无震动
                isPlayRing = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE: // 震动模式
            case AudioManager.RINGER_MODE_NORMAL: // 普通模式
                isPlayVibrate = true;
                break;
        }

        if (isPlayRing) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        if (isPlayVibrate) {
            // Waits 300 ms, vibrates for 100 ms, pauses for 300 ms, then vibrates for 100 ms.
            builder.setVibrate(new long[]{300, 100, 300, 100});
        }

        builder.setContentIntent(pending);
        builder.setContentTitle(title);
        builder.setContentText(content);
        // Posting again with the same notifyId replaces the earlier notification instead of adding
        // a new one.
        mNotificationManager.notify(notifyId, builder.build());
    }

}
