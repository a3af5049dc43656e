package com.tormerex.cloud.module.worklog;

import android.text.TextUtils;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.worklog.task.WorklogFileTask;
import com.tormerex.cloud.module.worklog.task.WorklogTask2;
import com.tormerex.cloud.net.HttpUtil;

import java.util.Map;

/** 工作日志: pins the worklog endpoints' versions and builds the worklog send and file background tasks. */
public class WorklogModule implements AppModule {

	@Override
	public String getModuleName() {
		return "worklog";
	}

	@Override
	public void loadModule() {
		HttpUtil.putInterfaceVersion("mWorkLog/GetMyWorkLog", "2");
		HttpUtil.putInterfaceVersion("mWorkLog/GetMyWorkLogs", "5");
		HttpUtil.putInterfaceVersion("mWorkLog/GetMyWorkLogMonths", "2");
		HttpUtil.putInterfaceVersion("mWorkLog/GetMyWorkLogsByMonth", "2");
		HttpUtil.putInterfaceVersion("mWorkLog/ReplyMyWorkLog", "2");
		HttpUtil.putInterfaceVersion("mWorkLog/SendMyWorkLog", "2");

		BackgroundTask.registerTaskType("worklog", WorklogTaskType.WORKLOG.name());
		BackgroundTask.registerTaskType("worklog", WorklogTaskType.WORKLOG_FILE.name());
	}

	@Override
	public void onLogin() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public BackgroundTask newTask(String moduleTaskType, String dataId, Map<String, String> params) {
		if (TextUtils.equals(moduleTaskType, WorklogTaskType.WORKLOG.name())) {
			return new WorklogTask2(dataId, params);
		}
		if (TextUtils.equals(moduleTaskType, WorklogTaskType.WORKLOG_FILE.name())) {
			return new WorklogFileTask(dataId, params);
		}
		return null;
	}
}
