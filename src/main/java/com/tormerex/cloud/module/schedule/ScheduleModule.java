/*
 * Wires the schedule feature into the app and relays service events to the schedule cache.
 * loadModule registers this object as a CoreService listener, installs a ScheduleProvider on App,
 * makes sure the local table exists, and registers the three background task types and the
 * interface versions of the Warn endpoints. Once the service is created, the module holds the
 * ScheduleCache singleton and forwards clock, date and network events to it. newTask turns a
 * stored task type string back into the matching task object.
 */
package com.tormerex.cloud.module.schedule;

import android.content.Intent;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.bean.schedule.ScheduleTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.schedule.cache.ScheduleCache;
import com.tormerex.cloud.module.schedule.database.ScheduleDao;
import com.tormerex.cloud.module.schedule.provider.ScheduleProvider;
import com.tormerex.cloud.module.schedule.task.AddScheduleTask;
import com.tormerex.cloud.module.schedule.task.DeleteScheduleTask;
import com.tormerex.cloud.module.schedule.task.UpdateScheduleTask;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.service.CoreService;

import java.util.Map;

public class ScheduleModule implements AppModule, CoreService.ServiceListener {

    private ScheduleCache scheduleCache;

    @Override
    public String getModuleName() {
        return "schedule";
    }

    @Override
    public void loadModule() {
        CoreService.registerServiceListener(this, true);
        App.getInstance().setSchedule(new ScheduleProvider());
        // The table is created before registerTaskTypes, so a task rebuilt later through newTask
        // finds it in place.
        ScheduleDao.getInstance(App.getInstance()).createTableIfNotExist();
        registerTaskTypes();
        registerWarnUrls();
    }

    private void registerWarnUrls() {
        HttpUtil.putInterfaceVersion("Warn/GetWarnDateByMonth", "2");// 根据月份获取日程
        HttpUtil.putInterfaceVersion("Warn/UpdateWarn", "4");// 修改提醒
        HttpUtil.putInterfaceVersion("Warn/CreateWarn", "3"); // 增加提醒
        HttpUtil.putInterfaceVersion("Warn/GetWarnDetail", "2");// 获取提醒详情
        HttpUtil.putInterfaceVersion("Warn/GetMyWarns", "2"); // 获取根据时间获取提醒列表
    }

    private void registerTaskTypes() {
        BackgroundTask.registerTaskType("schedule", ScheduleTaskType.ADDSCHEDULE.name());
        BackgroundTask.registerTaskType("schedule", ScheduleTaskType.UPDATESCHEDULE.name());
        BackgroundTask.registerTaskType("schedule", ScheduleTaskType.DELETESCHEDULE.name());
    }

    /**
     * The three names checked here are the ones registerTaskTypes registers under "schedule", so a
     * new task type needs an entry in both places. Any other type yields null.
     */
    @Override
    public BackgroundTask newTask(String taskType, String id, Map<String, String> dataMap) {
        if (TextUtils.equals(taskType, ScheduleTaskType.ADDSCHEDULE.name())) {
            return new AddScheduleTask(id, dataMap);
        } else if (TextUtils.equals(taskType, ScheduleTaskType.UPDATESCHEDULE.name())) {
            return new UpdateScheduleTask(id, dataMap);
        } else if (TextUtils.equals(taskType, ScheduleTaskType.DELETESCHEDULE.name())) {
            return new DeleteScheduleTask(id, dataMap);
        }
        return null;
    }

    @Override
    public void onCreated(CoreService service) {
        // The first getInstance call builds the cache, which immediately starts both network syncs
        // and loads schedules from the database.
        scheduleCache = ScheduleCache.getInstance(service);
    }

    @Override
    public void onDestroyed(CoreService service) {
        ScheduleCache.release();
    }

    @Override
    public void onActionWithIntent(CoreService service, String action, Intent intent) {

    }

    @Override
    public void onAction(CoreService service, String action) {
        // A time tick is not one of the change actions below, so the else branch runs as well.
        // Each tick therefore also calls refreshAlarms, which only re-plans when more than 23
        // hours have passed since the last planning.
        if (Intent.ACTION_TIME_TICK.equals(action)) {
            if (scheduleCache != null) {
                // 一分钟
                scheduleCache.onTimeTick();
            }
        }
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // 时间，日期，时区变更事件
            if (scheduleCache != null) {
                scheduleCache.onTimeChanged();
            }
        } else {
            if (scheduleCache != null) {
                scheduleCache.refreshAlarms();
            }
        }
    }

    @Override
    public void onNetworkChanged(CoreService service, NetworkState oldNetwork, NetworkState network) {
        // Any state other than NONE counts as restored. syncNearby(false) still applies its own
        // 24-hour limit and its activity check, so this does not force a request.
        if (network != NetworkState.NONE) {
            // 网络恢复
            scheduleCache.syncNearby(false);
        }
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

}
