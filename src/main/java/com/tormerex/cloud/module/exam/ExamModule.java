/*
 * Registers with HttpUtil the interface version to use for each exam endpoint when the module
 * loads, and does no work on login or logout.
 */
package com.tormerex.cloud.module.exam;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.net.HttpUtil;

import java.util.Map;

public class ExamModule implements AppModule {

	@Override
	public String getModuleName() {
		return "exam";
	}

	@Override
	public void loadModule() {
		HttpUtil.putInterfaceVersion("mExam/CreateExamination","4");
		HttpUtil.putInterfaceVersion("mExam/UpExamination","3");
		HttpUtil.putInterfaceVersion("mExam/GetExaminationList","3");
		HttpUtil.putInterfaceVersion("mExam/DeleteExamination","2");
		HttpUtil.putInterfaceVersion("mExam/PermissionValidation","2");
		HttpUtil.putInterfaceVersion("mExam/StartSpecialPractice","2");
	}

	@Override
	public void onLogin() {
		
	}

	@Override
	public void onLogout() {
		
	}

	@Override
	public BackgroundTask newTask(String taskName, String drainageKey, Map<String, String> arguments) {
		// Returns null for every task name, so this module supplies no background tasks.
		return null;
	}

}
