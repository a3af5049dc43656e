/*
 * Uploads a schedule created offline to the server in the background and reconciles the local copy
 * with the reply. The constructor reads the schedule from the task data, and execute posts its
 * fields to "Warn/CreateWarn". The handler writes back the server Id, the create time and the
 * states, matching the database row by LocalId and user. If the stored row was edited or deleted
 * while the create ran, it queues an UpdateScheduleTask or DeleteScheduleTask with that row.
 * Failures mark CreateState 2 and then fail or end the task.
 */
package com.tormerex.cloud.module.schedule.task;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.bean.schedule.CreateScheduleResult;
import com.tormerex.cloud.bean.schedule.ScheduleTaskType;
import com.tormerex.cloud.module.schedule.cache.ScheduleCache;
import com.tormerex.cloud.module.schedule.database.ScheduleDao;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加备忘
 */
public class AddScheduleTask extends BackgroundTask {

	private Schedule schedule;
	/**
	 * The database row is matched by this LocalId, since the server Id is not known until the
	 * reply.
	 */
	private String localId;

	public AddScheduleTask(String taskType, Map<String, String> data) {
		super(ScheduleTaskType.ADDSCHEDULE.name(), taskType, data);
		schedule = JsonUtils.toObject(data.get("schedule"), Schedule.class);
		// localId is read straight from the parsed schedule, so the task data must carry a
		// "schedule" JSON entry.
		localId = schedule.LocalId;
	}

	@Override
	protected void execute(int notifyId) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("content", schedule.Content);
		params.put("warnTime", schedule.WarnTime);
		params.put("lockTime", schedule.LockTime);
		params.put("repeat", schedule.Repeat);
		HttpUtil.requestWithTypeAndLevel("Warn/CreateWarn", params, getTimeStamp(), "2",
				new ObjectResponseHandler(CreateScheduleResult.class, false, false) {

					@Override
					public void onSuccess(Object result) {
						handleResult((CreateScheduleResult) result);
					}

					private void notifySyncFailed() {
						ToastUtil.show("您的备忘同步到服务器失败");
						notifyEnd();
					}

					public void handleResult(CreateScheduleResult result) {
						// Records whether notifyEnd was already called before queueing a
						// follow-up, so the task is ended once.
						boolean nextTask = false;
						if (result != null) {
							LogManager.debug("addSch---" + result.Id);
							schedule.Id = result.Id;
							schedule.CreateTime = result.CreateTime;
							// CreateState 0 marks the create as done; onError stores 2 instead.
							schedule.CreateState = 0;
							// 先更新本地缓存
							ScheduleCache.getInstance(context).addSchedule(schedule, true);

							// 新增期间若已有修改或删除，紧接着执行对应任务
							Schedule trueSchedule = ScheduleDao.getInstance(context).queryFirst(
									Selector.from(Schedule.class).where("LocalId", "!=", null).and("LocalId", "=", localId)
									.and("UserId", "=", App.getInstance().getLoginInfo().Id));
							// The row is read after the cache update so edits made during the
							// request are seen. ModifyState is checked before DeleteState, so at
							// most one follow-up task is queued.
							if (trueSchedule != null) {
								if (trueSchedule.ModifyState == 1) {
									// The row sent to the follow-up and this schedule both get
									// ModifyState 2, so the write below stores 2 and the ==1
									// checks do not queue the update again.
									trueSchedule.ModifyState = 2;
									schedule.ModifyState = 2;
									// DeleteState is copied from the row so the write-back below
									// keeps a pending delete instead of this schedule's older
									// value.
									schedule.DeleteState = trueSchedule.DeleteState;
									Map<String, String> data = new HashMap<String, String>();
									data.put("schedule", JsonUtils.toJson(trueSchedule));
									// This task is ended before the follow-up is queued.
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

							// 将服务器返回的数据写回本地数据库
							ScheduleDao.getInstance(context).updateObject(schedule,
									WhereBuilder.b("LocalId", "!=", null).and("LocalId", "=", localId)
									.and("UserId", "=", App.getInstance().getLoginInfo().Id),
									"Id", "LocalId", "CreateState", "CreateTime", "ModifyState", "DeleteState");
							ToastUtil.show("您的备忘已同步到服务器");
							// The broadcast for this task carries the updated schedule, including
							// its new server Id.
							getBroadcastIntent().putExtra("schedule", schedule);
						}
						// Ends the task here when no follow-up already did, including when result
						// is null.
						if(!nextTask) {
							notifyEnd();
						}
					}

					@Override
					public void onError(ErrorInfo error, String msg) {
						super.onError(error, msg);
						// CreateState 2 records the failed create; only that column of the local
						// row is written.
						schedule.CreateState = 2;
						// 更新本地
						ScheduleDao.getInstance(context).updateObject(schedule,
								WhereBuilder.b("LocalId", "!=", null).and("LocalId", "=", schedule.LocalId).and("UserId", "=", App.getInstance().getLoginInfo().Id),
								"CreateState");
						// Retryable errors call notifyFail. Server, unknown-server and parse
						// errors show a toast and end, and a repeated submission ends without a
						// toast.
						if (error.isRetryable()) {
							notifyFail();
						} else {
							if (error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR
									|| error.getErrorType() == ErrorType.SERVER_ERROR
									|| error.getErrorType() == ErrorType.PARSE_ERROR) {
								notifySyncFailed();
							} else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
								// 重复提交时直接结束
								notifyEnd();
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
