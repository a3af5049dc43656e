// Stand-in for the NIM SDK class: how incoming messages are shown in the status bar.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public boolean ring = true;
    public boolean vibrate = true;
    public boolean downTimeToggle;
    /** "HH:mm" */
    public String downTimeBegin;
    /** "HH:mm" */
    public String downTimeEnd;
}
