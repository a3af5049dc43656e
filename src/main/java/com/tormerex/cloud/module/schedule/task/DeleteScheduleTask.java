/*
 * Deletes a schedule on the server by its server Id and then removes the local row. The schedule
 * comes from the task data's "schedule" JSON. On success the row matching the user and Id is
 * deleted from the database. On failure DeleteState 2 is written to the row found by LocalId. Both
 * paths end the task with notifyEnd, so this task does not retry a failure.
 */
package com.tormerex.cloud.module.schedule.task;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.bean.schedule.ScheduleTaskType;
import com.tormerex.cloud.module.schedule.database.ScheduleDao;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.Map;

/**
 * 删除备忘
 */
public class DeleteScheduleTask extends BackgroundTask {

    private Schedule schedule;

    public DeleteScheduleTask(String taskType, Map<String, String> data) {
        super(ScheduleTaskType.DELETESCHEDULE.name(), taskType, data);
        schedule = JsonUtils.toObject(data.get("schedule"), Schedule.class);
        LogManager.debug("----" + schedule);
    }

    @Override
    protected void execute(int notifyId) {
        RequestParams params = new RequestParams(App.sessionParams);
        // Only the server Id is sent; LocalId is used only for the failure write-back.
        params.put("warnId", schedule.Id);
        HttpUtil.request(context, "Warn/DeleteWarn", params, new HttpResultHandler(false, false) {
            @Override
            public void onSuccess(String result) {
                schedule.DeleteState = 0;
                // Success deletes by user and server Id rather than by LocalId.
                ScheduleDao.getInstance(context).deleteByWhere(Schedule.class,
                        WhereBuilder.b("UserId", "=", App.getInstance().getLoginInfo().Id).and("Id", "=", schedule.Id));
                LogManager.debug("http---删除成功");
                notifyEnd();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // DeleteState 2 is written to the row found by LocalId and user, and other columns
                // are left untouched.
                schedule.DeleteState = 2;
                ScheduleDao.getInstance(context).updateObject(schedule,
                        WhereBuilder.b("LocalId", "!=", null).and("LocalId", "=", schedule.LocalId).and("UserId", "=", App.getInstance().getLoginInfo().Id),
                        "DeleteState");
                notifyEnd();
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
