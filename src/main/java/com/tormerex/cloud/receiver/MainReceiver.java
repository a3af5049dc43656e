package com.tormerex.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerex.cloud.service.AppService;
import com.tormerex.cloud.util.LogManager;

public class MainReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            LogManager.verbose("MainReceiver onReceive " + intent.toString());
        }

        AppService.start(context);
    }

}
