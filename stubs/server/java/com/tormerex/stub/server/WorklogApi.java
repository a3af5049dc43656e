// A stand-in for the app's business server: work logs (day, week and month logs with receivers and replies).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * mWorkLog/*. Logs are rows of the table "worklogs": {Id, CreatorId, Type (0 day, 1 week, 2 month),
 * WorkContent, SummarizeContent, PlanContent, DateTimeNow (the day it is for), CreateTime, Receivers,
 * Copyers (user ids), FileIds (the cloud disk files attached), WorkContentPictureList, SummarizeContentPictureList,
 * PlanContentPictureList (each part's pictures as the app sends them: [{Url, MinUrl}], the last part of each key), Replies
 * (WorklogReply rows)}.
 */
public final class WorklogApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mWorkLog/SendMyWorkLog", this::send);
        routes.user("mWorkLog/GetMyWorkLog", c -> detail(c, log(c)));
        routes.user("mWorkLog/GetMyWorkLogReceiverAndCopyer", this::receivers);
        routes.user("mWorkLog/GetWorkLogStatusByType", this::statuses);
        routes.user("mWorkLog/ReplyMyWorkLog", this::reply);
        routes.user("mWorkLog/DeleteMyLogReply", this::deleteReply);
        routes.user("mWorkLog/MyWorkLogWithdrawal", this::withdraw);
        routes.user("mWorkLog/GetMyWorkLogMonths", this::search);
        routes.user("mWorkLog/GetMyWorkLogsByMonth", this::byMonth);
        routes.user("mDailyReport/GetTasks", this::openTasks);
        routes.user("mDailyReport/MainTasksList", this::tasks);
        routes.user("mDailyReport/GetTaskDetail", c -> task(c, taskRow(c, "id")));
        routes.user("mDailyReport/GetTaskLogs", this::taskLogs);
        routes.user("mDailyReport/SendTalkMessageRelase", this::talk);
        routes.user("mDailyReport/EditTasks", this::editTasks);
        routes.user("mDailyReport/UpdateProgressForTask", this::progress);
        routes.user("mDailyReport/SetTaskStatus", this::review);
        routes.user("mWorklog/EditLogRule", this::editRule);
        routes.user("mWorklog/GetLogRules", this::rules);
        routes.user("mWorklog/GetRuleDetail", c -> ruleDetail(c, rule(c, "id")));
        routes.user("mWorkLog/SetMyLogRuleInactive", this::deactivate);
        routes.user("mWorkLog/GetRuleStatisticsDetail", this::statistics);
    }

    /**
     * Stores the log the app sends, with its files ("uploadfileslist"), its parts' pictures ("contentPictures",
     * "summaryPictures", "planPictures") and the progress it reports of its tasks ("tasks"), and
     * answers its Id; its receivers and copyers get the push P100170000 type 2 (a received log's red dot).
     */
    private Object send(Call c) {
        c.once();
        JSONObject row = new JSONObject();
        row.put("CreatorId", c.user.getString("Id"));
        row.put("Type", c.intParam("logType", 0));
        row.put("WorkContent", c.required("content"));
        row.put("SummarizeContent", c.param("summary"));
        row.put("PlanContent", c.param("plan"));
        row.put("DateTimeNow", c.required("logDatetime") + " 00:00:00");
        row.put("CreateTime", row.getString("DateTimeNow"));
        row.put("Receivers", JSON.parseArray(c.required("replyUsers")));
        row.put("Copyers", c.param("copyToUsers").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("copyToUsers")));
        row.put("FileIds", c.param("uploadfileslist").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("uploadfileslist")));
        row.put("WorkContentPictureList", c.param("contentPictures").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("contentPictures")));
        row.put("SummarizeContentPictureList", c.param("summaryPictures").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("summaryPictures")));
        row.put("PlanContentPictureList", c.param("planPictures").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("planPictures")));
        setProgress(c, c.param("tasks").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("tasks")));
        row.put("Replies", new JSONArray());
        row.put("SendTime", State.now());
        c.state.insert("worklogs", row);
        List<Object> to = new ArrayList<>(row.getJSONArray("Receivers"));
        to.addAll(row.getJSONArray("Copyers"));
        to.remove(c.user.getString("Id"));
        Notices.push(c.state, new LinkedHashSet<>(to), "P100170000", 2, row.getString("Id"), c.user.getString("UserName") + "的" + TYPE_NAMES[row.getIntValue("Type")]);
        return row.getString("Id");
    }

    private static JSONObject log(Call c) {
        JSONObject row = c.state.find("worklogs", "Id", c.required("myLogId"));
        if (row == null) {
            throw Call.fail("日志不存在");
        }
        return row;
    }

    private static JSONObject mine(Call c, JSONObject row) {
        if (!State.sameValue(row.getString("CreatorId"), c.user.getString("Id"))) {
            throw Call.fail("只能撤回自己的日志");
        }
        return row;
    }

    /** A Worklog: the row with its creator's name, receivers, copyers, replies and its parts' pictures (Image) at full addresses. */
    private static JSONObject detail(Call c, JSONObject row) {
        JSONObject log = StartApi.copy(row, "Id", "CreatorId", "Type", "WorkContent", "SummarizeContent", "PlanContent", "DateTimeNow", "CreateTime");
        log.put("CreatorName", name(c, row.getString("CreatorId")));
        log.put("ReceiveMyLogUserList", users(c, row.getJSONArray("Receivers")));
        log.put("CopyMyLogUserList", users(c, row.getJSONArray("Copyers")));
        log.put("MyLogReplyList", row.getJSONArray("Replies"));
        log.put("Files", CloudDiskApi.files(c, row.getJSONArray("FileIds")));
        log.put("IsReply", row.getJSONArray("Replies").isEmpty() ? 0 : 1);
        for (String part : new String[] {"WorkContentPictureList", "SummarizeContentPictureList", "PlanContentPictureList"}) {
            JSONArray images = new JSONArray();
            for (Object sent : row.containsKey(part) ? row.getJSONArray(part) : new JSONArray()) {
                JSONObject picture = FeedApi.addressed(c, FeedApi.picture("myworklog", (JSONObject) sent));
                JSONObject image = new JSONObject();
                image.put("Url", picture.getString("PicUrl"));
                image.put("MinUrl", picture.getString("minPicUrl"));
                images.add(image);
            }
            log.put(part, images);
        }
        return log;
    }

    private static JSONArray users(Call c, JSONArray ids) {
        JSONArray users = new JSONArray();
        for (Object id : ids) {
            JSONObject user = new JSONObject();
            user.put("UserId", id);
            user.put("UserName", name(c, (String) id));
            users.add(user);
        }
        return users;
    }

    private static String name(Call c, String id) {
        JSONObject user = c.state.user(id);
        return user == null ? "" : user.getString("UserName");
    }

    /** The last plan and the receivers and copyers of the asking user's latest log before "date". */
    private Object receivers(Call c) {
        JSONObject last = null;
        for (JSONObject row : c.state.where("worklogs", "CreatorId", c.user.getString("Id"))) {
            if (row.getString("DateTimeNow").compareTo(c.param("date")) < 0
                    && (last == null || row.getString("DateTimeNow").compareTo(last.getString("DateTimeNow")) > 0)) {
                last = row;
            }
        }
        JSONObject result = new JSONObject();
        if (last != null) {
            result.put("LastPlan", last.getString("PlanContent"));
            result.put("ReceiverList", pairs(c, last.getJSONArray("Receivers")));
            result.put("CopyerList", pairs(c, last.getJSONArray("Copyers")));
        }
        return result;
    }

    private static JSONArray pairs(Call c, JSONArray ids) {
        JSONArray pairs = new JSONArray();
        for (Object id : ids) {
            JSONObject pair = new JSONObject();
            pair.put("UserId", id);
            pair.put("UserName", name(c, (String) id));
            pairs.add(pair);
        }
        return pairs;
    }

    /** The logs of "logType" by the user (or "targetUserId") in the month (day, week logs) or year (month logs) of "logDate". */
    private Object statuses(Call c) {
        String user = c.param("targetUserId").isEmpty() ? c.user.getString("Id") : c.param("targetUserId");
        int type = c.intParam("logType", 0);
        String period = c.required("logDate").substring(0, type == 2 ? 4 : 7);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.where("worklogs", "CreatorId", user)) {
            if (row.getIntValue("Type") == type && row.getString("DateTimeNow").startsWith(period)) {
                JSONObject log = StartApi.copy(row, "Id", "Type", "CreatorId");
                log.put("CreateTime", row.getString("DateTimeNow"));
                found.add(log);
            }
        }
        return found;
    }

    private Object reply(Call c) {
        JSONObject reply = new JSONObject();
        reply.put("Id", State.newId());
        reply.put("CreatorId", c.user.getString("Id"));
        reply.put("ReplyUserName", c.user.getString("UserName"));
        reply.put("ReplyContent", c.required("content"));
        reply.put("CreateTime", State.now());
        log(c).getJSONArray("Replies").add(reply);
        return reply;
    }

    private Object withdraw(Call c) {
        c.state.table("worklogs").remove(mine(c, log(c)));
        return "";
    }

    private Object deleteReply(Call c) {
        for (JSONObject row : c.state.table("worklogs")) {
            row.getJSONArray("Replies").removeIf(r -> State.sameValue(((JSONObject) r).getString("Id"), c.required("ReplyId")));
        }
        return "";
    }

    /** The asking user's logs whose content holds "keyword", newest first, a page of them (WorkLogResult). */
    private Object search(Call c) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.where("worklogs", "CreatorId", c.user.getString("Id"))) {
            if (row.getString("WorkContent").contains(c.param("keyword"))) {
                found.add(detail(c, row));
            }
        }
        found.sort((a, b) -> b.getString("DateTimeNow").compareTo(a.getString("DateTimeNow")));
        JSONObject result = new JSONObject();
        result.put("LogCount", found.size());
        result.put("MyLogList", c.page(found));
        return result;
    }

    /** The logs of "targetUserId" for the month "monthDate" (yyyy-MM). */
    private Object byMonth(Call c) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.where("worklogs", "CreatorId", c.required("targetUserId"))) {
            if (row.getString("DateTimeNow").startsWith(c.required("monthDate"))) {
                found.add(detail(c, row));
            }
        }
        return found;
    }

    static final String[] TYPE_NAMES = {"日志", "周志", "月志"};

    /** Stores a new rule ("ruleId" 0) or changes one: {Id, CompanyId, LogType, Users, IsNext, StartTime, EndTime, StartInterval, EndInterval, IsActive}. */
    private Object editRule(Call c) {
        JSONObject row = "0".equals(c.param("ruleId")) ? new JSONObject() : rule(c, "ruleId");
        row.put("CompanyId", c.company().getString("Id"));
        row.put("LogType", c.intParam("logType", 0));
        row.put("Users", JSON.parseArray(c.required("users")));
        row.put("IsNext", c.boolParam("isNext"));
        row.put("StartTime", c.required("startTime"));
        row.put("EndTime", c.required("endTime"));
        row.put("StartInterval", c.intParam("startInterval", 0));
        row.put("EndInterval", c.intParam("endInterval", 0));
        row.put("IsActive", true);
        if (row.getString("Id") == null) {
            c.state.insert("worklogrules", row);
        }
        return "保存成功";
    }

    private static JSONObject rule(Call c, String key) {
        JSONObject row = c.state.find("worklogrules", "Id", c.required(key));
        if (row == null) {
            throw Call.fail("规则不存在");
        }
        return row;
    }

    /** The company's active rules (StatRuleInfo). */
    private Object rules(Call c) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.where("worklogrules", "CompanyId", c.company().getString("Id"))) {
            if (row.getBooleanValue("IsActive")) {
                JSONObject info = StartApi.copy(row, "Id", "LogType", "StartTime", "EndTime", "StartInterval", "EndInterval", "IsNext");
                info.put("LogTypeName", TYPE_NAMES[row.getIntValue("LogType")]);
                List<String> names = new ArrayList<>();
                for (Object id : row.getJSONArray("Users")) {
                    names.add(name(c, (String) id));
                }
                info.put("AttentionUsers", String.join(",", names));
                info.put("RuleTimes", row.getString("StartTime") + "-" + (row.getBooleanValue("IsNext") ? "次" : "") + row.getString("EndTime"));
                found.add(info);
            }
        }
        return found;
    }

    /** A StatRule. */
    private static JSONObject ruleDetail(Call c, JSONObject row) {
        JSONObject rule = StartApi.copy(row, "Id", "LogType", "IsActive");
        rule.put("IsEndSendTimeTomorrow", row.getBooleanValue("IsNext"));
        rule.put("BeginSendTime", row.getString("StartTime"));
        rule.put("EndSendTime", row.getString("EndTime"));
        rule.put("StartNumber", row.getIntValue("StartInterval"));
        rule.put("ENdNumber", row.getIntValue("EndInterval"));
        JSONArray users = new JSONArray();
        for (Object id : row.getJSONArray("Users")) {
            JSONObject user = new JSONObject();
            user.put("Id", id);
            user.put("Name", name(c, (String) id));
            users.add(user);
        }
        rule.put("AttentionUsers", users);
        return rule;
    }

    private Object deactivate(Call c) {
        rule(c, "id").put("IsActive", false);
        return "已删除";
    }

    /**
     * The asking user's tasks (table "worklogtasks": {Id, Content, CreatorId, PrimaryTaskUser, DutyIds,
     * CopyIds, FileIds (the cloud disk files attached), BeginTime, EndTime, Progress, Status 0 doing, 1 to review, 2 refused, 3 done, 4 done late,
     * 5 overdue, Risk, CommentNum, DoneTime (when it reached 100), PassTime}) by "type" (1 created, 2 primary, 3 secondary
     * duty), "progress" (1 doing, 2 at risk, 3 done, 4 overdue), "status" (1 to review, 2 passed, 3 refused) and the span meeting
     * "startTime"-"endTime" (yyyy-MM-dd), a page with the counts.
     */
    private Object tasks(Call c) {
        String me = c.user.getString("Id");
        List<JSONObject> found = new ArrayList<>();
        int doing = 0;
        int review = 0;
        for (JSONObject row : c.state.table("worklogtasks")) {
            boolean created = me.equals(row.getString("CreatorId"));
            boolean primary = me.equals(row.getString("PrimaryTaskUser"));
            boolean duty = row.getJSONArray("DutyIds").contains(me);
            int st = row.getIntValue("Status");
            int type = c.intParam("type", 0);
            int progress = c.intParam("progress", 0);
            int status = c.intParam("status", 0);
            if (!(created || primary || duty || row.getJSONArray("CopyIds").contains(me))
                    || type == 1 && !created || type == 2 && !primary || type == 3 && (primary || !duty)
                    || progress == 1 && st != 0 || progress == 2 && !row.getBooleanValue("Risk")
                    || progress == 3 && st != 3 && st != 4 || progress == 4 && st != 5
                    || status == 1 && st != 1 || status == 2 && st != 3 && st != 4 || status == 3 && st != 2
                    || !row.getString("Content").contains(c.param("keyword"))
                    || !c.param("startTime").isEmpty() && (row.getString("EndTime").compareTo(c.param("startTime")) < 0
                    || row.getString("BeginTime").compareTo(c.param("endTime") + " 23:59:59") > 0)) {
                continue;
            }
            doing += st == 0 ? 1 : 0;
            review += st == 1 ? 1 : 0;
            found.add(task(c, row));
        }
        JSONObject pageInfo = new JSONObject();
        pageInfo.put("TotalCount", found.size());
        pageInfo.put("DoingCount", doing);
        pageInfo.put("ReviewCount", review);
        JSONObject result = new JSONObject();
        result.put("datas", c.page(found));
        result.put("pageInfo", pageInfo);
        return result;
    }

    /** A WorklogTask of the row, its duty people by name, its files (Attachments). */
    private static JSONObject task(Call c, JSONObject row) {
        JSONObject task = StartApi.copy(row, "Id", "Content", "PrimaryTaskUser", "BeginTime", "EndTime", "Progress", "Status", "Risk", "CommentNum", "Level", "Rate", "DoneTime", "PassTime");
        task.put("MainTask", !row.containsKey("ParentId"));
        task.put("PrimaryTaskUserName", name(c, row.getString("PrimaryTaskUser")));
        task.put("DutyList", people(c, row.getJSONArray("DutyIds")));
        task.put("CopyList", people(c, row.getJSONArray("CopyIds")));
        task.put("Attachments", CloudDiskApi.files(c, row.getJSONArray("FileIds")));
        JSONArray sub = new JSONArray();
        for (JSONObject child : subtasks(c, row)) {
            sub.add(task(c, child));
        }
        task.put("Sub", sub);
        return task;
    }

    /** WorklogTaskUser rows of the ids. */
    private static JSONArray people(Call c, JSONArray ids) {
        JSONArray people = new JSONArray();
        for (Object id : ids) {
            JSONObject user = new JSONObject();
            user.put("Id", id);
            user.put("Name", name(c, (String) id));
            people.add(user);
        }
        return people;
    }

    private static List<JSONObject> subtasks(Call c, JSONObject row) {
        List<JSONObject> sub = c.state.where("worklogtasks", "ParentId", row.getString("Id"));
        sub.sort((a, b) -> a.getIntValue("Order") - b.getIntValue("Order"));
        return sub;
    }

    /**
     * Sets a task's subtasks to "tasks" ([{Id?, Content, Weight, StartDate, EndDate, Order, ResponsibleUser: [{UserId}], Attachments: [{Id}]}]):
     * a row with an Id is changed, one without is added, a subtask left out is deleted; answers the subtasks. The parent's
     * creator checks a subtask (its PrimaryTaskUser); a new duty person gets the push P100170000 type 3 with a child (the
     * unread event its row's red dot counts).
     */
    private Object editTasks(Call c) {
        JSONObject parent = taskRow(c, "id");
        List<JSONObject> kept = new ArrayList<>();
        for (Object item : JSONArray.parseArray(c.required("tasks"))) {
            JSONObject sent = (JSONObject) item;
            JSONObject row = sent.containsKey("Id") ? c.state.find("worklogtasks", "Id", sent.getString("Id")) : new JSONObject();
            JSONArray before = row.containsKey("DutyIds") ? row.getJSONArray("DutyIds") : new JSONArray();
            JSONArray duty = new JSONArray();
            for (Object user : sent.getJSONArray("ResponsibleUser")) {
                duty.add(((JSONObject) user).getString("UserId"));
            }
            row.put("Content", sent.getString("Content"));
            row.put("Rate", sent.getFloatValue("Weight"));
            row.put("BeginTime", sent.getString("StartDate"));
            row.put("EndTime", sent.getString("EndDate"));
            row.put("Order", sent.getIntValue("Order"));
            row.put("DutyIds", duty);
            JSONArray files = new JSONArray();
            for (Object file : sent.containsKey("Attachments") ? sent.getJSONArray("Attachments") : new JSONArray()) {
                files.add(((JSONObject) file).getString("Id"));
            }
            row.put("FileIds", files);
            // the subtask's checker (WorklogTaskDetailActivity: 通过/不通过, its name on the passed subtask)
            row.put("PrimaryTaskUser", parent.getString("CreatorId"));
            if (!row.containsKey("Id")) {
                row.put("ParentId", parent.getString("Id"));
                row.put("Level", 1);
                row.put("CreatorId", c.user.getString("Id"));
                row.put("CopyIds", new JSONArray());
                c.state.insert("worklogtasks", row);
            }
            Notices.push(c.state, duty.stream().filter(id -> !before.contains(id) && !c.user.getString("Id").equals(id)).toList(),
                    "P100170000", 3, row.getString("Id"), row.getString("Content"), JSONArray.parseArray("[{\"id\": \"" + State.newId() + "\", \"type\": 3}]"));
            kept.add(row);
        }
        c.state.table("worklogtasks").removeIf(row -> State.sameValue(row.get("ParentId"), parent.get("Id")) && !kept.contains(row));
        JSONArray sub = new JSONArray();
        for (JSONObject child : subtasks(c, parent)) {
            sub.add(task(c, child));
        }
        return sub;
    }

    private static JSONObject taskRow(Call c, String key) {
        JSONObject row = c.state.find("worklogtasks", "Id", c.required(key));
        if (row == null) {
            throw Call.fail("任务不存在");
        }
        return row;
    }

    /** A task's discussion (table "worklogtaskmessages", WorklogTaskMessage rows), newest first, a page with its PagerInfo. */
    private Object taskLogs(Call c) {
        List<JSONObject> found = c.state.where("worklogtaskmessages", "TaskId", taskRow(c, "id").getString("Id"));
        found.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        JSONObject pager = new JSONObject();
        pager.put("TotalCount", found.size());
        JSONObject result = new JSONObject();
        result.put("PagerInfo", pager);
        result.put("Data", c.page(found));
        return result;
    }

    /**
     * Adds a message ("type" 0 text, 1 image, 8 voice, 9 cloud disk file; "msg") to the task's discussion. An image's or a
     * voice's "msg" is the last part of its key under communicateMessage (the image in example-bucket, the voice, which
     * FileUploader sends, in dudufile): its Content is its full address; a voice's "original" is its length (ms); a file's
     * "msg" is its id, the file its Attachment.
     */
    private Object talk(Call c) {
        JSONObject task = taskRow(c, "taskId");
        JSONObject message = new JSONObject();
        int type = c.intParam("type", 0);
        String content = c.param("msg");
        if (type == 1 || type == 8) {
            content = c.url(type == 8 ? FeedApi.voice("communicateMessage", content) : FeedApi.stored("communicateMessage", content));
        }
        JSONArray files = type == 9 ? CloudDiskApi.files(c, new JSONArray(List.of(content))) : new JSONArray();
        message.put("TaskId", task.getString("Id"));
        message.put("Type", type);
        message.put("Content", content);
        message.put("Original", c.intParam("original", 0));
        message.put("Attachment", files.isEmpty() ? null : files.get(0));
        message.put("CreateUserId", c.user.getString("Id"));
        message.put("UserName", c.user.getString("UserName"));
        message.put("CreateTime", State.now());
        c.state.insert("worklogtaskmessages", message);
        task.put("CommentNum", task.getIntValue("CommentNum") + 1);
        return "";
    }

    /** Sets each report's ({id, progress}) task progress: at 100 it waits for review (1), else doing (0) or overdue (5). */
    private Object progress(Call c) {
        setProgress(c, JSONArray.parseArray(c.required("Reports")));
        return "";
    }

    private static void setProgress(Call c, JSONArray reports) {
        for (Object item : reports) {
            JSONObject report = (JSONObject) item;
            JSONObject row = c.state.find("worklogtasks", "Id", report.getString("id"));
            int progress = report.getIntValue("progress");
            row.put("Progress", progress);
            row.put("Status", progress == 100 ? 1 : row.getString("EndTime").compareTo(State.now()) < 0 ? 5 : 0);
            row.put("DoneTime", progress == 100 ? State.now() : null);
        }
    }

    /**
     * The tasks a log of "type" (0 day, 1 week, 2 month) for "date" reports on: the asking user's open ones (doing,
     * refused or overdue) that he has a duty in and that began by the period's end.
     */
    private Object openTasks(Call c) {
        String me = c.user.getString("Id");
        LocalDate day = LocalDate.parse(c.required("date").substring(0, 10));
        int type = c.intParam("type", 0);
        String end = (type == 1 ? day.plusDays(6) : type == 2 ? day.withDayOfMonth(day.lengthOfMonth()) : day) + " 23:59:59";
        JSONArray found = new JSONArray();
        for (JSONObject row : c.state.table("worklogtasks")) {
            int st = row.getIntValue("Status");
            if (row.getJSONArray("DutyIds").contains(me) && (st == 0 || st == 2 || st == 5)
                    && String.valueOf(row.getString("BeginTime")).compareTo(end) <= 0) {
                found.add(task(c, row));
            }
        }
        return found;
    }

    /** Reviews a task: "status" 3 passes it (done, 100%), 4 refuses it (back to the duty person, "progress", "reason"). */
    private Object review(Call c) {
        JSONObject row = taskRow(c, "id");
        boolean pass = c.intParam("status", 0) == 3;
        row.put("Status", pass ? 3 : 2);
        row.put("Progress", pass ? 100 : c.intParam("progress", 0));
        row.put(pass ? "PassTime" : "Reason", pass ? State.now() : c.param("reason"));
        return "";
    }

    /**
     * Who of a rule's people sent the rule's kind of log for the period that starts on "day" (a day, the week from
     * that day or the month from it): Type 1 on time, 2 late (sent after the period's deadline), 3 not sent (WorklogStatUser);
     * HasReadRight when the asking user wrote the log or it was sent or copied to him.
     */
    private Object statistics(Call c) {
        JSONObject rule = rule(c, "ruleId");
        int type = rule.getIntValue("LogType");
        LocalDate start = LocalDate.parse(c.required("day"));
        LocalDate end = type == 0 ? start.plusDays(1) : type == 1 ? start.plusWeeks(1) : start.plusMonths(1);
        LocalDate due = type == 0 ? start : type == 1 ? start.plusDays(rule.getIntValue("EndInterval") - 1)
                : start.withDayOfMonth(rule.getIntValue("EndInterval"));
        boolean next = rule.getBooleanValue("IsNext");
        due = next ? (type == 0 ? due.plusDays(1) : type == 1 ? due.plusWeeks(1) : due.plusMonths(1)) : due;
        String deadline = due + " " + rule.getString("EndTime");
        List<JSONObject> found = new ArrayList<>();
        for (Object id : rule.getJSONArray("Users")) {
            JSONObject user = c.state.user((String) id);
            JSONObject item = new JSONObject();
            item.put("UserId", id);
            item.put("Name", user.getString("UserName"));
            item.put("Type", 3);
            for (JSONObject log : c.state.where("worklogs", "CreatorId", id)) {
                String day = log.getString("DateTimeNow").substring(0, 10);
                if (log.getIntValue("Type") == type && day.compareTo(start.toString()) >= 0 && day.compareTo(end.toString()) < 0) {
                    String sent = log.getString("SendTime") == null ? log.getString("CreateTime") : log.getString("SendTime");
                    item.put("Type", sent.compareTo(deadline) <= 0 ? 1 : 2);
                    item.put("LogTime", sent);
                    item.put("LogId", log.getString("Id"));
                    item.put("HasReadRight", MainApi.opens(log, c.user.getString("Id")));
                }
            }
            found.add(item);
        }
        return found;
    }
}
