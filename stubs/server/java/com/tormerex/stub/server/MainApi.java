// A stand-in for the app's business server: the main screen (monthly task board).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * MonthlyKanban/*, the help videos, the search and the QR code scan. The board's tasks are rows of
 * the table "kanban": {CompanyId or UserId, TaskDate "yyyy-MM-dd" (or DayOffset from today), TaskTime,
 * TaskContent}. Help videos are rows of "helpVideos" {Title, Video, Pic, Time}. The search reads the
 * users and the rows {Title, Content (a log's WorkContent), CreateTime or SendTime} of the tables in SEARCHED that are
 * the company's (CompanyId), the caller's own memo (UserId), or a notice, instruction or log he wrote or was sent or
 * copied. A scanned training is a row of "trainNotices" {Id, CompanyId, Signs: [{UserId, SignTime}]}; a scanned exam is
 * ExamApi's row of "exams", the scanning user added to its takers (ExecutorIds).
 */
public final class MainApi implements Api {

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @Override
    public void register(Routes routes) {
        routes.user("MonthlyKanban/GetMonthlyKanbanListByMonth", this::byMonth);
        routes.user("MonthlyKanban/GetMonthlyKanbanListByDay", this::byDay);
        routes.user("mCommon/GetHelpVideos", this::helpVideos);
        routes.user("mSearch/Search", this::search);
        routes.user("TrainNotice/SignTrainingNotice", this::signTraining);
        routes.user("mExam/CreateExaminationExecuteByQRCode", this::examByQrCode);
    }

    /** Search type (1 contacts aside) -> the table searched. */
    private static final Map<String, String> SEARCHED = Map.of("2", "notice", "3", "instructions", "4", "warns",
            "5", "worklogs", "6", "approvals");

    /** Whether the user wrote the row (a notice, instruction or log), or it was sent or copied to him. */
    static boolean opens(JSONObject row, String me) {
        for (String people : new String[] {"CreatorId", "ExecutorId", "ReceiverIds", "HelperIds", "CCUserIds", "Receivers", "Copyers"}) {
            Object value = row.get(people);
            if (value instanceof JSONArray ? ((JSONArray) value).contains(me) : State.sameValue(value, me)) {
                return true;
            }
        }
        return false;
    }

    /** The WorkItems of one day of the board. */
    private Object byDay(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject task : tasksOf(c, LocalDate.parse(c.required("taskDate")))) {
            list.add(StartApi.copy(task, "TaskTime", "TaskContent"));
        }
        return list;
    }

    private Object helpVideos(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject row : c.page(c.state.table("helpVideos"))) {
            JSONObject video = StartApi.copy(row, "Title", "Time");
            video.put("Video", c.url(row.getString("Video")));
            video.put("Pic", c.url(row.getString("Pic")));
            list.add(video);
        }
        return list;
    }

    /** SearchResult: {Count, Data: {List: [SearchItem]}}; type 0 searches every kind. */
    private Object search(Call c) {
        String key = c.required("Search");
        String type = c.param("type").isEmpty() ? "0" : c.param("type");
        JSONArray items = new JSONArray();
        if ("0".equals(type) || "1".equals(type)) {
            for (JSONObject user : c.state.usersOf(c.company())) {
                if (State.isActive(user) && (user.getString("UserName").contains(key) || user.getString("LoginName").contains(key))) {
                    JSONObject item = new JSONObject();
                    item.put("Type", "1");
                    item.put("Id", user.getString("Id"));
                    item.put("Title", user.getString("UserName"));
                    item.put("UserName", user.getString("UserName"));
                    item.put("LogonName", user.getString("LoginName"));
                    item.put("Content", user.getString("UserName"));
                    item.put("Posts", c.state.nameOf("positions", user.getString("PositionId")));
                    item.put("UserHeadImg", c.url(user.getString("HeadIco")));
                    items.add(item);
                }
            }
        }
        for (Map.Entry<String, String> table : new TreeMap<>(SEARCHED).entrySet()) {
            if (!"0".equals(type) && !type.equals(table.getKey())) {
                continue;
            }
            for (JSONObject row : c.state.table(table.getValue())) {
                boolean ours = row.containsKey("CompanyId") ? State.sameValue(row.get("CompanyId"), c.company().getString("Id"))
                        : row.containsKey("UserId") ? State.sameValue(row.get("UserId"), c.user.getString("Id"))
                        : opens(row, c.user.getString("Id"));
                String title = String.valueOf(row.getString("Title"));
                String content = String.valueOf(row.getString(row.containsKey("WorkContent") ? "WorkContent" : "Content"));
                if (ours && (title.contains(key) || content.contains(key))) {
                    JSONObject item = StartApi.copy(row, "Id", "Title", "CreateTime");
                    item.put("Content", content);
                    item.putIfAbsent("CreateTime", row.getString("SendTime"));
                    if (row.containsKey("WorkContent")) {
                        item.put("Title", c.state.user(row.getString("CreatorId")).getString("UserName") + "的" + WorklogApi.TYPE_NAMES[row.getIntValue("Type")]);
                    }
                    item.put("Type", table.getKey());
                    items.add(item);
                }
            }
        }
        JSONObject data = new JSONObject();
        data.put("List", items);
        JSONObject result = new JSONObject();
        result.put("Data", data);
        result.put("Count", items.size());
        return result;
    }

    private Object signTraining(Call c) {
        JSONObject notice = c.state.find("trainNotices", "Id", c.required("tNoticeId"));
        if (notice == null || !State.sameValue(notice.getString("CompanyId"), c.company().getString("Id"))) {
            throw Call.fail("请扫描本公司的培训二维码");
        }
        JSONArray signs = notice.getJSONArray("Signs");
        if (signs == null) {
            signs = new JSONArray();
            notice.put("Signs", signs);
        }
        for (Object sign : signs) {
            if (State.sameValue(((JSONObject) sign).getString("UserId"), c.user.getString("Id"))) {
                throw Call.fail("您已签到");
            }
        }
        JSONObject sign = new JSONObject();
        sign.put("UserId", c.user.getString("Id"));
        sign.put("SignTime", State.now());
        signs.add(sign);
        return "签到成功";
    }

    /** Adds the caller to the scanned exam's takers (ExamApi's exams); the answer is the exam's name. */
    private Object examByQrCode(Call c) {
        JSONObject exam = c.state.find("exams", "Id", c.required("ExaminationId"));
        if (exam == null || !Objects.equals(c.state.companyOf(c.state.user(exam.getString("CreatorId"))), c.company())) {
            throw Call.fail("考试不存在");
        }
        JSONArray takers = exam.getJSONArray("ExecutorIds");
        if (takers.stream().noneMatch(taker -> State.sameValue(((JSONObject) taker).getString("userId"), c.user.getString("Id")))) {
            JSONObject taker = new JSONObject();
            taker.put("userId", c.user.getString("Id"));
            taker.put("userName", c.user.getString("UserName"));
            takers.add(taker);
            exam.put("ExecutorDescription", exam.getString("ExecutorDescription") + "、" + c.user.getString("UserName"));
        }
        return exam.getString("ExamName");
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
            } else if (c.boolParam("hasDefault")) {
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
