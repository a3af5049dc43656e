/*
 * Registers the news feature as a module that only supplies an entry screen. getMainPath returns
 * NewsMainActivity, while loading, login, logout and notifications do nothing and newTask always
 * returns null.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.news.activity.NewsMainActivity;
import com.tormerex.cloud.task.background.BackgroundTask;

import java.util.Map;

public class NewsModule implements IModule {
	
	public final static String NAME = "news";

	public NewsModule() {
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
		
	}

	@Override
	public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
		return null;
	}
	
	public Class getMainPath() {
		return NewsMainActivity.class;
	}
}
