/*
 * Wraps one xUtils DbUtils handle in a process-wide singleton and offers reads, writes and deletes
 * for Schedule rows. Most queries are scoped to the logged-in user's Id, read from App at the
 * moment of the call, and the listing queries also skip rows whose DeleteState is not 0. Every
 * database call catches DbException, prints the stack trace and carries on, so reads return null
 * and writes do nothing on failure.
 */
package com.tormerex.cloud.module.schedule.database;

import android.content.Context;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作备忘数据库类
 */
public class ScheduleDao {

    private DbUtils dbUtils;
    private static ScheduleDao instance;

    /**
     * Transactions are allowed so batch calls such as deleteAll can run as one unit, and debug
     * mode makes DbUtils log its work.
     */
    private ScheduleDao(Context context) {
        dbUtils = DbUtils.create(context);
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(true);
    }

    /**
     * Synchronized so two threads can't build two instances; the Context from the first call is
     * the one kept, and contexts passed later are ignored.
     */
    public synchronized static ScheduleDao getInstance(Context context) {
        if (instance == null)
            instance = new ScheduleDao(context);
        return instance;
    }

    /**
     * Returns null both when no row matches and when the query throws, so callers can't tell the
     * two cases apart.
     */
    public Schedule queryFirst(Selector selector){
        Schedule schedule = null;
        try {
            schedule = dbUtils.findFirst(selector);
            LogManager.debug(schedule != null ? "----" + schedule.toString() : "未查询到数据");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return schedule;
    }

    public List<Schedule> queryList(Selector selector){
        List<Schedule> schedules = null;
        try {
            schedules = dbUtils.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return schedules;
    }

    public void createTableIfNotExist(){
        try {
            dbUtils.createTableIfNotExist(Schedule.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteByWhere(Class<?> claz , WhereBuilder whereBuilder) {
        try {
            dbUtils.delete(claz, whereBuilder);
            LogManager.debug("dbUtils------删除成功");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the user's rows that carry an Id and were created after time, plus every non-deleted
     * repeating row with an Id whatever its time, in one deleteAll call. CreateTime is text
     * compared with >, so time must use the stored format.
     */
    public void deleteLocalWithIdAfter(String time) {
        try {
            List<Schedule> scheduleList = queryList(Selector.from(Schedule.class)
                    .where("CreateTime", ">", time).and("Id", "!=", null).and("UserId", "=", App.getInstance().getLoginInfo().Id));
            // queryList gives null on error, so start from an empty list and let the repeating
            // rows still be added.
            if (scheduleList == null)
                scheduleList = new ArrayList<>();
            List<Schedule> tempRepeatList = queryList(Selector.from(Schedule.class)
                    .where("UserId", "=", App.getInstance().getLoginInfo().Id).and("Repeat", "!=", null).and("Repeat", "!=", "")
                    .and("DeleteState", "=", 0).and("Id", "!=", null)
                    .orderBy("WarnTime", true));
            if (tempRepeatList != null && tempRepeatList.size() > 0)
                scheduleList.addAll(tempRepeatList);
            LogManager.debug("删除本地有Id且在time时间之后的数据-----" + scheduleList.size());
            dbUtils.deleteAll(scheduleList);
            LogManager.debug("删除本地有Id数据成功");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入一条数据
     */
    public void saveObject(Object object) {
        // A null object is skipped rather than handed to DbUtils.
        if (null != object) {
            try {
                dbUtils.save(object);
                LogManager.debug("dbUtils------保存成功");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新一条数据
     *
     * @param object
     * @param whereBuilder 指定更新条件
     * @param fields       指定更新的字段
     */
    public void updateObject(Object object, WhereBuilder whereBuilder, String... fields) {
        try {
            dbUtils.update(object, whereBuilder, fields);
            LogManager.debug("dbUtils------更新成功");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves only schedules not already stored for this user under the same Id, so passing the same
     * list twice adds nothing the second time.
     */
    public void saveNewSchedules(List<Schedule> list){
        if (list != null) {
            for (Schedule s : list){
                if (queryFirst(Selector.from(Schedule.class).where("Id", "=", s.Id).and("UserId", "=", App.getInstance().getLoginInfo().Id)) == null) {
                    // New rows are marked not deleted, tied to the current user, and given a
                    // LocalId from DateUtil.parseToMillis on CreateTime in the yyyy-MM-dd HH:mm:ss
                    // pattern.
                    s.DeleteState = 0;
                    s.UserId = App.getInstance().getLoginInfo().Id;
                    s.LocalId = "" + DateUtil.parseToMillis(s.CreateTime, "yyyy-MM-dd HH:mm:ss");
                    saveObject(s);
                }
            }
        }
    }

    public List<Schedule> getSchedulesByPage(int page, int pageNumber){
        List<Schedule> list = queryList(Selector.from(Schedule.class)
                .where("UserId", "=", App.getInstance().getLoginInfo().Id).and("DeleteState", "=", 0)
                .orderBy("WarnTime", true).limit(pageNumber).limit(page * pageNumber));
        if (list != null && list.size() > 0)
            LogManager.debug("本地分页数据---页数---" + page + "----条数---" + list.size());
        return list;
    }

    /**
     * LIKE with month followed by % is a prefix match on WarnTime's text, so month must be written
     * exactly as the start of WarnTime.
     */
    public List<Schedule> getSchedulesByMonth(String month){
        List<Schedule> list = queryList(Selector.from(Schedule.class)
                .where("WarnTime", "like", month + "%").and("DeleteState", "=", 0)
                .and(WhereBuilder.b("UserId", "=", App.getInstance().getLoginInfo().Id)));
        if (list != null)
            LogManager.debug(month + "月内的备忘------" + list.size());
        return list;
    }

    /**
     * Only one-off schedules, whose Repeat is null or empty, with WarnTime strictly between the
     * two bounds; both ends are excluded.
     */
    public List<Schedule> getSchedulesInRange(String beforeTime, String afterTime){
        List<Schedule> list = queryList(Selector.from(Schedule.class)
                .where("UserId", "=", App.getInstance().getLoginInfo().Id).and(WhereBuilder.b("Repeat", "=", null).or("Repeat", "=", ""))
                .and("WarnTime", ">", beforeTime).and("WarnTime", "<", afterTime)
                .and("DeleteState", "=", 0).orderBy("WarnTime", true));
        if (list != null)
            LogManager.debug("list---最近一段时间的备忘--------" + list.size());
        return list;
    }

    /**
     * No time filter here; the Repeat test is the opposite of the one in getSchedulesInRange.
     */
    public List<Schedule> getRepeatSchedules(){
        List<Schedule> list = queryList(Selector.from(Schedule.class)
                .where("UserId", "=", App.getInstance().getLoginInfo().Id).and("Repeat", "!=", null).and("Repeat", "!=", "")
                .and("DeleteState", "=", 0).orderBy("WarnTime", true));
        if (list != null)
            LogManager.debug("list----重复闹钟-------" + list.size());
        return list;
    }

}
