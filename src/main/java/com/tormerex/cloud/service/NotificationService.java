package com.tormerex.cloud.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;

@TargetApi(18)
public class NotificationService extends NotificationListenerService {
    private static boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.debug("NotificationService-----onCreate");
        // 每3秒检查一次 AppService，未运行时重新启动
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!destroyed) {
                    boolean serviceRunning = SystemUtil.isServiceRunning(NotificationService.this, AppService.class);
                    if (!serviceRunning) {
                        Intent intent = new Intent(NotificationService.this, AppService.class);
                        NotificationService.this.startService(intent);
                    }
                    SystemClock.sleep(3 * 1000);
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogManager.debug("NotificationService-----onDestroy");
        destroyed = true;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogManager.debug("NotificationService-----onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogManager.debug("NotificationService-----onNotificationRemoved");
    }
}
