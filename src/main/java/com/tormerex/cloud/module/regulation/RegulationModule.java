/*
 * Registers under the name "regulation"; its lifecycle hooks do nothing, and newTask always
 * returns null, so it creates no background tasks.
 */
package com.tormerex.cloud.module.regulation;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.module.AppModule;

import java.util.Map;

/**
 * 
 * @desc 制度模块
 *
 */
public class RegulationModule implements AppModule {

	@Override
	public String getModuleName() {
		return "regulation";
	}

	@Override
	public void loadModule() {
		
	}

	@Override
	public void onLogin() {

	}

	@Override
	public void onLogout() {

	}

	@Override
	public BackgroundTask newTask(String classId, String action, Map<String, String> arguments) {
		return null;
	}

}
