/*
 * Plugs sign-in into the app's module system: on load it registers the attendance task type, and
 * it builds a SignInTask when asked for that type.
 */
package com.tormerex.cloud.module.signin;

import android.text.TextUtils;

import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.module.signin.submit.SignInTask;

import java.util.Map;

public class SigninModule implements AppModule {
	@Override
	public void loadModule() {
		BackgroundTask.registerTaskType("signin", "attendance");
	}

	@Override
	public BackgroundTask newTask(String taskType, String taskId, Map<String, String> properties) {
		if (TextUtils.equals(taskType, "attendance")) {
			return new SignInTask(taskId, properties);
		}
		// Any other task type gets null, so this module creates no other tasks.
		return null;
	}

	@Override
	public void onLogin() {
		
	}

	@Override
	public void onLogout() {
		
	}

	@Override
	public String getModuleName() {
		return "signin";
	}
}
