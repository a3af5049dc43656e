/*
 * Plugs the quality inspection feature into the module framework and also implements
 * CoreService.CoreServiceListener. loadModule first sets interface versions for three endpoints
 * and then registers four background task tags under NAME. newTask maps each of those tags to its
 * own task class. Of the service callbacks only onDestroy does work, releasing InspectionHelper,
 * and login, logout and change notifications are ignored.
 */
package com.tormerex.cloud.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.bean.InspectionTaskType;
import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.inspection.helper.InspectionHelper;
import com.tormerex.cloud.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.inspection.task.InspectionCommentTask;
import com.tormerex.cloud.inspection.task.InspectionDutyUserTask;
import com.tormerex.cloud.inspection.task.InspectionPostsTask;
import com.tormerex.cloud.inspection.task.InspectionSummaryTask;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.http.HttpHelper;
import com.tormerex.cloud.service.CoreService;

import java.util.Map;

/**
 * 质量稽查
 */
public class InspectionModule implements IModule, CoreService.CoreServiceListener {
	
	public final static String NAME = "inspection";

	public InspectionModule() {
		// 保留对Predicate类的引用，不会执行
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	@Override
	public String getModuleName() {
		return NAME;
	}

	@Override
	public boolean notifySomethingChanged(int reason, Bundle bundle) {
		return false;
	}

	@Override
	public void onLogin() {
		
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void loadModule() {
		// The BBS endpoint is versioned here along with the two Inspection endpoints, and all
		// three are set before the task tags are registered.
		HttpHelper.setInterfaceVersion("BBS/CreateBBS", "2");//发表论坛
		HttpHelper.setInterfaceVersion("Inspection/AreaAndBrandStandard", "2");//项目选择
		HttpHelper.setInterfaceVersion("Inspection/GetUnOkItemCommentList", "2");//稽查意见列表
		
		initBackgroundTask();
	}

	/**
	 * 初始化耗时操作的任务类
	 */
	private void initBackgroundTask(){
		// Tags are the enum constants' name() strings. newTask compares against the same strings,
		// so adding a constant here needs a matching branch there.
		BackgroundTask.registerTaskType(NAME, InspectionTaskType.INSPECTIONUPDATEDUTYUSER.name());
		BackgroundTask.registerTaskType(NAME, InspectionTaskType.INSPECTIONPOSTS.name());
		BackgroundTask.registerTaskType(NAME, InspectionTaskType.INSPECTION_COMMENT.name());
		BackgroundTask.registerTaskType(NAME, InspectionTaskType.INSPECTION_SUMMARY.name());
	}
	
	@Override
	public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
		// Tags are checked in turn; a tag that is unknown or null drops through every branch and
		// the method returns null.
		if (TextUtils.equals(tag, InspectionTaskType.INSPECTIONUPDATEDUTYUSER.name())) {
			return new InspectionDutyUserTask(json, extras);
		} else if (TextUtils.equals(tag, InspectionTaskType.INSPECTIONPOSTS.name())) {
			return new InspectionPostsTask(json, extras);
		} else if (TextUtils.equals(tag, InspectionTaskType.INSPECTION_COMMENT.name())) {
			return new InspectionCommentTask(json, extras);
		} else if (TextUtils.equals(tag, InspectionTaskType.INSPECTION_SUMMARY.name())) {
			return new InspectionSummaryTask(json, extras);
		}
		return null;
	}
	
	@Override
	public Class getMainPath() {
		return QSCInspectionMainActivity.class;
	}

	@Override
	public void onCreate(CoreService service) {
	}

	@Override
	public void onStart(CoreService service, String action, Intent intent) {
	}

	@Override
	public void onNetworkConnectChanged(CoreService service, NetworkState from, NetworkState to) {
	}

	/**
	 * This is the only service callback with work to do: when the service is torn down, the static
	 * InspectionHelper state is released.
	 */
	@Override
	public void onDestroy(CoreService service) {
		InspectionHelper.release();
	}

	@Override
	public void onTimeChanged(CoreService service, String action) {
	}
}
