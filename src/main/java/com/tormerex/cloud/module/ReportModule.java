/*
 * Registers the daily report feature as a module that only names its entry screen,
 * DailyReportCompareActivity. It sets no interface versions and registers no task tags, and
 * newTask returns null for every tag.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.report.activity.DailyReportCompareActivity;

import java.util.Map;

/*** 日报 */
public class ReportModule implements IModule {
	public final static String NAME = "report";

	public ReportModule() {
		// 保留对Predicate类的引用，不会执行
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public String getModuleName() {
		return NAME;
	}

	/**
	 * Returning false tells the caller that the module did not fully handle the event.
	 */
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
		
	}

	@Override
	public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
		return null;
	}
	
	@Override
	public Class getMainPath() {
		return DailyReportCompareActivity.class;
	}
}
