/*
 * Attendance app module. loadModule publishes the instance for getInstance and registers interface
 * version "2" for the punch-clock endpoint. It also holds the current ShiftGroup and shared date
 * format patterns. It creates no background tasks, and its login and logout hooks do nothing.
 */
package com.tormerex.cloud.module.attendance;

import android.os.Build;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.attendance.ShiftGroup;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.net.HttpUtil;

import java.util.Map;

public class AttendanceModule implements AppModule{

	/**
	 * Set only in loadModule, so getInstance returns null until the module is loaded.
	 */
	private static AttendanceModule instance;
	public static AttendanceModule getInstance(){
		return instance;
	}
	/**月历格式*/
	public static String monthFormat = "yyyy.MM";
	/**日期格式*/
	public static String dayFormat = "yyyy.MM.dd";
	/**手机型号*/
	public static String getDeviceModel(){
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
	
	private ShiftGroup shiftGroup;
	public void setShiftGroup(ShiftGroup shiftGroup){
		this.shiftGroup = shiftGroup;
	}
	public ShiftGroup getShiftGroup(){
		return this.shiftGroup;
	}

	@Override
	public String getModuleName() {
		return "attendance";
	}

	@Override
	public void loadModule() {
		instance = this;
		HttpUtil.putInterfaceVersion("AttendancesShift/ShiftPunchClock", "2");
	}
	
	@Override
	public void onLogin() {
		
	}

	@Override
	public void onLogout() {
		
	}

	@Override
	public BackgroundTask newTask(String type, String taskId, Map<String, String> parameters) {
		// Returns null for every task type, so this module handles no background tasks.
		return null;
	}
	

}
