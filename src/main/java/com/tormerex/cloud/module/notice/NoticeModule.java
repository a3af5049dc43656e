package com.tormerex.cloud.module.notice;

import android.text.TextUtils;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.notice.NoticeTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.notice.task.AddNoticeTask;
import com.tormerex.cloud.module.notice.task.UpdateNoticeTask;
import com.tormerex.cloud.net.HttpUtil;

import java.util.Map;

/** 通知: pins the notice endpoints' versions and builds the notice create/update background tasks. */
public class NoticeModule implements AppModule {

	@Override
	public String getModuleName() {
		return "notice";
	}

	@Override
	public void loadModule() {
		HttpUtil.putInterfaceVersion("Notice/GetNoticeDetail", "2");
		HttpUtil.putInterfaceVersion("Notice/GetNotices", "2");

		BackgroundTask.registerTaskType("notice", NoticeTaskType.ADD_NOTICE.name());
		BackgroundTask.registerTaskType("notice", NoticeTaskType.UPDATE_NOTICE.name());
	}

	@Override
	public void onLogin() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public BackgroundTask newTask(String moduleTaskType, String dataId, Map<String, String> params) {
		if (TextUtils.equals(moduleTaskType, NoticeTaskType.ADD_NOTICE.name())) {
			return new AddNoticeTask(dataId, params);
		}
		if (TextUtils.equals(moduleTaskType, NoticeTaskType.UPDATE_NOTICE.name())) {
			return new UpdateNoticeTask(dataId, params);
		}
		return null;
	}
}
