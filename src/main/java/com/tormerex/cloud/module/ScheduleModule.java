/*
 * Drives schedule reminders from service and clock events. loadModule registers this object as a
 * CoreService listener, adds a ScheduleListener to the app, initialises the ScheduleDao, registers
 * three task tags and sets five Warn interface versions. The service's onCreate callback supplies
 * the ScheduleAlarmHelper that the later network and time callbacks use, and onDestroy releases
 * it.
 */
package com.tormerex.cloud.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.bean.ScheduleTaskType;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.schedule.alarm.ScheduleAlarmHelper;
import com.tormerex.cloud.schedule.listener.ScheduleListener;
import com.tormerex.cloud.schedule.task.AddScheduleRequest;
import com.tormerex.cloud.schedule.task.ScheduleDeleteTask;
import com.tormerex.cloud.schedule.task.ScheduleUpdateTask;
import com.tormerex.cloud.schedule.dao.ScheduleDao;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.http.HttpHelper;

import java.util.Map;

/**
 * 日程：每分钟都会检测一下所有的日程；当时间、日期或时区改变时，会重新处理日程
 */
public class ScheduleModule implements IModule, CoreService.CoreServiceListener {

	public final static String NAME = "schedule";
	/**
	 * Set only in onCreate; the time callbacks check whether it is still null before using it.
	 */
	private ScheduleAlarmHelper mScheduleCache;

	public ScheduleModule() {
		// 保留对Predicate类的引用，不会执行
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public String getModuleName() {
		return NAME;
	}

	@Override
	public boolean notifySomethingChanged(int reason, Bundle bundle) {
		return false;
	}

	@Override
	public void onLogin() {
		
	}

	@Override
	public void onLogout() {
		
	}

	@Override
	public void loadModule() {
		CoreService.registerListener(this, true);
		AppContext.getInstance().addListener(new ScheduleListener());
		
		// The DAO is initialised with the application context before any schedule task tags are
		// registered.
		ScheduleDao.getInstance(AppContext.getInstance()).init();
		
		initBackgroundTask();
		
		initInterfaceVersion();
	}
	
	/**
	 * 初始化耗时操作的任务类
	 */
	private void initBackgroundTask(){
		BackgroundTask.registerTaskType(NAME, ScheduleTaskType.ADDSCHEDULE.name());
		BackgroundTask.registerTaskType(NAME, ScheduleTaskType.UPDATESCHEDULE.name());
		BackgroundTask.registerTaskType(NAME, ScheduleTaskType.DELETESCHEDULE.name());
	}

	/**
	 * 初始化接口版本
	 */
	private void initInterfaceVersion(){
		HttpHelper.setInterfaceVersion("Warn/GetWarnDateByMonth", "2");
		HttpHelper.setInterfaceVersion("Warn/UpdateWarn", "4");
		HttpHelper.setInterfaceVersion("Warn/CreateWarn", "3");
		HttpHelper.setInterfaceVersion("Warn/GetWarnDetail", "2");
		HttpHelper.setInterfaceVersion("Warn/GetMyWarns", "2");
	}
	
	@Override
	public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
		// Each of the three registered tags maps to its own task class; any other tag, or null,
		// gives null.
		if (TextUtils.equals(tag, ScheduleTaskType.ADDSCHEDULE.name())) {
			return new AddScheduleRequest(json, extras);
		}else if (TextUtils.equals(tag, ScheduleTaskType.UPDATESCHEDULE.name())) {
			return new ScheduleUpdateTask(json, extras);
		}else if (TextUtils.equals(tag, ScheduleTaskType.DELETESCHEDULE.name())) {
			return new ScheduleDeleteTask(json, extras);
		}
		return null;
	}

	@Override
	public Class getMainPath() {
		return null;
	}

	@Override
	public void onCreate(CoreService service) {
		mScheduleCache = ScheduleAlarmHelper.getInstance(service);
	}

	@Override
	public void onStart(CoreService service, String action, Intent intent) {
		
	}

	@Override
	public void onNetworkConnectChanged(CoreService service, NetworkState from, NetworkState to) {
		// A change to any state other than NONE triggers sync(false); losing the connection does
		// nothing here.
		if (to != NetworkState.NONE) {
			mScheduleCache.sync(false);
		}
	}

	@Override
	public void onDestroy(CoreService service) {
		// Releases the static ScheduleAlarmHelper state when the service is destroyed.
		ScheduleAlarmHelper.release();
	}

	@Override
	public void onTimeChanged(CoreService service, String action) {
		// Trace for ACTION_TIME_TICK: this branch runs checkDueSchedules. A tick is none of the
		// three actions tested next, so the else branch also runs refresh, and each tick does
		// both.
		if (Intent.ACTION_TIME_TICK.equals(action) && mScheduleCache != null) {
			mScheduleCache.checkDueSchedules();
		}
		// A change of time, date or time zone calls resetAlarms instead of refresh. Every other
		// action, ticks included, calls refresh.
		if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			if (mScheduleCache != null) {
				mScheduleCache.resetAlarms();
			}
		} else {
			if (mScheduleCache != null) {
				mScheduleCache.refresh();
			}
		}
	}
}
