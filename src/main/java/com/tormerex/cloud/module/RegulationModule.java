/*
 * Registers the regulation feature as a module whose only job is to name its entry screen,
 * RegulationRecommendActivity. Loading, login, logout and notifications do nothing, and newTask
 * always returns null.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.regulation.activity.RegulationRecommendActivity;

import java.util.Map;

/**
 * 制度
 */
public class RegulationModule implements IModule {
	public final static String NAME = "regulation";

	public RegulationModule() {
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
		return RegulationRecommendActivity.class;
	}
}
