// A stand-in for the app's business server: performance (work items scored by superiors).
package com.tormerex.stub.server;

import static com.tormerex.stub.server.Call.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * MyPerformance/* and MyWork/*. Everyone's work items are rows of "workItems" {Id, Type (1 daily, 2 monthly),
 * Content, Note, FullScore}; a superior's scores rows of "workScores" {Id, WorkId, UserId, CheckerId, Score,
 * Period (the day yyyy-MM-dd of a daily item, the month yyyy-MM of a monthly one), CheckTime}; appeals against a
 * score rows of "performanceAppeals" {Id, WorkResultId, UserId, HandlerId, Content, Attachments, CreateTime,
 * Statu (1 open, 2 handled), HandleRemark, NewScore, IsRead}.
 */
public final class PerformanceApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("MyPerformance/GetPerformance", this::performance);
        routes.user("MyWork/GetCheckWorkByUserId", this::itemsOf);
        routes.user("MyWork/CheckWork", this::check);
        routes.user("MyWork/GetCheckWorkDetail", this::detail);
        routes.user("MyPerformance/GetHistoryPerformance", this::history);
        routes.user("MyPerformance/CreatePerformanceAppealRelase", this::appeal);
        routes.user("MyPerformance/GetMyPerformanceAppealByMonth", c -> appeals(c, "UserId"));
        routes.user("MyPerformance/GetPerformanceAppealNeedHandle", c -> appeals(c, "HandlerId"));
        routes.user("MyPerformance/GetPerformanceAppealById", c -> complaint(c, appealOf(c, c.param("AppealId"))));
        routes.user("MyPerformance/HandlePerformanceAppeal", this::handle);
        routes.user("MyPerformance/AppealRead", this::read);
        routes.user("MyPerformance/GetTenantPerformancesByMonth", this::ranking);
        routes.user("MyPerformance/GetBadPerformancesByMonth", c -> works(c, false));
        routes.user("MyPerformance/GetForwardPerformancesByMonth", c -> works(c, true));
    }

    /** The sum of the user's scores in the month (yyyy-MM). */
    private static BigDecimal monthScore(Call c, String userId, String month) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject score : c.state.where("workScores", "UserId", userId)) {
            sum = score.getString("Period").startsWith(month) ? sum.add(score.getBigDecimal("Score")) : sum;
        }
        return sum;
    }

    /** StorePerformance of each active user of the store ("targetTenantId") in "selectedMonth", best first; Type 1 up, 2 down, 3 even with the month before. */
    private Object ranking(Call c) {
        String month = c.required("selectedMonth");
        String before = java.time.YearMonth.parse(month).minusMonths(1).toString();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : c.state.where("users", "TenantId", c.required("targetTenantId"))) {
            if (State.isActive(user)) {
                BigDecimal score = monthScore(c, user.getString("Id"), month);
                JSONObject row = new JSONObject();
                row.put("UserId", user.getString("Id"));
                row.put("Name", user.getString("UserName"));
                row.put("UserHeadIcon", user.getString("HeadIco"));
                row.put("PosName", c.state.nameOf("positions", user.getString("PositionId")));
                row.put("Score", score.toPlainString());
                row.put("SortScore", score);
                int trend = score.compareTo(monthScore(c, user.getString("Id"), before));
                row.put("Type", trend > 0 ? 1 : trend < 0 ? 2 : 3);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.getBigDecimal("SortScore").compareTo(a.getBigDecimal("SortScore")));
        return rows;
    }

    /**
     * Supplement of the store's work items in the month: the points lost on each (full score less score, summed over the
     * store's scores), most first, for the poor performers; the items scored without a point lost, by their total, for the
     * forward ones. Type 1: not pushed yet.
     */
    private Object works(Call c, boolean forward) {
        String month = c.required("selectedMonth");
        List<JSONObject> works = new ArrayList<>();
        for (JSONObject item : c.state.table("workItems")) {
            BigDecimal lost = BigDecimal.ZERO;
            BigDecimal total = BigDecimal.ZERO;
            int scores = 0;
            for (JSONObject score : c.state.where("workScores", "WorkId", item.getString("Id"))) {
                JSONObject user = c.state.user(score.getString("UserId"));
                if (score.getString("Period").startsWith(month) && State.sameValue(user.getString("TenantId"), c.required("targetTenantId"))) {
                    scores++;
                    total = total.add(score.getBigDecimal("Score"));
                    lost = lost.add(item.getBigDecimal("FullScore").subtract(score.getBigDecimal("Score")));
                }
            }
            if (scores > 0 && forward == (lost.signum() == 0)) {
                JSONObject work = StartApi.copy(item, "Type");
                work.put("WorkId", item.getString("Id"));
                work.put("WorkContent", item.getString("Content"));
                work.put("SortScore", forward ? total : lost);
                work.put("Score", (forward ? total : lost).toPlainString());
                works.add(work);
            }
        }
        works.sort((a, b) -> b.getBigDecimal("SortScore").compareTo(a.getBigDecimal("SortScore")));
        JSONObject result = new JSONObject();
        result.put("Type", 1);
        result.put("OrgPoorWorks", works);
        return result;
    }

    private static final String APPEALS = "performanceAppeals";

    /** The current period of a work item: today for a daily one, this month for a monthly one. */
    private static String period(JSONObject item) {
        return item.getIntValue("Type") == 1 ? State.today() : State.today().substring(0, 7);
    }

    /** The user's score of the item in its current period, or null. */
    private static JSONObject score(Call c, JSONObject item, String userId) {
        for (JSONObject score : c.state.where("workScores", "WorkId", item.getString("Id"))) {
            if (State.sameValue(score.getString("UserId"), userId) && period(item).equals(score.getString("Period"))) {
                return score;
            }
        }
        return null;
    }

    /** Whom the user evaluates: the company's other active users for an administrator, the store's for a manager. */
    private static List<JSONObject> subordinates(Call c) {
        int type = c.state.role(c.user).getIntValue("UserType");
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (type != 4 && State.isActive(user) && !State.sameValue(user.getString("Id"), c.user.getString("Id"))
                    && (type == 1 || State.sameValue(user.getString("TenantId"), c.user.getString("TenantId")))) {
                users.add(user);
            }
        }
        return users;
    }

    /** The sum of the user's current scores of one item type, and its state: 0 scored, 2 not yet, 3 no item. */
    private static Object[] summary(Call c, String userId, int type) {
        BigDecimal sum = BigDecimal.ZERO;
        int items = 0;
        int scored = 0;
        for (JSONObject item : c.state.where("workItems", "Type", type)) {
            items++;
            JSONObject score = score(c, item, userId);
            if (score != null) {
                scored++;
                sum = sum.add(score.getBigDecimal("Score"));
            }
        }
        return new Object[] {sum.toPlainString(), items == 0 ? 3 : scored == 0 ? 2 : 0};
    }

    /** PerformanceOrEvaluation: Type 1 my items with this month's total, Type 0 my subordinates' scores. */
    private Object performance(Call c) {
        JSONObject result = new JSONObject();
        if (c.intParam("Type", 1) == 0) {
            JSONArray list = new JSONArray();
            for (JSONObject user : subordinates(c)) {
                JSONObject row = StartApi.copy(user, "Id");
                row.put("Name", user.getString("UserName"));
                row.put("HeadUrl", user.getString("HeadIco"));
                row.put("OrgName", c.state.nameOf("orgs", user.getString("OrgId")));
                Object[] day = summary(c, user.getString("Id"), 1);
                Object[] month = summary(c, user.getString("Id"), 2);
                row.put("DateScore", day[0]);
                row.put("DateType", day[1]);
                row.put("MonthScore", month[0]);
                row.put("MonthType", month[1]);
                list.add(row);
            }
            result.put("PerformanceList", list);
            return result;
        }
        JSONArray history = new JSONArray();
        for (JSONObject item : c.state.table("workItems")) {
            JSONObject score = score(c, item, c.user.getString("Id"));
            JSONObject row = StartApi.copy(item, "Content", "Type");
            row.put("workId", item.getString("Id"));
            row.put("Status", score == null ? 0 : 1);
            row.put("Score", score == null ? "" : score.getString("Score"));
            history.add(row);
        }
        BigDecimal month = BigDecimal.ZERO;
        for (JSONObject score : c.state.where("workScores", "UserId", c.user.getString("Id"))) {
            month = score.getString("Period").startsWith(State.today().substring(0, 7)) ? month.add(score.getBigDecimal("Score")) : month;
        }
        result.put("SelDay", State.today());
        result.put("Score", month.toPlainString());
        result.put("HistoryList", history);
        return result;
    }

    private static JSONObject subordinate(Call c, String userId) {
        return subordinates(c).stream().filter(u -> State.sameValue(u.getString("Id"), userId)).findFirst()
                .orElseThrow(() -> fail("只能考评自己的下属"));
    }

    /** The target's work items (EvaluationItem) with their current scores and scorers. */
    private Object itemsOf(Call c) {
        JSONObject target = subordinate(c, c.required("targetUserId"));
        JSONArray items = new JSONArray();
        for (JSONObject item : c.state.table("workItems")) {
            JSONObject row = StartApi.copy(item, "Id", "Content", "Note", "FullScore");
            row.put("WorkType", item.getIntValue("Type"));
            JSONObject score = score(c, item, target.getString("Id"));
            if (score != null) {
                JSONObject checker = c.state.user(score.getString("CheckerId"));
                row.put("Score", score.getString("Score"));
                row.put("CheckPerson", checker.getString("UserName"));
                row.put("CheckPersonPositionName", c.state.nameOf("positions", checker.getString("PositionId")));
            }
            items.add(row);
        }
        return items;
    }

    /** Scores the item ("workId") for each of "userAndScores" [{userId, score}], once a period, from 0 to its full score. */
    private Object check(Call c) {
        JSONObject item = c.state.find("workItems", "Id", c.required("workId"));
        if (item == null) {
            throw fail("考核项不存在");
        }
        for (Object entry : JSON.parseArray(c.required("userAndScores"))) {
            JSONObject userAndScore = (JSONObject) entry;
            JSONObject target = subordinate(c, userAndScore.getString("userId"));
            BigDecimal value;
            try {
                value = new BigDecimal(userAndScore.getString("score"));
            } catch (NumberFormatException e) {
                throw fail("分数不正确");
            }
            if (value.signum() < 0 || value.compareTo(item.getBigDecimal("FullScore")) > 0) {
                throw fail("分数应在0到" + item.getString("FullScore") + "之间");
            }
            if (score(c, item, target.getString("Id")) != null) {
                throw fail("该项已评分");
            }
            JSONObject score = new JSONObject();
            score.put("WorkId", item.getString("Id"));
            score.put("UserId", target.getString("Id"));
            score.put("CheckerId", c.user.getString("Id"));
            score.put("Score", value.toPlainString());
            score.put("Period", period(item));
            score.put("CheckTime", State.now());
            c.state.insert("workScores", score);
        }
        return "评分成功";
    }

    /** PerformanceDetail: the item with the scores the user (targetUserId, else the caller) got for it in the month of "DateNow" (a daily item's every day of it), else in every period, newest first. */
    private Object detail(Call c) {
        JSONObject item = c.state.find("workItems", "Id", c.required("workId"));
        if (item == null) {
            throw fail("考核项不存在");
        }
        String userId = c.param("targetUserId").isEmpty() ? c.user.getString("Id") : subordinate(c, c.param("targetUserId")).getString("Id");
        String day = "null".equals(c.param("DateNow")) ? "" : c.param("DateNow");
        JSONObject detail = StartApi.copy(item, "Id", "Content", "Note", "FullScore");
        JSONArray scores = new JSONArray();
        for (JSONObject score : c.state.where("workScores", "WorkId", item.getString("Id"))) {
            if (State.sameValue(score.getString("UserId"), userId) && (day.isEmpty() || score.getString("Period").startsWith(day.substring(0, 7)))) {
                JSONObject checker = c.state.user(score.getString("CheckerId"));
                JSONObject row = StartApi.copy(score, "Score", "CheckTime");
                row.put("WorkResultsId", score.getString("Id"));
                row.put("UserId", checker.getString("Id"));
                row.put("UserName", checker.getString("UserName"));
                row.put("UserPositionName", c.state.nameOf("positions", checker.getString("PositionId")));
                row.put("IsAppeal", c.state.find(APPEALS, "WorkResultId", score.getString("Id")) == null ? 1 : 0);
                scores.add(0, row);
            }
        }
        detail.put("CheckScores", scores);
        return detail;
    }

    /** PerformanceOrEvaluation of the month of "SelDay": the user's (targetUserId, else the caller's) scores in it and their total. */
    private Object history(Call c) {
        String month = c.required("SelDay").substring(0, 7);
        String userId = c.param("targetUserId").isEmpty() ? c.user.getString("Id") : subordinate(c, c.param("targetUserId")).getString("Id");
        JSONArray list = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject score : c.state.where("workScores", "UserId", userId)) {
            JSONObject item = c.state.find("workItems", "Id", score.getString("WorkId"));
            if (score.getString("Period").startsWith(month) && item != null) {
                JSONObject row = StartApi.copy(item, "Content", "Type");
                row.put("workId", item.getString("Id"));
                row.put("Score", score.getString("Score"));
                row.put("Status", 1);
                list.add(row);
                total = total.add(score.getBigDecimal("Score"));
            }
        }
        JSONObject result = new JSONObject();
        result.put("SelDay", c.param("SelDay"));
        result.put("Score", total.toPlainString());
        result.put("HistoryList", list);
        return result;
    }

    /** The caller appeals against one of his scores ("workResultId"), once, with "content" and "Attachments"; it goes to the scorer. */
    private Object appeal(Call c) {
        JSONObject score = c.state.find("workScores", "Id", c.required("workResultId"));
        if (score == null || !State.sameValue(score.getString("UserId"), c.user.getString("Id"))) {
            throw fail("只能申诉自己的得分");
        }
        if (c.state.find(APPEALS, "WorkResultId", score.getString("Id")) != null) {
            throw fail("该得分已申诉");
        }
        JSONObject appeal = new JSONObject();
        appeal.put("WorkResultId", score.getString("Id"));
        appeal.put("UserId", c.user.getString("Id"));
        appeal.put("HandlerId", score.getString("CheckerId"));
        appeal.put("Content", c.required("content"));
        appeal.put("Attachments", c.param("Attachments").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("Attachments")));
        appeal.put("CreateTime", State.now());
        appeal.put("Statu", 1);
        appeal.put("IsRead", 0);
        c.state.insert(APPEALS, appeal);
        return "申诉成功";
    }

    /** An appeal as PerformanceComplaint. */
    private static JSONObject complaint(Call c, JSONObject appeal) {
        JSONObject score = c.state.find("workScores", "Id", appeal.getString("WorkResultId"));
        JSONObject item = c.state.find("workItems", "Id", score.getString("WorkId"));
        JSONObject appellant = c.state.user(appeal.getString("UserId"));
        JSONObject complaint = StartApi.copy(appeal, "Id", "Statu", "CreateTime", "NewScore", "HandleRemark");
        complaint.put("AimedUserId", appeal.getString("HandlerId"));
        complaint.put("CheckorName", appellant.getString("UserName"));
        complaint.put("HeadUrl", appellant.getString("HeadIco"));
        complaint.put("Reason", appeal.getString("Content"));
        complaint.put("Score", score.getString("Score"));
        complaint.put("FullScore", item.getString("FullScore"));
        complaint.put("WorkContent", item.getString("Content"));
        complaint.put("Type", 1);
        JSONArray files = new JSONArray();
        for (Object file : appeal.getJSONArray("Attachments")) {
            JSONObject picture = new JSONObject();
            picture.put("PicUrl", c.url(FeedApi.stored("performanceAppeal", ((JSONObject) file).getString("Url"))));
            picture.put("minPicUrl", c.url(FeedApi.stored("performanceAppeal", ((JSONObject) file).getString("MinUrl"))));
            files.add(picture);
        }
        complaint.put("Files", files);
        return complaint;
    }

    /** The appeals the caller made ("UserId") or is to handle ("HandlerId"), in "selectedMonth" (yyyy-MM) where sent, newest first. */
    private Object appeals(Call c, String role) {
        JSONArray list = new JSONArray();
        for (JSONObject appeal : c.state.where(APPEALS, role, c.user.getString("Id"))) {
            if (appeal.getString("CreateTime").startsWith(c.param("selectedMonth"))) {
                list.add(0, complaint(c, appeal));
            }
        }
        return list;
    }

    /** An appeal the caller made or handles. */
    private static JSONObject appealOf(Call c, String id) {
        JSONObject appeal = c.state.find(APPEALS, "Id", id);
        if (appeal == null || !(State.sameValue(appeal.getString("UserId"), c.user.getString("Id"))
                || State.sameValue(appeal.getString("HandlerId"), c.user.getString("Id")))) {
            throw fail("申诉不存在");
        }
        return appeal;
    }

    /** The scorer answers an open appeal: the new "score" (0 to the full score) replaces the old one, with his "remark". */
    private Object handle(Call c) {
        JSONObject appeal = appealOf(c, c.required("appealId"));
        if (!State.sameValue(appeal.getString("HandlerId"), c.user.getString("Id")) || appeal.getIntValue("Statu") != 1) {
            throw fail("该申诉不能处理");
        }
        JSONObject score = c.state.find("workScores", "Id", appeal.getString("WorkResultId"));
        JSONObject item = c.state.find("workItems", "Id", score.getString("WorkId"));
        BigDecimal value;
        try {
            value = new BigDecimal(c.required("score"));
        } catch (NumberFormatException e) {
            throw fail("分数不正确");
        }
        if (value.signum() < 0 || value.compareTo(item.getBigDecimal("FullScore")) > 0) {
            throw fail("分数应在0到" + item.getString("FullScore") + "之间");
        }
        score.put("Score", value.toPlainString());
        appeal.put("NewScore", value.toPlainString());
        appeal.put("HandleRemark", c.param("remark"));
        appeal.put("Statu", 2);
        appeal.put("IsRead", 0);
        return "处理成功";
    }

    /** The appellant has read the answer. */
    private Object read(Call c) {
        appealOf(c, c.required("appealId")).put("IsRead", 1);
        return "";
    }
}
