/*
 * Calibrates time by opening a connection to a fixed public website and reading the Date header of
 * its response. The date is passed to the shared Time object together with the elapsed-since-boot
 * reading taken right after. The task then finishes as SUCCESSFUL, while any exception finishes it
 * as FAILED. The connection is released in every case.
 */
package com.tormerex.cloud.execute;

import android.os.SystemClock;

import com.tormerex.cloud.bean.Time;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 任务：网络时间校准
 *
 */
public class NetworkTimeTask extends ExecuteTask<String> {

    private Time time;

    private static final String NETWORK_TIME_URL = "https://www.baidu.com";

    /**
     * 构造器
     */
    public NetworkTimeTask(Time time) {
        // 24 * 60 * 60 * 1000 is one day in milliseconds.
        super(true, true, 3000, 24 * 60 * 60 * 1000);
        this.time = time;
    }

    @Override
    protected void execute(long networkTime, String t) {
        URLConnection uc = null;
        try {
            // 连接网络
            URL url = new URL(NETWORK_TIME_URL);
            // 打开连接
            uc = url.openConnection();
            // 建立连接
            uc.connect();
            // 获取百度网站日期时间
            long date = uc.getDate();
            // 记录网络时间及当前开机时长
            time.updateTime(date, SystemClock.elapsedRealtime());
            // 通知任务完成
            onFinished(ExecuteResult.SUCCESSFUL);
            LogManager.debug("initNetworkTime networkTime = " + DateUtil.formatTime(date, "yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            // Every exception, including a malformed URL or a connection failure, lands here and
            // ends the task as FAILED.
            LogManager.debug("initNetworkTime IOException = " + e.getMessage());
            onFinished(ExecuteResult.FAILED);
        } finally {
            // The instanceof test is also false when uc is still null because opening failed. An
            // https URL yields a subclass of HttpURLConnection, so it gets disconnected.
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
            }
        }
    }

}
