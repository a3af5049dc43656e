/*
 * Registers the personnel module under the name "personnel". Loading the module tells HttpUtil to
 * call "Personnel/GetPersonnelDesk" with interface version "2". The login and logout hooks do
 * nothing, and newTask returns null for every api.
 */
package com.tormerex.cloud.module.personnel;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.personnel.PersonnelConfig;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.net.HttpUtil;

import java.util.Map;

public class PersonnelModule implements AppModule {

	/**
	 * Static personnel config, shared across the app; no code in this class assigns it.
	 */
	public static PersonnelConfig personnelConfig;
	
	@Override
	public String getModuleName() {
		return "personnel";
	}

	@Override
	public void loadModule() {
		HttpUtil.putInterfaceVersion("Personnel/GetPersonnelDesk", "2");
	}

	@Override
	public void onLogin() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public BackgroundTask newTask(String api, String id, Map<String, String> extras) {
		return null;
	}
}
