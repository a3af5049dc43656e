package com.tormerex.cloud.module.schedule.provider;

import android.content.Context;

import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.module.schedule.cache.ScheduleCache;

/**
 * Supplies the next schedule from ScheduleCache.
 */
public class ScheduleProvider implements com.tormerex.cloud.schedule.ScheduleProvider {
	
	@Override
	public Schedule getSchedule(Context context) {
		return ScheduleCache.getInstance(context).getNextSchedule();
	}
}
