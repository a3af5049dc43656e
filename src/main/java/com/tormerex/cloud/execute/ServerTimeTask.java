/*
 * Calibrates time against the application's own server. It posts the session parameters to
 * "mCommon/GetDate", parses the text reply as a date and hands it to the shared Time object along
 * with the elapsed-since-boot reading. An empty reply or a request error finishes the task as
 * FAILED, and a cancellation finishes it as CANCELED.
 */
package com.tormerex.cloud.execute;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Time;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;

import java.util.Map;

/**
 * 任务：服务器时间校准
 *
 */
public class ServerTimeTask extends ExecuteTask<String> {

    private Time time;

    /**
     * 构造器
     */
    public ServerTimeTask(Time time) {
        // 24 * 60 * 60 * 1000 is one day in milliseconds.
        super(false, true, 3000, 24 * 60 * 60 * 1000);
        this.time = time;
    }

    @Override
    protected void execute(long networkTime, String t) {
        App app = App.getInstance();
        Map<String, String> params = app.sessionParams;
        HttpUtil.request("mCommon/GetDate", new RequestParams(params), new HttpResultHandler(false, false) {

            @Override
            public void onSuccess(String t) {
                // The reply is trimmed and parsed as year-month-day hours:minutes:seconds with a
                // 24-hour clock. The elapsed reading is taken after parsing, at the moment the
                // reply is handled.
                if (!TextUtils.isEmpty(t)) {
                    long serverTime = DateUtil.parseToMillis(t.trim(), "yyyy-MM-dd HH:mm:ss");
                    time.updateTime(serverTime, SystemClock.elapsedRealtime());
                    LogManager.debug("initServerTime serverTime = " + t);
                    onFinished(ExecuteResult.SUCCESSFUL);
                } else {
                    // A blank or null reply counts as a failure, since TextUtils.isEmpty treats
                    // both alike.
                    onFinished(ExecuteResult.FAILED);
                }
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
        });
    }

}
