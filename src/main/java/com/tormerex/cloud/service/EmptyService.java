package com.tormerex.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormerex.cloud.util.NotificationHelper;

/**
 * Started by CoreService with its foreground notification's id: it takes that notification into the
 * foreground too and ends at once, which takes the notification away while CoreService keeps running.
 */
public class EmptyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(832428, NotificationHelper.createNotification(this, "channel_im"));
		stopForeground(true);
		stopSelf();
		return START_NOT_STICKY;
	}
}
