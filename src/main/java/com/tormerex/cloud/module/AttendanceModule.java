/*
 * Keeps the attendance user's role and shift group for the rest of the app, reachable through a
 * static instance that loadModule publishes. onLogin restores the role from DataCache under
 * "attendanceRole", and setUserRole writes it back under the same key. The shift group lives only
 * in memory and is never persisted, and no background tasks are produced.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.cache.DataCache;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.ShiftGroup;
import com.tormerex.cloud.task.background.BackgroundTask;

import java.util.Map;

public class AttendanceModule implements IModule {

	public static String MONTH_FORMAT = "yyyy.MM";
	public static String DATE_FORMAT = "yyyy.MM.dd";

	private Role userRole;// 当前用户
	private ShiftGroup shiftGroup;
	/**
	 * Null until loadModule runs; getInstance returns whichever module object called loadModule
	 * last.
	 */
	private static AttendanceModule instance;

	public AttendanceModule() {
		// 保留对Predicate类的引用，不会执行
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public static AttendanceModule getInstance() {
		return instance;
	}

	@Override
	public String getModuleName() {
		return "attendance";
	}

	@Override
	public boolean notifySomethingChanged(int reason, Bundle bundle) {
		return false;
	}

	@Override
	public void onLogin() {
		userRole = DataCache.getObject(true, "attendanceRole", Role.class);
		// Falls back to an empty Role, so getUserRole does not return null after a login with
		// nothing cached.
		if (userRole == null) {
			userRole = new Role();
		}
	}

	@Override
	public void onLogout() {

	}

	@Override
	public void loadModule() {
		instance = this;
	}

	@Override
	public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
		return null;
	}

	@Override
	public Class getMainPath() {
		return AttendanceMainActivity.class;
	}

	public Role getUserRole() {
		return userRole;
	}

	public void setUserRole(Role role) {
		this.userRole = role;
		DataCache.putObject(true, "attendanceRole", this.userRole);
	}

	public ShiftGroup getShiftGroup() {
		return shiftGroup;
	}

	public void setShiftGroup(ShiftGroup shiftGroup) {
		this.shiftGroup = shiftGroup;
	}

}
