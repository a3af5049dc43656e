/*
 * Contract for anything that builds a Schedule from a Context.
 */
package com.tormerex.cloud.schedule;

import android.content.Context;

import com.tormerex.cloud.bean.Schedule;

public interface ScheduleProvider {

	public Schedule getSchedule(Context context);
}
