package com.tormerex.cloud.module.foundation;

import android.text.TextUtils;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.foundation.FoundationTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.foundation.task.DishPublishTask;
import com.tormerex.cloud.module.foundation.task.ReadingLogTask;
import com.tormerex.cloud.module.foundation.task.TrainNoticeTask;
import com.tormerex.cloud.module.foundation.task.VideoUploadTask;

import java.util.Map;

/** 基础学习: builds the training notice, dish (magazine) publishing, reading log and teaching video upload background tasks. */
public class FoundationModule implements AppModule {

	@Override
	public String getModuleName() {
		return "foundation";
	}

	@Override
	public void loadModule() {
		BackgroundTask.registerTaskType("foundation", FoundationTaskType.TRAIN.name());
		BackgroundTask.registerTaskType("foundation", FoundationTaskType.MAGAZINES.name());
		BackgroundTask.registerTaskType("foundation", FoundationTaskType.INSTRUCTIONALVIDEO.name());
	}

	@Override
	public void onLogin() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public BackgroundTask newTask(String moduleTaskType, String dataId, Map<String, String> params) {
		if (TextUtils.equals(moduleTaskType, FoundationTaskType.TRAIN.name())) {
			return new TrainNoticeTask(dataId, params);
		}
		if (TextUtils.equals(moduleTaskType, FoundationTaskType.MAGAZINES.name())) {
			// both share the type: a reading log keeps the source it marks read, a dish its Dish
			return params.containsKey("sourceId") ? new ReadingLogTask(dataId, params) : new DishPublishTask(dataId, params);
		}
		if (TextUtils.equals(moduleTaskType, FoundationTaskType.INSTRUCTIONALVIDEO.name())) {
			return new VideoUploadTask(dataId, params);
		}
		return null;
	}
}
