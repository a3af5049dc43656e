/*
 * Sets up the "main" module. loadModule registers three task types with BackgroundTask under the
 * name "main" and records a version string for each server interface path with HttpUtil. newTask
 * maps a task type name to a concrete task built from the id and params. The login and logout
 * hooks do nothing.
 */
package com.tormerex.cloud.module;

import android.text.TextUtils;

import com.tormerex.cloud.bean.MainTaskType;
import com.tormerex.cloud.im.UploadFileTask;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.publish.PublishInstantTask;
import com.tormerex.cloud.publish.PublishVideoTask;
import com.tormerex.cloud.publish.UserHeadTask;
import com.tormerex.cloud.background2.BackgroundTask;

import java.util.Map;

public class MainModule implements AppModule {

	@Override
	public String getModuleName() {
		return "main";
	}

	private void registerTaskTypes() {
		BackgroundTask.registerTaskType("main", MainTaskType.INSTANT.name());
		BackgroundTask.registerTaskType("main", MainTaskType.systempublish_video.name());
		BackgroundTask.registerTaskType("main", MainTaskType.HEAD.name());
	}
	
	private void registerServerApis() {
		// Each call pairs a server interface path with the version string given for it.
		HttpUtil.putInterfaceVersion("mSystemPublish/GetSystemPublishs", "4");
		HttpUtil.putInterfaceVersion("mSystemPublish/GetSystemPublishById", "2");
		HttpUtil.putInterfaceVersion("mSystemPublish/CreateSystemPublishReply", "2");
		HttpUtil.putInterfaceVersion("mSystemPublish/CreateSystemPublishPraise", "2");
		HttpUtil.putInterfaceVersion("mSystemPublish/CreateSystemPublishRelase", "2");
		HttpUtil.putInterfaceVersion("UserReg/UserReg", "2");
		HttpUtil.putInterfaceVersion("UserReg/GetUsersForCheck", "2");
		HttpUtil.putInterfaceVersion("mCustomerOpinions/GetCustomerEvaluations", "2");
		HttpUtil.putInterfaceVersion("YUserContact/GetUserContactListsByUserId", "2");
		
	}
	
	@Override
	public void onLogin() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public BackgroundTask newTask(String taskType, String taskId, Map<String, String> params) {
		if(TextUtils.equals(taskType, MainTaskType.INSTANT.name()))
			return new PublishInstantTask(taskId, params);
		if(TextUtils.equals(taskType, MainTaskType.systempublish_video.name()))
			return new PublishVideoTask(taskId, params);
		if(TextUtils.equals(taskType, MainTaskType.HEAD.name()))
			return new UserHeadTask(taskId, params);
		if(TextUtils.equals(taskType, MainTaskType.UPLOAD_FILE.name()))
			return new UploadFileTask(taskId, params);
		return null;
	}

	@Override
	public void loadModule() {
		registerTaskTypes();
		registerServerApis();
	}
}
