// Stand-in for the Xiaomi MiPush SDK (vendor download, not served): the app's receiver base. MiPushClient
// broadcasts its command results (and a test may broadcast a message) to the app's own package with
// ACTION_RECEIVE; onReceive hands them to these methods.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_REGISTER = "register";
    static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage c = (MiPushCommandMessage) command;
            if (intent.getBooleanExtra(EXTRA_REGISTER, false)) {
                onReceiveRegisterResult(context, c);
            }
            onCommandResult(context, c);
        } else if (message instanceof MiPushMessage) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
