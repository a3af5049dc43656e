/*
 * Sends a locally edited schedule to "Warn/UpdateWarn" and reconciles the database row afterwards.
 * On success it rereads the row by LocalId and user. If the row was edited again or deleted
 * meanwhile, it queues a further UpdateScheduleTask or a DeleteScheduleTask with that row, then
 * writes ModifyState and DeleteState back. On failure it ends the task and shows a toast, and it
 * queues another update only when a newer edit is pending.
 */
package com.tormerex.cloud.module.schedule.task;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.bean.schedule.ScheduleTaskType;
import com.tormerex.cloud.module.schedule.database.ScheduleDao;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改备忘
 */
public class UpdateScheduleTask extends BackgroundTask {

	private Schedule schedule;

	public UpdateScheduleTask(String taskType, Map<String, String> data) {
		super(ScheduleTaskType.UPDATESCHEDULE.name(), taskType, data);
		schedule = JsonUtils.toObject(data.get("schedule"), Schedule.class);
	}

	@Override
	protected void execute(int notifyId) {
		RequestParams params = new RequestParams(App.sessionParams);
		// The server Id identifies the record. The other fields carry the full edited content, not
		// just the changed ones.
		params.put("warnId", schedule.Id);
		params.put("content", schedule.Content);
		params.put("warnTime", schedule.WarnTime);
		params.put("lockTime", schedule.LockTime);
		params.put("repeat", schedule.Repeat);
		HttpUtil.requestWithTypeAndLevel("Warn/UpdateWarn", params, getTimeStamp(), "2",
				new HttpResultHandler(false, false) {

					@Override
					public void onSuccess(String result) {
						LogManager.debug("服务器修改成功");
						boolean nextTask = false;
						// ModifyState 0 is what gets stored when no newer change is pending.
						schedule.ModifyState = 0;
						// 查询本地数据库中的最新数据
						Schedule trueSchedule = ScheduleDao.getInstance(context).queryFirst(
								Selector.from(Schedule.class).where("LocalId", "!=", null).and("LocalId", "=", schedule.LocalId).and("UserId", "=", App.getInstance().getLoginInfo().Id));
						if (trueSchedule != null) {
							// A stored ModifyState of 1 means another edit arrived during this
							// request. The newer row is resent, and both copies are marked 2 so it
							// is not queued twice.
							if (trueSchedule.ModifyState == 1) {
								trueSchedule.ModifyState = 2;
								schedule.ModifyState = 2;
								Map<String, String> data = new HashMap<String, String>();
								data.put("schedule", JsonUtils.toJson(trueSchedule));
								// The current task ends before the follow-up is queued, and
								// nextTask keeps it from ending again below.
								notifyEnd();
								UpdateScheduleTask task = new UpdateScheduleTask("com.tormerex.dudu.action.UpdateSchedule", data);
								BackgroundTaskManager.addTask(task);
								nextTask = true;
							} else if (trueSchedule.DeleteState == 1) {
								trueSchedule.DeleteState = 2;
								schedule.DeleteState = 2;
								Map<String, String> data = new HashMap<String, String>();
								data.put("schedule", JsonUtils.toJson(trueSchedule));
								notifyEnd();
								DeleteScheduleTask task = new DeleteScheduleTask("com.tormerex.dudu.action.DeleteSchedule", data);
								BackgroundTaskManager.addTask(task);
								nextTask = true;
							}
						}

						// 修改到本地数据库
						ScheduleDao.getInstance(context).updateObject(schedule,
								WhereBuilder.b("LocalId", "=", schedule.LocalId).and("LocalId", "!=", null).and("UserId", "=", App.getInstance().getLoginInfo().Id),
								"ModifyState", "DeleteState");

						if(!nextTask) {
							notifyEnd();
						}
					}
					
					@Override
					public void onError(ErrorInfo error, String msg) {
						super.onError(error, msg);
						// The task ends at once, so this task does not retry a failed update.
						notifyEnd();
						ToastUtil.show("修改失败");
						// ModifyState 3 is set on the in-memory schedule and is replaced by 2 if a
						// newer edit is found.
						schedule.ModifyState = 3;
						Schedule trueSchedule = ScheduleDao.getInstance(context).queryFirst(
								Selector.from(Schedule.class).where("LocalId", "!=", null).and("LocalId", "=", schedule.LocalId).and("UserId", "=", App.getInstance().getLoginInfo().Id));
						if (trueSchedule != null) {
							if (trueSchedule.ModifyState == 1) {
								trueSchedule.ModifyState = 2;
								schedule.ModifyState = 2;
								Map<String, String> data = new HashMap<String, String>();
								data.put("schedule", JsonUtils.toJson(trueSchedule));
								UpdateScheduleTask task = new UpdateScheduleTask("com.tormerex.dudu.action.UpdateSchedule", data);
								// With a newer edit pending, a fresh update task is queued, and
								// only the row's ModifyState column is set to 2.
								BackgroundTaskManager.addTask(task);
								
								// 更新本地
								ScheduleDao.getInstance(context).updateObject(schedule, WhereBuilder.b("LocalId", "=", schedule.LocalId)
										.and("LocalId", "!=", null).and("UserId", "=", App.getInstance().getLoginInfo().Id), "ModifyState");
							}
						}
					}

					@Override
					protected void handStart() {
					}

					@Override
					protected void handFinish() {
					}
				});
	}
}
