/*
 * Registers the "email" module's single background task type, CREATE_EMAIL, when the module loads.
 * newTask returns a CreateEmailTask only for that task id and null for any other id. Login and
 * logout need no work here.
 */
package com.tormerex.cloud.module.email;

import android.text.TextUtils;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.email.EmailTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.email.task.CreateEmailTask;

import java.util.Map;

public class EmailModule implements AppModule {
	@Override
	public String getModuleName() {
		return "email";
	}
	
	@Override
	public void loadModule() {
		BackgroundTask.registerTaskType("email", EmailTaskType.CREATE_EMAIL.name());
	}
	
	@Override
	public void onLogin() {
	}
	
	@Override
	public void onLogout() {
	}

	@Override
	public BackgroundTask newTask(String taskId, String url, Map<String, String> params) {
		// 添加Task
		if (TextUtils.equals(taskId, EmailTaskType.CREATE_EMAIL.name())) {
			return new CreateEmailTask(url, params);
		}
		return null;
	}
	
}
