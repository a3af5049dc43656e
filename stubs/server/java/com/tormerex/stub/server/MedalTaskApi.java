// A stand-in for the app's business server: medal tasks.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The medal tasks of Honor/*. Tasks are rows of "medalTasks": {Id (a number), CompanyId, Type (0 a position's
 * daily task, 1 an extra task), PositionId (type 0), UserId and Day (type 1), HonorTypeId, Name, Content, Standard,
 * CompleteStars, NeedCount, IsMustCompleted, IsUploadImage}. What a user did of a task on a day is a row of
 * "taskRecords": {TaskId, UserId, Day, State (0 open, 1 submitted for review, 2 passed, 3 rejected), RejectCount};
 * the records and review words written on it are rows of "taskComments". A medal is received when each of
 * its tasks passed NeedCount days.
 */
public final class MedalTaskApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Honor/GetMyPresidialUsers", this::presidialUsers);
        routes.user("Honor/GetUserTasksInDay", c -> tasksInDay(c, target(c), c.intParam("taskType", 0), c.param("day")));
        routes.user("Honor/SubmitMyTask", this::submit);
        routes.user("Honor/HandleUserTasks", this::handle);
        routes.user("Honor/GetUserTaskList", this::taskList);
        routes.user("Honor/GetMyTaskHistory", this::history);
        routes.user("Honor/GetUserTaskComments", this::comments);
        routes.user("Honor/CreatExtraTaskForUser", this::createExtra);
        routes.user("Honor/DeleteExtraTask", this::deleteExtra);
        routes.user("Honor/GetReceivedHonorsForUser", this::receivedHonors);
        routes.user("Honor/GetUserFocus", this::userFocus);
        routes.user("Honor/GetOrgFocus", this::orgFocus);
        routes.user("Honor/GetHonortTaskALL", this::positionMedals);
        routes.user("Honor/GetHonorFocus", this::medalFocus);
        routes.user("Honor/GetHonorStatistics", this::medalStatistics);
    }

    /** A field of a task the app sends, whatever the case of its name's first letter ({"Id", "Day"} or {"id", "day"}). */
    private static String field(JSONObject wanted, String key) {
        String value = wanted.getString(key);
        return value != null ? value : wanted.getString(Character.toLowerCase(key.charAt(0)) + key.substring(1));
    }

    /** The user targetUserId names, else the caller. */
    private static JSONObject target(Call c) {
        JSONObject user = c.param("targetUserId").isEmpty() ? null : c.state.user(c.param("targetUserId"));
        return user == null ? c.user : user;
    }

    /** The tasks a user has on a day: his position's (type 0) or those added for him that day (type 1). */
    private static List<JSONObject> tasksOf(Call c, JSONObject user, int type, String day) {
        List<JSONObject> tasks = new ArrayList<>();
        for (JSONObject task : c.state.where("medalTasks", "Type", type)) {
            if (type == 0 ? State.sameValue(task.get("PositionId"), user.get("PositionId"))
                    : State.sameValue(task.get("UserId"), user.get("Id")) && State.sameValue(task.get("Day"), day)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    private static JSONObject record(Call c, Object taskId, String userId, String day, boolean create) {
        for (JSONObject record : c.state.where("taskRecords", "TaskId", taskId)) {
            if (State.sameValue(record.get("UserId"), userId) && State.sameValue(record.get("Day"), day)) {
                return record;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject record = new JSONObject();
        record.put("TaskId", taskId);
        record.put("UserId", userId);
        record.put("Day", day);
        record.put("State", 0);
        record.put("RejectCount", 0);
        return c.state.insert("taskRecords", record);
    }

    private static List<JSONObject> commentsOf(Call c, Object taskId, String userId, String day) {
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject comment : c.state.where("taskComments", "TaskId", taskId)) {
            if (State.sameValue(comment.get("UserId"), userId) && State.sameValue(comment.get("Day"), day)) {
                comments.add(comment);
            }
        }
        return comments;
    }

    /** How many days the user's record of the task passed. */
    private static int passedDays(Call c, Object taskId, String userId) {
        int days = 0;
        for (JSONObject record : c.state.where("taskRecords", "TaskId", taskId)) {
            int state = record.getIntValue("State");
            days += State.sameValue(record.get("UserId"), userId) && (state == 2 || state == 4) ? 1 : 0;
        }
        return days;
    }

    /** A task as the user's day shows it (MyMissionItemBean). */
    private static JSONObject item(Call c, JSONObject task, JSONObject user, String day) {
        JSONObject item = StartApi.copy(task, "Id", "Name", "Content", "Standard", "CompleteStars", "IsMustCompleted", "IsUploadImage");
        JSONObject type = c.state.find("honorTypes", "Id", task.get("HonorTypeId"));
        item.put("HonorImg", type == null ? "" : c.url(type.getString("HonorPic")));
        JSONObject record = record(c, task.get("Id"), user.getString("Id"), day, false);
        item.put("State", record == null ? 0 : record.getIntValue("State"));
        item.put("RejectCount", record == null ? 0 : record.getIntValue("RejectCount"));
        List<JSONObject> comments = commentsOf(c, task.get("Id"), user.getString("Id"), day);
        item.put("CommentCount", comments.size());
        boolean image = false;
        for (JSONObject comment : comments) {
            image |= !comment.getJSONArray("Imgs").isEmpty();
        }
        item.put("IsExistsImage", image);
        item.put("CurrentPort", passedDays(c, task.get("Id"), user.getString("Id")));
        item.put("EndPort", task.getIntValue("NeedCount"));
        return item;
    }

    private static JSONArray tasksInDay(Call c, JSONObject user, int type, String day) {
        JSONArray items = new JSONArray();
        for (JSONObject task : tasksOf(c, user, type, day.isEmpty() ? State.today() : day)) {
            items.add(item(c, task, user, day.isEmpty() ? State.today() : day));
        }
        return items;
    }

    /**
     * The people a manager (admin or manager) reviews: the others of his org and the orgs below it, of the orgs in
     * nodes and the positions in posts when given.
     */
    private static List<JSONObject> subordinates(Call c) {
        List<JSONObject> result = new ArrayList<>();
        String role = c.user.getString("RoleId");
        if (!"admin".equals(role) && !"manager".equals(role)) {
            return result;
        }
        List<String> orgs = new ArrayList<>();
        orgs.add(c.user.getString("OrgId"));
        JSONArray nodes = c.param("nodes").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("nodes"));
        JSONArray posts = c.param("posts").isEmpty() || "null".equals(c.param("posts")) ? new JSONArray() : JSON.parseArray(c.param("posts"));
        for (int i = 0; i < orgs.size(); i++) {
            for (JSONObject child : c.state.where("orgs", "ParentId", orgs.get(i))) {
                orgs.add(child.getString("Id"));
            }
        }
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (!State.sameValue(user.get("Id"), c.user.get("Id")) && State.isActive(user) && orgs.contains(user.getString("OrgId"))
                    && (nodes.isEmpty() || nodes.contains(user.getString("OrgId"))) && (posts.isEmpty() || posts.contains(user.getString("PositionId")))) {
                result.add(user);
            }
        }
        return result;
    }

    /**
     * The people the caller reviews, each with how many task days wait for his review; he may give extra tasks
     * (CanAddExtra) to those of his own org, whose direct manager he is.
     */
    private Object presidialUsers(Call c) {
        JSONArray result = new JSONArray();
        for (JSONObject user : subordinates(c)) {
            int waiting = 0;
            for (JSONObject record : c.state.where("taskRecords", "UserId", user.get("Id"))) {
                waiting += record.getIntValue("State") == 1 ? 1 : 0;
            }
            JSONObject row = StartApi.copy(user, "Id", "TenantId");
            row.put("Name", user.getString("UserName"));
            row.put("Head", user.getString("HeadIco"));
            row.put("Count", waiting);
            row.put("CanAddExtra", State.sameValue(user.getString("OrgId"), c.user.getString("OrgId")));
            result.add(row);
        }
        return result;
    }

    /** Submits the caller's tasks of a day ([{Id, Type, Day}]) for review; a task that needs a photo needs one first. */
    private Object submit(Call c) {
        JSONArray tasks = JSON.parseArray(c.required("tasks"));
        for (int i = 0; i < tasks.size(); i++) {
            JSONObject wanted = tasks.getJSONObject(i);
            JSONObject task = c.state.find("medalTasks", "Id", field(wanted, "Id"));
            if (task == null) {
                throw Call.fail("任务不存在");
            }
            JSONObject item = item(c, task, c.user, field(wanted, "Day"));
            if (task.getBooleanValue("IsUploadImage") && !item.getBooleanValue("IsExistsImage")) {
                throw Call.fail("此任务需要先上传图片！");
            }
        }
        for (int i = 0; i < tasks.size(); i++) {
            JSONObject wanted = tasks.getJSONObject(i);
            JSONObject record = record(c, field(wanted, "Id"), c.user.getString("Id"), field(wanted, "Day"), true);
            if (record.getIntValue("State") == 0 || record.getIntValue("State") == 3) {
                record.put("State", 1);
            }
        }
        return tasks.size();
    }

    /**
     * On the tasks of targetUserId ([{Day, Id}]): state 0 writes a record (content, image, voice) by the caller;
     * 1 passes and 2 rejects a submitted day, with the reviewer's words as a record when he wrote any.
     */
    private Object handle(Call c) {
        c.once();
        JSONObject user = target(c);
        int state = c.intParam("state", -1);
        JSONArray tasks = JSON.parseArray(c.required("tasks"));
        for (int i = 0; i < tasks.size(); i++) {
            JSONObject wanted = tasks.getJSONObject(i);
            String day = field(wanted, "Day").substring(0, 10);
            JSONObject record = record(c, field(wanted, "Id"), user.getString("Id"), day, true);
            if (state == 1 || state == 2) {
                if (record.getIntValue("State") != 1) {
                    throw Call.fail("任务未提交审核");
                }
                record.put("State", state == 1 ? 2 : 3);
                record.put("RejectCount", record.getIntValue("RejectCount") + (state == 2 ? 1 : 0));
            }
            if (state == 0 || !c.param("content").isEmpty() || c.param("image").length() > 2) {
                JSONObject comment = new JSONObject();
                comment.put("TaskId", field(wanted, "Id"));
                comment.put("UserId", user.getString("Id"));
                comment.put("Day", day);
                comment.put("CreatorId", c.user.getString("Id"));
                comment.put("Content", c.param("content"));
                comment.put("Imgs", c.param("image").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("image")));
                comment.put("Sounds", c.param("voice").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("voice")));
                comment.put("CreateTime", State.now());
                c.state.insert("taskComments", comment);
            }
        }
        return tasks.size();
    }

    /** The user's submitted task days of one type, newest first (PersonMissionBean), paged by day. */
    private Object taskList(Call c) {
        JSONObject user = target(c);
        int type = c.intParam("taskType", 0);
        Map<String, JSONObject> days = new TreeMap<>((a, b) -> b.compareTo(a));
        for (JSONObject record : c.state.where("taskRecords", "UserId", user.get("Id"))) {
            JSONObject task = c.state.find("medalTasks", "Id", record.get("TaskId"));
            if (task == null || task.getIntValue("Type") != type || record.getIntValue("State") == 0) {
                continue;
            }
            JSONObject day = days.computeIfAbsent(record.getString("Day"), MedalTaskApi::dayGroup);
            int state = record.getIntValue("State");
            day.put("CompletedCount", day.getIntValue("CompletedCount") + (state == 2 || state == 4 ? 1 : 0));
            day.put("PendingReviewCount", day.getIntValue("PendingReviewCount") + (state == 1 ? 1 : 0));
            day.getJSONArray("Tasks").add(item(c, task, user, record.getString("Day")));
        }
        // An extra task given to the user is listed on its day before he has done it, too.
        for (JSONObject task : type == 1 ? c.state.where("medalTasks", "UserId", user.get("Id")) : new ArrayList<JSONObject>()) {
            JSONObject record = record(c, task.get("Id"), user.getString("Id"), task.getString("Day"), false);
            if (task.getIntValue("Type") == 1 && (record == null || record.getIntValue("State") == 0)) {
                days.computeIfAbsent(task.getString("Day"), MedalTaskApi::dayGroup).getJSONArray("Tasks").add(item(c, task, user, task.getString("Day")));
            }
        }
        return c.page(new ArrayList<>(days.values()));
    }

    private static JSONObject dayGroup(String day) {
        JSONObject group = new JSONObject();
        group.put("Date", day + " 00:00:00");
        group.put("Tasks", new JSONArray());
        return group;
    }

    /** The caller's days of a task in a month ("yyyy-MM") with their state (CalendarMissionBean). */
    private Object history(Call c) {
        JSONArray days = new JSONArray();
        for (JSONObject record : c.state.where("taskRecords", "TaskId", c.required("taskId"))) {
            if (State.sameValue(record.get("UserId"), c.user.get("Id")) && record.getString("Day").startsWith(c.param("date"))) {
                JSONObject day = new JSONObject();
                day.put("Date", record.getString("Day") + " 00:00:00");
                day.put("status", record.getIntValue("State"));
                days.add(day);
            }
        }
        return days;
    }

    /** The records and review words on a user's task day, oldest first (PublishRecordShowItem), their pictures ({Url, MinUrl} as sent) as full addresses. */
    private Object comments(Call c) {
        JSONArray result = new JSONArray();
        for (JSONObject comment : commentsOf(c, c.required("taskId"), target(c).getString("Id"), c.param("day"))) {
            JSONObject item = StartApi.copy(comment, "Id", "Content", "CreateTime", "Sounds");
            JSONArray pictures = new JSONArray();
            for (Object o : comment.getJSONArray("Imgs")) {
                pictures.add(FeedApi.addressed(c, FeedApi.picture("Mission", (JSONObject) o)));
            }
            item.put("Imgs", pictures);
            JSONObject creator = c.state.user(comment.getString("CreatorId"));
            item.put("UserId", creator.getString("Id"));
            item.put("Name", creator.getString("UserName"));
            item.put("UserHead", creator.getString("HeadIco"));
            result.add(item);
        }
        return c.page(result);
    }

    /** An extra task for targetUserId on day, from his manager. */
    private Object createExtra(Call c) {
        c.once();
        JSONObject user = c.state.user(c.required("targetUserId"));
        if (user == null) {
            throw Call.fail("人员不存在");
        }
        int id = 0;
        for (JSONObject task : c.state.table("medalTasks")) {
            id = Math.max(id, task.getIntValue("Id"));
        }
        JSONObject task = new JSONObject();
        task.put("Id", id + 1);
        task.put("CompanyId", c.company().getString("Id"));
        task.put("Type", 1);
        task.put("UserId", user.getString("Id"));
        task.put("Day", c.required("day"));
        task.put("Name", c.required("name"));
        task.put("Content", c.param("content"));
        task.put("Standard", c.param("standard"));
        task.put("CompleteStars", c.intParam("count", 0));
        task.put("NeedCount", 1);
        task.put("IsMustCompleted", false);
        task.put("IsUploadImage", c.boolParam("IsUploadImage"));
        task.put("CreatorId", c.user.getString("Id"));
        c.state.insert("medalTasks", task);
        return task.get("Id");
    }

    private Object deleteExtra(Call c) {
        JSONArray ids = JSON.parseArray(c.required("taskIds"));
        c.state.table("medalTasks").removeIf(task -> task.getIntValue("Type") == 1 && ids.contains(task.getIntValue("Id")));
        return ids.size();
    }

    /** A user's position tasks by medal: {Honor, SubTasks} with the days each task passed and needs. */
    private static Map<String, JSONObject> medalsOf(Call c, JSONObject user) {
        Map<String, JSONObject> medals = new TreeMap<>();
        for (JSONObject task : tasksOf(c, user, 0, "")) {
            JSONObject type = c.state.find("honorTypes", "Id", task.get("HonorTypeId"));
            if (type == null) {
                continue;
            }
            JSONObject honor = StartApi.copy(type, "Id", "HonorName");
            honor.put("HonorPic", c.url(type.getString("HonorPic")));
            JSONObject medal = medals.computeIfAbsent(type.getString("Id"), k -> {
                JSONObject m = new JSONObject();
                m.put("Honor", honor);
                m.put("SubTasks", new JSONArray());
                return m;
            });
            JSONObject sub = StartApi.copy(task, "CompleteStars", "Content", "Standard", "NeedCount");
            sub.put("CurrentCount", passedDays(c, task.get("Id"), user.getString("Id")));
            sub.put("Honor", honor.clone());
            medal.getJSONArray("SubTasks").add(sub);
        }
        return medals;
    }

    private static boolean received(JSONObject medal) {
        for (Object sub : medal.getJSONArray("SubTasks")) {
            if (((JSONObject) sub).getIntValue("CurrentCount") < ((JSONObject) sub).getIntValue("NeedCount")) {
                return false;
            }
        }
        return true;
    }

    /** A user's medals (MissionMedalDescBean), with the extra tasks he was given as his day shows them. */
    private Object receivedHonors(Call c) {
        JSONObject user = target(c);
        Map<String, JSONObject> medals = medalsOf(c, user);
        int received = 0;
        for (JSONObject medal : medals.values()) {
            received += received(medal) ? 1 : 0;
        }
        JSONObject result = StartApi.copy(user, "Id");
        result.put("Name", user.getString("UserName"));
        result.put("Head", user.getString("HeadIco"));
        result.put("Received", received);
        result.put("Total", medals.size());
        result.put("PostTasks", new ArrayList<>(medals.values()));
        JSONArray extras = new JSONArray();
        for (JSONObject task : c.state.where("medalTasks", "UserId", user.get("Id"))) {
            extras.add(item(c, task, user, task.getString("Day")));
        }
        result.put("ExtraTasks", extras);
        return result;
    }

    /**
     * The people chosen (users, orgs, positions, roles), else those the caller reviews, most medals first, each
     * with the medals received (of honorIds when given), paged.
     */
    private Object userFocus(Call c) {
        JSONArray honorIds = c.param("honorIds").isEmpty() || "null".equals(c.param("honorIds")) ? new JSONArray() : JSON.parseArray(c.param("honorIds"));
        List<JSONObject> chosen = new ArrayList<>();
        for (Object id : (JSONArray) new ContactsApi().usersBySelection(c)) {
            chosen.add(c.state.user(id.toString()));
        }
        List<JSONObject> people = new ArrayList<>();
        for (JSONObject user : chosen.isEmpty() ? subordinates(c) : chosen) {
            JSONArray honors = new JSONArray();
            for (JSONObject medal : medalsOf(c, user).values()) {
                JSONObject honor = medal.getJSONObject("Honor");
                if (received(medal) && (honorIds.isEmpty() || honorIds.contains(honor.getString("Id")))) {
                    honors.add(honor.clone());
                }
            }
            JSONObject row = StartApi.copy(user, "Id", "TenantId");
            row.put("Name", user.getString("UserName"));
            row.put("Head", user.getString("HeadIco"));
            row.put("Honors", honors);
            people.add(row);
        }
        people.sort((a, b) -> b.getJSONArray("Honors").size() - a.getJSONArray("Honors").size());
        return c.page(people);
    }

    /** How far people came in their position's tasks, in percent: the days passed (up to each task's need) of the days needed. */
    private static float rate(Call c, List<JSONObject> people) {
        int passed = 0;
        int needed = 0;
        for (JSONObject user : people) {
            for (JSONObject task : tasksOf(c, user, 0, "")) {
                passed += Math.min(passedDays(c, task.get("Id"), user.getString("Id")), task.getIntValue("NeedCount"));
                needed += task.getIntValue("NeedCount");
            }
        }
        return needed == 0 ? 0 : Math.round(passed * 100f / needed);
    }

    /** An org of the focus tree (OrgFocusBean), its orgs below it, its positions; people gets the colleagues of them all. */
    private static JSONObject orgNode(Call c, JSONObject org, List<JSONObject> people) {
        JSONObject node = StartApi.copy(org, "Id", "Name");
        node.put("Catgory", org.getIntValue("OrgCatgory"));
        List<JSONObject> below = new ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (State.isActive(user) && State.sameValue(user.get("OrgId"), org.get("Id"))) {
                below.add(user);
            }
        }
        List<JSONObject> orgs = c.state.where("orgs", "ParentId", org.get("Id"));
        orgs.sort((a, b) -> Integer.compare(a.getIntValue("Sort"), b.getIntValue("Sort")));
        JSONArray children = new JSONArray();
        for (JSONObject child : orgs) {
            children.add(orgNode(c, child, below));
        }
        JSONArray posts = new JSONArray();
        for (JSONObject position : c.state.where("positions", "OrgId", org.get("Id"))) {
            List<JSONObject> holders = new ArrayList<>();
            for (JSONObject user : below) {
                if (State.sameValue(user.get("PositionId"), position.get("Id"))) {
                    holders.add(user);
                }
            }
            JSONObject post = StartApi.copy(position, "Id", "Name");
            post.put("Rate", rate(c, holders));
            posts.add(post);
        }
        node.put("Rate", rate(c, below));
        node.put("Children", children);
        node.put("Posts", posts);
        people.addAll(below);
        return node;
    }

    /** The caller's org and the orgs below it, each with the progress of its people's tasks and of each of its positions. */
    private Object orgFocus(Call c) {
        JSONArray roots = new JSONArray();
        JSONObject org = c.state.find("orgs", "Id", c.user.get("OrgId"));
        if (org != null) {
            roots.add(orgNode(c, org, new ArrayList<>()));
        }
        return roots;
    }

    /**
     * The medals of the company's positions: a position's tasks of one honor type make a medal (type 0), named by
     * its first task's Id; each task is a sub medal (type 1) under it.
     */
    private static List<JSONObject> positionMedals(Call c, List<String> posts) {
        Map<String, JSONObject> medals = new TreeMap<>();
        for (JSONObject task : c.state.where("medalTasks", "Type", 0)) {
            JSONObject type = c.state.find("honorTypes", "Id", task.get("HonorTypeId"));
            JSONObject position = c.state.find("positions", "Id", task.get("PositionId"));
            if (type == null || position == null || !State.sameValue(task.get("CompanyId"), c.company().get("Id"))
                    || !posts.isEmpty() && !posts.contains(position.getString("Id"))) {
                continue;
            }
            JSONObject medal = medals.computeIfAbsent(position.getString("Id") + type.getString("Id"), k -> {
                JSONObject m = new JSONObject();
                m.put("Id", task.getIntValue("Id"));
                m.put("MedalId", type.getString("Id"));
                m.put("HonorName", type.getString("HonorName"));
                m.put("HonorImgUrl", c.url(type.getString("HonorPic")));
                m.put("PostId", position.getString("Id"));
                m.put("PostName", position.getString("Name"));
                m.put("SubtasksMedal", new JSONArray());
                return m;
            });
            JSONObject sub = new JSONObject();
            sub.put("Id", task.getIntValue("Id"));
            sub.put("HonorName", task.getString("Name"));
            sub.put("HonorImgUrl", c.url(type.getString("HonorPic")));
            medal.getJSONArray("SubtasksMedal").add(sub);
        }
        return new ArrayList<>(medals.values());
    }

    private Object positionMedals(Call c) {
        return positionMedals(c, new ArrayList<>());
    }

    /** The tasks of a medal (type 0, by its first task's Id) or the one task of a sub medal (type 1). */
    private static List<JSONObject> tasksOfMedal(Call c, Object id, int type) {
        JSONObject first = c.state.find("medalTasks", "Id", id);
        List<JSONObject> tasks = new ArrayList<>();
        for (JSONObject task : first == null ? new ArrayList<JSONObject>() : c.state.where("medalTasks", "PositionId", first.get("PositionId"))) {
            if (type == 0 ? State.sameValue(task.get("HonorTypeId"), first.get("HonorTypeId")) : task == first) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** A person's progress in tasks (BaseUserInfosBean): the days passed (up to each task's need) of the days needed. */
    private static JSONObject progress(Call c, JSONObject user, List<JSONObject> tasks) {
        JSONObject row = StartApi.copy(user, "Id");
        row.put("Name", user.getString("UserName"));
        row.put("Head", user.getString("HeadIco"));
        JSONArray items = new JSONArray();
        int passed = 0;
        int needed = 0;
        for (JSONObject task : tasks) {
            JSONObject item = StartApi.copy(task, "Id", "NeedCount");
            JSONObject type = c.state.find("honorTypes", "Id", task.get("HonorTypeId"));
            item.put("HonorName", task.getString("Name"));
            item.put("HonorPic", type == null ? "" : c.url(type.getString("HonorPic")));
            item.put("CurrentCount", Math.min(passedDays(c, task.get("Id"), user.getString("Id")), task.getIntValue("NeedCount")));
            passed += item.getIntValue("CurrentCount");
            needed += task.getIntValue("NeedCount");
            items.add(item);
        }
        row.put("CurrentCount", passed);
        row.put("NeedCount", needed);
        row.put("IsCompleted", passed >= needed ? 1 : 0);
        row.put("UserHonorItems", items);
        return row;
    }

    /** The people the caller reviews who hold the position of the tasks, of the orgs in orgIds and below when given. */
    private static List<JSONObject> holders(Call c, List<JSONObject> tasks) {
        List<String> orgs = new ArrayList<>();
        if (!c.param("orgIds").isEmpty()) {
            for (Object org : JSON.parseArray(c.param("orgIds"))) {
                orgs.add(org.toString());
            }
        }
        for (int i = 0; i < orgs.size(); i++) {
            for (JSONObject child : c.state.where("orgs", "ParentId", orgs.get(i))) {
                orgs.add(child.getString("Id"));
            }
        }
        List<JSONObject> people = new ArrayList<>();
        for (JSONObject user : subordinates(c)) {
            if (!tasks.isEmpty() && State.sameValue(user.get("PositionId"), tasks.get(0).get("PositionId"))
                    && (orgs.isEmpty() || orgs.stream().anyMatch(org -> State.sameValue(org, user.get("OrgId"))))) {
                people.add(user);
            }
        }
        return people;
    }

    /**
     * The medals chosen in honorIds ([{Id, Type}]), else the medals of the positions in posts (all without),
     * each with the people who completed it (MedalFocusItemBean).
     */
    private Object medalFocus(Call c) {
        JSONArray chosen = c.param("honorIds").isEmpty() || "null".equals(c.param("honorIds")) ? new JSONArray() : JSON.parseArray(c.param("honorIds"));
        List<String> posts = new ArrayList<>();
        if (!c.param("posts").isEmpty() && !"null".equals(c.param("posts"))) {
            for (Object post : JSON.parseArray(c.param("posts"))) {
                posts.add(post.toString());
            }
        }
        List<JSONObject> medals = new ArrayList<>();
        for (JSONObject medal : positionMedals(c, posts)) {
            medal.put("Type", 0);
            medals.add(medal);
            for (Object sub : medal.getJSONArray("SubtasksMedal")) {
                JSONObject item = (JSONObject) medal.clone();
                item.putAll((JSONObject) sub);
                item.put("Type", 1);
                medals.add(item);
            }
        }
        JSONArray result = new JSONArray();
        for (JSONObject medal : medals) {
            boolean wanted = chosen.isEmpty() ? medal.getIntValue("Type") == 0 : chosen.stream().anyMatch(one ->
                    State.sameValue(field((JSONObject) one, "Id"), medal.get("Id")) && State.sameValue(field((JSONObject) one, "Type"), medal.get("Type")));
            if (!wanted) {
                continue;
            }
            List<JSONObject> tasks = tasksOfMedal(c, medal.get("Id"), medal.getIntValue("Type"));
            JSONArray done = new JSONArray();
            for (JSONObject user : holders(c, tasks)) {
                if (progress(c, user, tasks).getIntValue("IsCompleted") == 1) {
                    done.add(StartApi.copy(progress(c, user, tasks), "Id", "Name", "Head"));
                }
            }
            JSONObject item = StartApi.copy(medal, "Id", "Type", "MedalId", "HonorName", "HonorImgUrl", "PostId", "PostName");
            item.put("UserInfos", done);
            result.add(item);
        }
        return result;
    }

    /** Who of the people holding the position completed a medal or sub medal (taskId, taskType), and who not yet. */
    private Object medalStatistics(Call c) {
        List<JSONObject> tasks = tasksOfMedal(c, c.required("taskId"), c.intParam("taskType", 0));
        if (tasks.isEmpty()) {
            throw Call.fail("任务不存在");
        }
        JSONObject type = c.state.find("honorTypes", "Id", tasks.get(0).get("HonorTypeId"));
        JSONObject honor = new JSONObject();
        honor.put("Id", type == null ? "" : type.getString("Id"));
        honor.put("HonorName", c.intParam("taskType", 0) == 1 ? tasks.get(0).getString("Name") : type == null ? "" : type.getString("HonorName"));
        honor.put("HonorPic", type == null ? "" : c.url(type.getString("HonorPic")));
        JSONArray completed = new JSONArray();
        JSONArray incomplete = new JSONArray();
        for (JSONObject user : holders(c, tasks)) {
            JSONObject row = progress(c, user, tasks);
            (row.getIntValue("IsCompleted") == 1 ? completed : incomplete).add(row);
        }
        JSONObject result = new JSONObject();
        result.put("Honor", honor);
        result.put("CompletedUserInfos", completed);
        result.put("IncompleteUserInfos", incomplete);
        return result;
    }
}
