/*
 * Handles an alarm broadcast: it reads the long time extra and, when ScheduleCache has an alert
 * for that time, opens ScheduleAlertActivity with the same time.
 */
package com.tormerex.cloud.module.schedule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerex.cloud.module.schedule.activity.ScheduleAlertActivity;
import com.tormerex.cloud.module.schedule.cache.ScheduleCache;
import com.tormerex.cloud.util.LogManager;

public class AlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields 0.
		long time = intent.getLongExtra("time", 0);
		
		if (ScheduleCache.getInstance(context).hasAlertSchedule(time)){
            Intent i = new Intent(context, ScheduleAlertActivity.class);
            i.putExtra("time", time);
            // Needed because a receiver's Context is not an Activity, so starting one requires a
            // new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
		}

        LogManager.debug("AlarmReceiver onReceive " + time);
	}

}
