/*
 * Loads the current month's daily work entries from the monthly kanban endpoint, using the
 * server-corrected clock to pick the month. On success the list is kept in the task, written to
 * CacheStore and announced with a broadcast, and the completion moment is recorded. A failure or
 * cancellation ends the task with the matching result. The request is tagged with the task so that
 * cancel can abort it.
 */
package com.tormerex.cloud.execute;

import android.content.Intent;
import android.os.SystemClock;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.DayWork;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;

import java.util.List;

public class MonthlyWorkTask extends ExecuteTask<String> {

    /**
     * Latest list received; it is replaced on each successful request.
     */
    private List<DayWork> monthWorks;
    /**
     * elapsedRealtime reading taken when the last successful response was processed; it counts
     * from boot, not wall-clock time.
     */
    private long lastUpdate;
    public MonthlyWorkTask() {
        super(false, true, 3000, -1);
    }

    @Override
    protected void execute(long networkTime, String t) {
        // The passed-in time is replaced with TimeManager's server time, so the month comes from
        // that clock and not from the caller's value.
        networkTime = TimeManager.getInstance().getServerTime();
        final long checkTime = networkTime;
        RequestParams params = new RequestParams(App.sessionParams);
        // Formats only year and month (four-digit year, dash, two-digit month), so any moment
        // within the same month yields the same request.
        params.put("taskMonth", DateUtil.formatTime(checkTime, "yyyy-MM"));
        params.add("hasDefault", true);
        HttpUtil.request("MonthlyKanban/GetMonthlyKanbanListByMonth", params, new ListResponseHandler<DayWork>(DayWork.class, false, false) {

            @Override
            public void onSuccess(List<DayWork> t) {
                monthWorks = t;
                // 本地存储
                CacheStore.put(true, "monthWorks", t);
                Intent intent = new Intent("com.tormerex.dudu.action.MonthTask");
                App.getInstance().sendBroadcast(intent);
                lastUpdate = SystemClock.elapsedRealtime();
                onFinished(ExecuteResult.SUCCESSFUL);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                onFinished(ExecuteResult.CANCELED);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                onFinished(ExecuteResult.FAILED);
            }
        }).setTag(this);
    }

    @Override
    public void cancel() {
        HttpUtil.cancelByTag(this);
        super.cancel();
    }

}
