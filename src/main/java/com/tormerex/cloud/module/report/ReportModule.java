/*
 * Plugs the daily-report feature into the app's module system. On load, it registers the
 * EDIT_REPORT background task type under "report" and sets interface versions for two daily-report
 * endpoints. It later builds an EditDailyReportTask when a stored task with that code is
 * recreated.
 */
package com.tormerex.cloud.module.report;

import com.tormerex.cloud.bean.report.ReportTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.report.task.EditDailyReportTask;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.background2.BackgroundTask;

import java.util.Map;

public class ReportModule implements AppModule {

	@Override
	public String getModuleName() {
		return "report";
	}

	@Override
	public void onLogin() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void loadModule() {
		BackgroundTask.registerTaskType("report", ReportTaskType.EDIT_REPORT.name());
		HttpUtil.putInterfaceVersion("mDailyReport/GetMakeDailyReportDetail", "3");
		HttpUtil.putInterfaceVersion("mDailyReport/GetMakeDailyReportList", "2");
	}

	@Override
	public BackgroundTask newTask(String taskCode, String taskId, Map<String, String> params) {
		// Only the EDIT_REPORT name is recognised; any other task code falls through to null.
		if (taskCode.equals(ReportTaskType.EDIT_REPORT.name())) {
			return new EditDailyReportTask(taskId, params);
		}
		return null;
	}
}
