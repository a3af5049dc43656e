/*
 * Contract for a pluggable app module that names itself, loads its setup, handles login and
 * logout, and builds background tasks by type.
 */
package com.tormerex.cloud.module;

import com.tormerex.cloud.background2.BackgroundTask;

import java.util.Map;

public interface AppModule {

	public String getModuleName();
	
	public void loadModule();
	
	public void onLogin();
	
	public void onLogout();
	
	public BackgroundTask newTask(String taskType, String taskId, Map<String, String> params);
	
}
