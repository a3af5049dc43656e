/*
 * Picks a current wall-clock time from up to three sources, which are a location fix, a server
 * sync task and a network sync task, and falls back to the device clock when none can be used.
 * Each source is a Time object. The constructor hands the server and network Time objects to their
 * sync tasks, and initGpsTime writes the location one. getBestTime takes the first valid reading
 * in the order gps, server, network, and getCurrentDate and getServerTime build on it. When the
 * chosen time strays more than two minutes from the device clock while the network is up, it files
 * an exception report, at most once per twelve hours.
 */
package com.tormerex.cloud.app;

import android.os.SystemClock;

import com.tormerex.cloud.bean.Time;
import com.tormerex.cloud.execute.NetworkTimeTask;
import com.tormerex.cloud.execute.ServerTimeTask;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;

/**
 * 时间管理器
 *
 */
public class TimeManager {
    /**
     * Created lazily on the first getInstance call and then reused, so every caller shares the
     * same three Time objects.
     */
    private static TimeManager instance;
    /**
     * 单例
     * @return 单例实例
     */
    public static TimeManager getInstance(){
        if (null == instance) {
            instance = new TimeManager();
        }
        return instance;
    }

    /**
     * 获取常用格式的当前时间 yyyy-MM-dd
     * @return 格式化的时间
     */
    public static String getCurrentDate() {
        return DateUtil.formatTime(getInstance().getBestTime(), "yyyy-MM-dd");
    }

    /**
     * gps时间
     */
    private Time gpsTime = new Time();
    /**
     * 服务器时间
     */
    private Time serverTime = new Time();
    /**
     * 网络时间
     */
    private Time networkTime = new Time();
    /**
     * 服务器时间同步
     */
    private ServerTimeTask serverTimeSync;
    /**
     * 网络时间同步
     */
    private NetworkTimeTask networkTimeSync;

    // 上次上报时间数据异常时间
    private long lastErrorReportTime;


    /**
     * 构造方法中初始化时间同步类
     */
    private TimeManager(){
        // Each task receives the Time object it should fill, so getBestTime reads whatever the
        // tasks have stored without asking them directly.
        serverTimeSync = new ServerTimeTask(serverTime);
        networkTimeSync = new NetworkTimeTask(networkTime);
    }


    /**
     * 停止网络时间获取
     */
    private void stopNetworkTimeSync(){
        // request(false) is the same call stopServerTimeSync uses, applied here to the network
        // task.
        networkTimeSync.request(false);
    }

    /**
     * 根据定位结果更新gps时间
     * @param time 定位返回的时间
     * @param locationType 定位类型
     */
    public void initGpsTime(long time, int locationType){
        //系统启动到现在的时间(不感知系统休眠)
        if(locationType == 1 || locationType == 5 || locationType == 6){
            // Only location types 1, 5 and 6 update the gps Time, and they pair the fix time with
            // elapsedRealtime, which keeps counting through deep sleep. Any other type is logged
            // but leaves gpsTime as it was.
            long realtime = android.os.SystemClock.elapsedRealtime();
            gpsTime.updateTime(time, realtime);
        }
        LogManager.debug("initGpsTime = " + DateUtil.formatTime(time, "yyyy-MM-dd HH:mm:ss")
                +" locationType "+locationType+" gpsTime "+DateUtil.formatTime(gpsTime.getCurTime(), "yyyy-MM-dd HH:mm:ss")
                +" serverTime "+DateUtil.formatTime(serverTime.getCurTime(), "yyyy-MM-dd HH:mm:ss")
                +" networkTime "+DateUtil.formatTime(networkTime.getCurTime(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 停止所有时间同步
     */
    public void stopAllSync(){
        stopNetworkTimeSync();
        stopServerTimeSync();
    }

    /**
     * 停止服务器时间获取
     */
    public void stopServerTimeSync(){
        serverTimeSync.request(false);
    }

    /**
     * 获取最佳时间，优先 gps 时间，其次 服务器时间，再其次 网络时间，再再其次 系统时间
     * @return 时间
     */
    public long getBestTime(){
        long ret = 0;
        if(gpsTime.isValid()){
            ret = gpsTime.getCurTime();
        } else if (serverTime.isValid()) {
            ret = serverTime.getCurTime();
        } else if(networkTime.isValid()){
            ret = networkTime.getCurTime();
        }

        // ret stays 0 when no source is valid, and a non-positive reading is also rejected, so the
        // device clock is used in both cases.
        if(ret <= 0){
            //生成系统时间
            ret = System.currentTimeMillis();
        } else {
            // 若与系统时间差异大于2分钟则上报，并忽略此后12小时的上报。
            if(SystemUtil.isNetworkAvailable(App.getInstance()) && Math.abs(ret - System.currentTimeMillis()) > 2*60*1000
                    && (lastErrorReportTime == 0 || SystemClock.elapsedRealtime() - lastErrorReportTime > 12*60*60*1000)){
                // Example: chosen 10:05:00 against a device clock of 10:02:30 is a gap of 150000
                // ms, above 120000, so a report is built as long as 43200000 ms of elapsed time
                // have passed since the last one.
                StringBuffer errorTime = new StringBuffer("time error:");
                errorTime.append(" systemTime=" + DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                if(gpsTime.isValid())
                    errorTime.append(" gpsTime=" + DateUtil.formatTime(gpsTime.getCurTime(), "yyyy-MM-dd HH:mm:ss") );
                if(serverTime.isValid())
                    errorTime.append(" serverTime=" + DateUtil.formatTime(serverTime.getCurTime(), "yyyy-MM-dd HH:mm:ss") );
                if(networkTime.isValid())
                    errorTime.append(" networkTime=" + DateUtil.formatTime(networkTime.getCurTime(), "yyyy-MM-dd HH:mm:ss") );
                App.getInstance().logException(errorTime.toString(), "Time");
                // Stamped with elapsedRealtime rather than the wall clock, so changing the device
                // time cannot shorten or lengthen the twelve-hour quiet window. A value of 0 means
                // no report has been sent yet.
                lastErrorReportTime = SystemClock.elapsedRealtime();
            }

        }

        return ret;
    }

    /**
     * 获取服务器时间，若无服务器时间，则改用最佳时间
     * @return 时间
     */
    public long getServerTime(){
        // Falls through to getBestTime, which means the result can still be gps, network or device
        // time.
        if (serverTime.isValid()) {
            return serverTime.getCurTime();
        } else {
            return getBestTime();
        }
    }

    /**
     * Lets callers tell a real server reading apart from getServerTime's fallback.
     */
    public boolean isServerTimeValid(){
        return serverTime.isValid();
    }

}
