/*
 * Keeps an in-memory, time-ordered view of schedules and keeps AlarmManager wake-ups in step with
 * it. One-off schedules move between lists by WarnTime (waiting or passed) and by LockTime (to
 * ring, armed in activeAlarms, or fired), while repeating ones stay in repeatSchedules with a
 * computed nextRepeatTime. Data comes from ScheduleDao through loadSchedules, which both network
 * syncs call again after saving server results. addSchedule and addSchedules sort each item into
 * the lists, then initNextAlarm arms alarms and initNextSchedule moves due items and notifies App.
 * Alarm PendingIntents are keyed by the hash of the alarm minute formatted as yyMMddHHmm, so
 * arming and cancelling must format the same time the same way.
 */
package com.tormerex.cloud.module.schedule.cache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.module.schedule.database.ScheduleDao;
import com.tormerex.cloud.module.schedule.receiver.AlarmReceiver;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.app.BaseApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ScheduleCache {

    /**
     * This is the context passed on the first getInstance call; ScheduleModule passes its
     * CoreService.
     */
    private Context context;

    private static ScheduleCache instance;

    private AlarmManager alarmManager;

    private List<Schedule> waitSchedules = new ArrayList<Schedule>(); // 待提醒

    private List<Schedule> passSchedules = new ArrayList<Schedule>(); // 过期提醒

    private List<Schedule> lockSchedules = new ArrayList<Schedule>(); // 待响铃

    private List<Schedule> firedSchedules = new ArrayList<Schedule>(); // 已响铃

    private List<Schedule> activeAlarms = new ArrayList<Schedule>(); // 当前闹钟

    /**
     * This list holds the schedules with a non-empty Repeat. They are kept here whatever their
     * dates, and the list is re-sorted by nextRepeatTime after each planning pass.
     */
    private List<Schedule> repeatSchedules = new ArrayList<Schedule>();

    /**
     * This holds the elapsedRealtime of the last successful nearby sync. A value of 0 means none
     * yet, or that a reload was forced.
     */
    private long lastNearbySync;

    /**
     * This holds the elapsedRealtime of the last initNextAlarm pass, which refreshAlarms compares
     * against.
     */
    private long lastAlarmUpdate;

    /**
     * The flag is set only on a successful syncSchedules and is never cleared on this instance. A
     * full sync therefore succeeds at most once per cache, while failed attempts may be retried.
     */
    private boolean schedulesSynced;

    /**
     * Both syncs only start an asynchronous request, or return early when no activity is open or
     * no network is available. loadSchedules runs right away, so the lists are filled from the
     * database without waiting for the network.
     */
    private ScheduleCache(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        syncSchedules();
        syncNearby(false);
        loadSchedules();
    }

    /**
     * The context argument is only used when the instance is first created; later calls ignore it.
     */
    public static synchronized ScheduleCache getInstance(Context context) {
        if (instance == null)
            instance = new ScheduleCache(context);
        return instance;
    }

    /**
     * Clearing before dropping the reference cancels the alarms this instance armed, so a later
     * getInstance starts from empty lists.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.clearAll();
            instance = null;
        }
    }

    /**
     * PendingIntent matching uses the request code and Intent.filterEquals, which ignores extras.
     * A bare intent built with the same minute-hash request code therefore matches the repeat
     * alarms armed by updateAlarm.
     */
    public void clearAll() {
        cancelAlarms();
        for (Schedule schedule : repeatSchedules) {
            if (schedule.nextRepeatTime > 0) {
                String timeStr = DateUtil.formatTime(schedule.nextRepeatTime, "yyMMddHHmm");
                PendingIntent pi = PendingIntent.getBroadcast(context, timeStr.hashCode(), new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pi);
            }
        }
        waitSchedules.clear();
        passSchedules.clear();
        lockSchedules.clear();
        firedSchedules.clear();
        activeAlarms.clear();
        repeatSchedules.clear();
    }

    /**
     * The comparison works at minute precision, and a time equal to the current instant counts as
     * past.
     */
    private boolean isPast(String date) {
        long start = DateUtil.parseToMillis(date, "yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        return start <= now;
    }

    /**
     * Comparing the strings orders them by time because WarnTime uses zero-padded "yyyy-MM-dd
     * HH:mm" fields, most significant first.
     */
    private void sortByWarnTime(List<Schedule> list) {
        Collections.sort(list, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule s1, Schedule s2) {
                return s1.WarnTime.compareTo(s2.WarnTime);
            }
        });
    }

    private void sortByLockTime(List<Schedule> list) {
        Collections.sort(list, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule s1, Schedule s2) {
                return s1.LockTime.compareTo(s2.LockTime);
            }
        });
    }

    private void sortByRepeatTime(List<Schedule> list) {
        Collections.sort(list, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule s1, Schedule s2) {
                return Long.compare(s1.nextRepeatTime, s2.nextRepeatTime);
            }
        });
    }

    /**
     * addSchedule removes an equal entry before adding it, so calling this again after a sync does
     * not duplicate entries that are already cached.
     */
    private void loadSchedules() {
        // 获取无限重复日程
        List<Schedule> schedules = new ArrayList<Schedule>();
        List<Schedule> infiniteSchedules = ScheduleDao.getInstance(context).getRepeatSchedules();
        if (infiniteSchedules != null)
            schedules.addAll(infiniteSchedules);
        // 获取未过期日程
        Calendar calendar = todayStart();
        String startDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm");
        // 259200000 ms is 72 hours, so the range runs from today's midnight to midnight three days
        // later.
        String endDate = DateUtil.formatTime(calendar.getTimeInMillis() + 259200000L, "yyyy-MM-dd HH:mm");
        List<Schedule> limitSchedules = ScheduleDao.getInstance(context).getSchedulesInRange(startDate, endDate);
        if (limitSchedules != null)
            schedules.addAll(limitSchedules);

        // 加载日程
        if (schedules.size() > 0)
            addSchedules(schedules);
    }

    @NonNull
    private Calendar todayStart() {
        Calendar instance = Calendar.getInstance();// 当前时间
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        return instance;
    }

    /**
     * The request code is the hash of the minute string, so two schedules in the same minute share
     * one PendingIntent. FLAG_UPDATE_CURRENT then replaces the "time" extra, which leaves at most
     * one alarm per minute.
     */
    private void updateAlarm(final long alarmTime) {
        // 闹钟
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("time", alarmTime);// 传递时间戳
        String timeStr = DateUtil.formatTime(alarmTime, "yyMMddHHmm");
        PendingIntent pi = PendingIntent.getBroadcast(context, timeStr.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        LogManager.debug("ScheduleCache updateAlarm " + timeStr);
    }

    /**
     * Only schedules in activeAlarms are cancelled, and the list itself is left as it is. Repeat
     * alarms are cancelled separately in clearAll.
     */
    public void cancelAlarms() {
        for (Schedule schedule : activeAlarms) {
            long time = DateUtil.parseToMillis(schedule.LockTime, "yyyy-MM-dd HH:mm");
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("time", time);
            String timeStr = DateUtil.formatTime(time, "yyMMddHHmm");
            // 与设置闹钟时相同的请求码
            PendingIntent pi = PendingIntent.getBroadcast(context, timeStr.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pi);
            LogManager.debug("ScheduleCache cancelAlarm " + timeStr);
        }
    }

    /**
     * This is the fallback for getNextSchedule when nothing upcoming falls within three days. It
     * picks a passed one-off schedule whose warn day has not ended, or a repeat schedule due today
     * projected onto today's date. If both exist, the later of the two is returned.
     */
    private Schedule nextRepeatSchedule() {
        Schedule schedule1 = null;
        if (passSchedules.size() > 0) {
            LogManager.debug("passSchedules.size() ---" + passSchedules.size());

            // Only the first non-repeating entry in passSchedules is looked at; both branches
            // below leave the loop. For example, a schedule that warned at 09:00 yesterday has its
            // day end at today's midnight, which is already past, so nothing is picked.
            for (int i = 0; i < passSchedules.size(); i++) {
                Schedule schedule = passSchedules.get(i);
                LogManager.debug("passSchedules.get(i)-----" + i + schedule.toString());
                if (TextUtils.isEmpty(schedule.Repeat)) {//非重复
                    // 提醒日期加一天
                    String warnDateString = DateUtil.convertDateFormat(schedule.WarnTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd");
                    long warnDateMils = DateUtil.parseToMillis(warnDateString, "yyyy-MM-dd") + 86400000L;
                    long nowMils = System.currentTimeMillis();
                    if (warnDateMils < nowMils) {//日期超过
                        break;
                    }
                    schedule1 = schedule;
                    break;
                }
            }
        }

        Schedule schedule2 = null;
        if (repeatSchedules.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int weekdayToday = calendar.get(Calendar.DAY_OF_WEEK);
            List<Schedule> repeatSchedules2 = new ArrayList<Schedule>();
            for (Schedule schedule : repeatSchedules) {
                if (schedule.isRepeast(weekdayToday)
                        && DateUtil.parseToMillis(schedule.WarnTime, "yyyy-MM-dd HH:mm") < todayStart().getTimeInMillis() + 86400000L) {
                    Schedule repeatSchedule = schedule.clone();
                    Calendar calendar0 = Calendar.getInstance();
                    calendar0.setTimeInMillis(DateUtil.parseToMillis(repeatSchedule.WarnTime, "yyyy-MM-dd HH:mm"));
                    calendar0.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    calendar0.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    calendar0.set(Calendar.DATE, calendar.get(Calendar.DATE));
                    repeatSchedule.nextRepeatTime = calendar0.getTimeInMillis();
                    repeatSchedules2.add(repeatSchedule);
                }
            }

            // 如果有重复的日程
            if (repeatSchedules2.size() > 0) {
                sortByRepeatTime(repeatSchedules2);
                // The list is sorted ascending, so the last element is today's latest repeat time.
                schedule2 = repeatSchedules2.get(repeatSchedules2.size() - 1);
            }
        }
        if (schedule1 == null && schedule2 != null) {
            return schedule2.clone();
        } else if (schedule1 != null && schedule2 == null) {
            return schedule1;
        } else if (schedule1 != null && schedule2 != null) {
            // 都有，则取其中时间比较靠后的
            if (DateUtil.parseToMillis(schedule1.WarnTime, "yyyy-MM-dd HH:mm") > schedule2.nextRepeatTime) {
                return schedule1;
            } else {
                return schedule2;
            }
        }
        return null;
    }

    /**
     * Every waiting entry is checked, not just the leading ones, so all entries with WarnTime at
     * or before now move to passSchedules. App is then notified with message code 1.
     */
    private void initNextSchedule() {
        LogManager.debug("ScheduleCache initNextSchedule");
        // 整理待提醒
        sortByWarnTime(waitSchedules);
        for (Iterator<Schedule> itr = waitSchedules.iterator(); itr.hasNext(); ) {
            Schedule schedule = itr.next();
            long alarmTime = DateUtil.parseToMillis(schedule.WarnTime, "yyyy-MM-dd HH:mm") - System.currentTimeMillis();
            if (alarmTime <= 0) {
                itr.remove();
                passSchedules.add(schedule);
            }
        }
        sortByRepeatTime(repeatSchedules);
        App.getInstance().dispatchMessage(1, null);
    }

    /**
     * The pass moves passed LockTimes to firedSchedules and arms the upcoming ones in a one-hour
     * batch. It then sets nextRepeatTime and an alarm for each repeat schedule.
     */
    private void initNextAlarm() {
        LogManager.debug("ScheduleCache initNextAlarm");
        // 整理待响铃
        sortByLockTime(lockSchedules);
        // 更新最近提醒
        lastAlarmUpdate = SystemClock.elapsedRealtime();
        // 当前没有闹钟
        boolean isInitAlarm = activeAlarms.size() == 0;
        // 下一个闹铃开始时间
        long nextHourStart = 0;
        for (Iterator<Schedule> itr = lockSchedules.iterator(); itr.hasNext(); ) {
            Schedule schedule = itr.next();
            long alarmTime = DateUtil.parseToMillis(schedule.LockTime, "yyyy-MM-dd HH:mm");
            long remainTime = alarmTime - System.currentTimeMillis();
            if (remainTime <= 0) {
                itr.remove();
                firedSchedules.add(schedule);
            } else if (isInitAlarm || remainTime < 86400000L) {
                // 没有闹铃，或者当前为一天内事件
                if (nextHourStart == 0) {
                    // 第一个闹铃时间
                    nextHourStart = alarmTime;
                }
                // The window starts at the first eligible LockTime. For example, with nothing
                // armed and locks at +2h, +2h30 and +4h, the first two are armed because 30
                // minutes is under an hour, and +4h ends the loop while staying in lockSchedules.
                if (alarmTime - nextHourStart < 3600000L) {
                    itr.remove();
                    // 一小时内添加闹钟
                    boolean needUpdateAlarm = false;
                    // Lookup relies on Schedule.equals. An equal entry with the same LockTime is
                    // left alone, while one with a changed LockTime replaces the old entry and
                    // gets a new alarm.
                    if (activeAlarms.contains(schedule)) {
                        Schedule preSchedule = activeAlarms.get(activeAlarms.indexOf(schedule));
                        if (!TextUtils.equals(preSchedule.LockTime, schedule.LockTime)) {
                            needUpdateAlarm = true;
                            activeAlarms.remove(preSchedule);
                        }
                    } else {
                        needUpdateAlarm = true;
                    }
                    if (needUpdateAlarm) {
                        activeAlarms.add(schedule);
                        updateAlarm(alarmTime);
                    }
                } else {
                    break;
                }
            }
        }
        // 重复日程
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int weekdayToday = calendar.get(Calendar.DAY_OF_WEEK);
        if (repeatSchedules.size() > 0) {
            for (Schedule schedule : repeatSchedules) {
                long firstAlarmTime = DateUtil.parseToMillis(schedule.LockTime, "yyyy-MM-dd HH:mm");
                Calendar calendar0 = Calendar.getInstance();
                calendar0.setTimeInMillis(firstAlarmTime);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(firstAlarmTime);
                calendar2.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                calendar2.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                calendar2.set(Calendar.DATE, calendar.get(Calendar.DATE));
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, and i above 7 wraps back into that range,
                // so the scan covers today through at least the same weekday next week. For
                // example, on Wednesday (4) with a Monday-only repeat at 08:00 whose first
                // occurrence is past, the days up to i=8 fail, and i=9 maps to 2, so next Monday
                // 08:00 is armed.
                for (int i = weekdayToday; i <= 14; i++) {
                    // A candidate must lie after now. It must then either be the first occurrence
                    // itself or fall on a repeat weekday no earlier than that first occurrence. If
                    // no day qualifies, nextRepeatTime keeps its previous value.
                    if (calendar2.after(calendar) && (calendar0.equals(calendar2) || (schedule.isRepeast(i > 7 ? i - 7 : i) && !calendar2.before(calendar0)))) {
                        schedule.nextRepeatTime = calendar2.getTimeInMillis();
                        updateAlarm(calendar2.getTimeInMillis());
                        break;
                    }
                    calendar2.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        sortByRepeatTime(repeatSchedules);
    }

    /**
     * The earliest waiting schedule and the first repeat schedule with a future nextRepeatTime
     * each count only if they fall within three days of today's midnight. The earlier of the two
     * wins, and a tie goes to the repeat schedule. When neither qualifies, nextRepeatSchedule
     * supplies a recently passed or today's item instead.
     */
    public Schedule getNextSchedule() {
        Calendar calendar = todayStart();
        LogManager.debug("calendar---" + calendar.getTime().toString());
        Schedule schedule1 = null, schedule2 = null;
        if (waitSchedules.size() > 0) {
            LogManager.debug("waitSchedules.size() ---" + waitSchedules.size());
            schedule1 = waitSchedules.get(0);
            LogManager.debug("schedule1---" + schedule1.toString());
            if (DateUtil.parseToMillis(schedule1.WarnTime, "yyyy-MM-dd HH:mm") - calendar.getTimeInMillis() > 259200000L) {
                schedule1 = null;
            }
        }

        if (repeatSchedules.size() > 0) {
            LogManager.debug("repeatSchedules.size() ---" + repeatSchedules.size());
            for (Schedule schedule : repeatSchedules) {
                if (schedule.nextRepeatTime > System.currentTimeMillis()) {
                    LogManager.debug("schedule2---" + schedule.toString());
                    if (schedule.nextRepeatTime - calendar.getTimeInMillis() <= 259200000L) {
                        schedule2 = schedule;
                    }
                    // repeatSchedules is sorted by nextRepeatTime, so the first future entry is
                    // the nearest one. The loop stops there even if that entry lies beyond three
                    // days.
                    break;
                }
            }
        }

        if (schedule1 == null && schedule2 == null) {
            return nextRepeatSchedule();
        } else if (schedule1 == null && schedule2 != null) {
            return schedule2.clone();
        } else if (schedule1 != null && schedule2 == null) {
            return schedule1;
        } else if (schedule1 != null && schedule2 != null) {
            // 都有，则取其中时间比较靠前的
            if (DateUtil.parseToMillis(schedule1.WarnTime, "yyyy-MM-dd HH:mm") >= schedule2.nextRepeatTime) {
                return schedule2;
            } else {
                return schedule1;
            }
        }
        return null;
    }

    /**
     * Passing reload as true resets the timestamp before the other checks, so even when this call
     * returns early, the next eligible call still syncs. Otherwise requests are limited to one per
     * 24 hours of elapsed realtime.
     */
    public void syncNearby(final boolean reload) {
        if (reload)
            lastNearbySync = 0;
        if (AppManager.getActivityCount() <= 0) return;
        boolean isSyncTimeValid = lastNearbySync == 0 || SystemClock.elapsedRealtime() - lastNearbySync >= 86400000L;
        if (isSyncTimeValid && SystemUtil.isNetworkAvailable(context)) {
            Calendar calendar = todayStart();
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("StartTime", DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
            params.put("EndTime", DateUtil.formatTime(calendar.getTimeInMillis() + 259200000L, "yyyy-MM-dd HH:mm:ss"));
            HttpUtil.request("Warn/GetMyWarns", params, new ListResponseHandler<Schedule>(Schedule.class, false, false) {
                @Override
                protected void handStart() {
                }

                @Override
                protected void handFinish() {
                }

                @Override
                public void onSuccess(java.util.List<Schedule> rs) {
                    lastNearbySync = SystemClock.elapsedRealtime();
                    boolean isUpdated = rs != null;
                    if (isUpdated) {
                        LogManager.debug("ScheduleCache synNearbySchedules " + rs.size());
                        ScheduleDao.getInstance(context).saveNewSchedules(rs);
                        loadSchedules();
                    }
                }

                @Override
                public void onError(ErrorInfo error, String msg) {
                    super.onError(error, msg);
                    // When a forced reload fails, the local lists are rebuilt from current time
                    // instead of from server data.
                    if (reload) {
                        // 本地状态
                        resetAllSchedules();
                    }
                }
            });
        }
    }

    /**
     * The query start is the stored time of the last successful sync, or 30 days (2592000000 ms)
     * before server time if none is stored.
     */
    public void syncSchedules() {
        // 当前没有界面（所有界面都销毁），不同步
        if (AppManager.getActivityCount() <= 0) return;
        // 本次已经拉取过，不重复拉取
        if (schedulesSynced) return;
        // 无网络情况不拉取
        if (!SystemUtil.isNetworkAvailable(context)) return;
        // 服务器时间无效，不拉取
        if (!TimeManager.getInstance().isServerTimeValid()) return;
        // 最后拉取时间
        final long lastSync = BaseApplication.getInstance().getLong3(true, "lastSynScheduleTime", 0);
        final long serverTime = TimeManager.getInstance().getServerTime();
        long remoteQueryStart = lastSync;
        if (remoteQueryStart == 0) {
            // 本地数据库未同步过
            remoteQueryStart = serverTime - 2592000000L;
        }
        RequestParams params = new RequestParams(App.sessionParams);
        final String selectedTime = DateUtil.formatTime(remoteQueryStart, "yyyy-MM-dd HH:mm:ss");
        params.put("selectedTime", selectedTime);
        HttpUtil.request("Warn/GetNextWarns", params, new ListResponseHandler<Schedule>(Schedule.class, false, false) {

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(java.util.List<Schedule> rs) {
                // 本次不要重复获取
                BaseApplication.getInstance().putLong(true, "lastSynScheduleTime", serverTime);
                schedulesSynced = true;
                if (rs != null) {
                    // Local rows are removed from selectedTime onward before the server list is
                    // saved, so the saved result replaces that period.
                    ScheduleDao.getInstance(context).deleteLocalWithIdAfter(selectedTime);
                    LogManager.debug("ScheduleCache synSchedules " + rs.size());
                    ScheduleDao.getInstance(context).saveNewSchedules(rs);
                    loadSchedules();
                }
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
            }

        });
    }

    // 添加日程至缓存
    public boolean addSchedule(Schedule schedule, boolean needAlarm) {
        boolean refresh = true; // 是否刷新缓存
        if (TextUtils.isEmpty(schedule.Repeat)) {
            // 待提醒
            boolean isPast = isPast(schedule.WarnTime);
            passSchedules.remove(schedule);
            waitSchedules.remove(schedule);
            if (isPast) {
                passSchedules.add(schedule);
            } else {
                waitSchedules.add(schedule);
            }
            // 待响铃
            if (!TextUtils.isEmpty(schedule.LockTime)) {
                firedSchedules.remove(schedule);
                lockSchedules.remove(schedule);
                if (!isPast(schedule.LockTime)) {
                    lockSchedules.add(schedule);
                } else {
                    firedSchedules.add(schedule);
                    activeAlarms.remove(schedule);
                    refresh = false;
                }
            } else {
                lockSchedules.remove(schedule);
                activeAlarms.remove(schedule);
                refresh = false;
            }
        } else {
            // 重复提醒 先删除
            repeatSchedules.remove(schedule);
            repeatSchedules.add(schedule);
        }
        if (needAlarm) {
            if (refresh) {
                initNextAlarm();
            }
            initNextSchedule();
        }
        return refresh;
    }

    /**
     * Planning runs once for the whole list. initNextAlarm runs only if some item needs an alarm,
     * but initNextSchedule always runs.
     */
    public void addSchedules(final List<Schedule> list) {
        if (list != null && list.size() > 0) {
            boolean anyRefresh = false;
            for (int i = 0; i < list.size(); i++) {
                Schedule schedule = list.get(i);
                if (addSchedule(schedule, false)) {
                    anyRefresh = true;
                }
            }
            if (anyRefresh) {
                initNextAlarm();
            }
            initNextSchedule();
        }
    }

    /**
     * The listing is re-planned only when the schedule left waitSchedules or repeatSchedules.
     * Alarms are re-planned only when an armed one was dropped, so the next lockSchedules batch
     * can be armed.
     */
    public void removeSchedule(Schedule schedule) {
        if (waitSchedules.remove(schedule) || repeatSchedules.remove(schedule)) {
            initNextSchedule();
        }
        passSchedules.remove(schedule);
        lockSchedules.remove(schedule);
        firedSchedules.remove(schedule);
        if (activeAlarms.remove(schedule)) {
            initNextAlarm();
        }
    }

    /**
     * The time argument is compared against each armed LockTime and each repeat nextRepeatTime. A
     * nextRepeatTime of 0 means no occurrence has been computed, so that entry is skipped.
     */
    public boolean hasAlertSchedule(long time) {
        LogManager.debug("ScheduleCache hasAlertSchedule " + activeAlarms.size());
        for (int i = 0; i < activeAlarms.size(); i++) {
            Schedule schedule = activeAlarms.get(i);
            if (time >= DateUtil.parseToMillis(schedule.LockTime, "yyyy-MM-dd HH:mm")) {
                return true;
            }
        }
        for (int i = 0; i < repeatSchedules.size(); i++) {
            Schedule schedule = repeatSchedules.get(i);
            if (time >= schedule.nextRepeatTime && schedule.nextRepeatTime > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Due armed schedules move to firedSchedules, while due repeat schedules stay listed and only
     * clones are returned. initNextAlarm runs last, after the due repeat times have been read,
     * because it advances nextRepeatTime past now and arms the next batch.
     */
    public List<Schedule> pollAlertSchedules(long time) {
        List<Schedule> schedules = new ArrayList<Schedule>();
        for (int i = 0; i < activeAlarms.size(); i++) {
            Schedule schedule = activeAlarms.get(i);
            if (time >= DateUtil.parseToMillis(schedule.LockTime, "yyyy-MM-dd HH:mm")) {
                schedules.add(schedule);
            }
        }
        activeAlarms.removeAll(schedules);
        firedSchedules.addAll(schedules);
        for (int i = 0; i < repeatSchedules.size(); i++) {
            // 重复日程 提醒点
            Schedule schedule = repeatSchedules.get(i);
            if (time >= schedule.nextRepeatTime && schedule.nextRepeatTime > 0) {
                schedules.add(schedule.clone());
            }
        }
        initNextAlarm();
        return schedules;
    }

    /**
     * The full sync runs only if it has not yet succeeded on this instance, while the nearby sync
     * is forced.
     */
    public void onTimeChanged() {
        LogManager.debug("ScheduleCache notifyTimeChanged");
        // 时间、日期、时区 变更通知，重新同步日程
        syncSchedules();
        syncNearby(true);
    }

    public void onTimeTick() {
        // 一分钟回调
        LogManager.debug("ScheduleCache notifyTimeTick");
        long now = System.currentTimeMillis();
        String date = DateUtil.formatTime(now, "yyyy-MM-dd HH:mm");
        // 处理待提醒
        LogManager.debug("ScheduleCache waitSchedules---" + lockSchedules.size());
        // The loop stops at the first entry that stays, so it depends on waitSchedules being
        // sorted by WarnTime. For example, at 10:05:30 a 10:05 warning is still in the current
        // minute and stays waiting until the next tick.
        for (Iterator<Schedule> itr = waitSchedules.iterator(); itr.hasNext(); ) {
            Schedule schedule = itr.next();
            long time = DateUtil.parseToMillis(schedule.WarnTime, "yyyy-MM-dd HH:mm");
            if (time < now && !TextUtils.equals(date, schedule.getWarnTimeString("yyyy-MM-dd HH:mm"))) {
                itr.remove();
                passSchedules.add(schedule);
            } else {
                break;
            }
        }
        App.getInstance().dispatchMessage(1, null);
    }

    public void refreshAlarms() {
        // 82800000 ms is 23 hours. Once something is armed, initNextAlarm only looks 24 hours
        // ahead, so re-planning within that span keeps later LockTimes from being skipped.
        if (SystemClock.elapsedRealtime() - lastAlarmUpdate > 82800000L) {
            LogManager.debug("ScheduleCache updateAlarms");
            initNextAlarm();
        }
    }

    /**
     * Passed entries go back into waiting, and fired and armed entries go back into lockSchedules.
     * Each removeAll before its addAll prevents duplicates. The two planning passes then re-sort
     * everything by the current time, and entries still in activeAlarms with an unchanged LockTime
     * are not armed again.
     */
    public void resetAllSchedules() {
        LogManager.debug("ScheduleCache resetAllSchedules");
        waitSchedules.removeAll(passSchedules);
        waitSchedules.addAll(passSchedules);
        passSchedules.clear();
        lockSchedules.removeAll(activeAlarms);
        lockSchedules.removeAll(firedSchedules);
        lockSchedules.addAll(firedSchedules);
        lockSchedules.addAll(activeAlarms);

        firedSchedules.clear();
        initNextAlarm();
        initNextSchedule();
    }

}
