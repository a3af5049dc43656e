/*
 * Plugs the work-log feature into the module system, with WorklogMainActivity as its entry screen.
 * loadModule registers six work-log endpoints with HttpHelper and registers the WORKLOG task type
 * under the name "worklog". newTask then builds a WorklogTask only for that task id and returns
 * null for any other id. On logout the state held by WorklogManager is cleared, while login and
 * change notifications are ignored.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.bean.WorklogTaskType;
import com.tormerex.cloud.task.core.BackgroundTask;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.worklog.activity.WorklogMainActivity;
import com.tormerex.cloud.worklog.manager.WorklogManager;
import com.tormerex.cloud.worklog.task.WorklogTask;

import java.util.Map;

public class WorklogModule implements IModule {
	public static final String NAME = "worklog";

	public WorklogModule() {
		// Never runs; only keeps a reference to Predicate
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	@Override
	public String getModuleName() {
		return NAME;
	}
	
	@Override
	public Class getMainPath() {
		return WorklogMainActivity.class;
	}

	@Override
	public void loadModule() {
		// Each path is registered together with a second string value; GetMyWorkLogs is the only
		// one given "5", and the other five use "2".
		HttpHelper.registerApi("mWorkLog/GetMyWorkLog", "2");
		HttpHelper.registerApi("mWorkLog/GetMyWorkLogs", "5");
		HttpHelper.registerApi("mWorkLog/GetMyWorkLogMonths", "2");
		HttpHelper.registerApi("mWorkLog/GetMyWorkLogsByMonth", "2");
		HttpHelper.registerApi("mWorkLog/ReplyMyWorkLog", "2");
		HttpHelper.registerApi("mWorkLog/SendMyWorkLog", "2");
		
		BackgroundTask.registerTaskType(NAME, WorklogTaskType.WORKLOG.name());
	}
	
	@Override
	public void onLogin() {
		
	}
	
	@Override
	public void onLogout() {
		WorklogManager.clear();
	}

	@Override
	public BackgroundTask newTask(String taskId, String title, Map<String, String> task) {
		if (TextUtils.equals(taskId, WorklogTaskType.WORKLOG.name())) {
			return new WorklogTask(title, task);
		}
		return null;
	}

	@Override
	public boolean notifySomethingChanged(int type, Bundle extra) {
		return false;
	}

}
