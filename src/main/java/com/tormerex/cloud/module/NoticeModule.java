/*
 * Adds the notice feature to the module framework. loadModule sets version "2" for the notice
 * detail and list endpoints, and getMainPath opens NoticeListActivity. No background tasks are
 * produced, so newTask always returns null, and login, logout and change notifications are
 * ignored.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.notice.activity.NoticeListActivity;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.http.HttpHelper;

import java.util.Map;

/** 通知 */
public class NoticeModule implements IModule {
	
	public final static String NAME = "notice";

	public NoticeModule() {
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
	 * Returning false means the module reports no notification as fully handled by itself, in the
	 * sense the IModule contract gives to true.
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
		HttpHelper.setInterfaceVersion("Notice/GetNoticeDetail", "2");
		HttpHelper.setInterfaceVersion("Notice/GetNotices", "2");
	}
	
	@Override
	public Class getMainPath() {
		return NoticeListActivity.class;
	}

	@Override
	public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
		return null;
	}
}
