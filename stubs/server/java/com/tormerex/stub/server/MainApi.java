// A stand-in for the app's business server: the main screen (monthly task board).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * MonthlyKanban/*. The board's tasks are rows of the table "kanban": {CompanyId or UserId,
 * TaskDate "yyyy-MM-dd" (or DayOffset from today), TaskTime, TaskContent}.
 */
public final class MainApi implements Api {

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @Override
    public void register(Routes routes) {
        routes.user("MonthlyKanban/GetMonthlyKanbanListByMonth", this::byMonth);
    }

    /** The calling user's tasks of a day: the company's and the user's own, by time. */
    static List<JSONObject> tasksOf(Call c, LocalDate day) {
        List<JSONObject> tasks = new ArrayList<>();
        for (JSONObject task : c.state.table("kanban")) {
            boolean mine = State.sameValue(task.getString("UserId"), c.user.getString("Id"))
                    || State.sameValue(task.getString("CompanyId"), c.company().getString("Id"));
            if (mine && day.equals(dateOf(task))) {
                tasks.add(task);
            }
        }
        tasks.sort((a, b) -> String.valueOf(a.getString("TaskTime")).compareTo(String.valueOf(b.getString("TaskTime"))));
        return tasks;
    }

    static LocalDate dateOf(JSONObject task) {
        String date = task.getString("TaskDate");
        return date != null ? LocalDate.parse(date) : LocalDate.now().plusDays(task.getIntValue("DayOffset"));
    }

    /** One DayWork per day of taskMonth that has tasks; with hasDefault every day of the month. */
    private Object byMonth(Call c) {
        YearMonth month = YearMonth.parse(c.required("taskMonth"));
        Map<LocalDate, String> days = new TreeMap<>();
        for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
            List<String> contents = new ArrayList<>();
            for (JSONObject task : tasksOf(c, day)) {
                contents.add(task.getString("TaskContent"));
            }
            if (!contents.isEmpty()) {
                days.put(day, String.join("；", contents));
            } else if (c.b("hasDefault")) {
                days.put(day, "暂无安排");
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<LocalDate, String> day : days.entrySet()) {
            JSONObject work = new JSONObject();
            work.put("TaskDay", day.getKey().toString());
            work.put("TaskWeek", WEEK[day.getKey().getDayOfWeek().getValue() - 1]);
            work.put("TaskContent", day.getValue());
            list.add(work);
        }
        return list;
    }
}
