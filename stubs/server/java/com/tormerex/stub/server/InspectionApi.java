// A stand-in for the app's business server: store inspection (QSC) settings and reports.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Inspection/GetInspectionConfig (InspectionSetting): the settings tab for a role that may manage
 * templates, the problem focus for one that sees stores. Inspection/*: an inspection of a store is a row of
 * "inspectionReports": {TemplateId, InspectionName, TenantId, UserId, Date, Duty, ScoreType,
 * Points: [{PointId, PiontName, Items: [{ItemName, KeyPoint, IsOk, Score, ...}]}], Finished once every point is done}.
 * The chat cards: 1501 (创建巡检) to a new template's inspectors and copy people and to a plan's inspectors, 1502
 * (修改巡检模板) to a changed template's, 1503 (巡检完成, the report) to its copy people and creator.
 */
public final class InspectionApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Inspection/GetInspectionConfig", this::config);
        routes.user("Inspection/GetCalendarDetailByDateByTenant", this::report);
        routes.user("Inspection/GetInspectionList", this::inspectionList);
        routes.user("Inspection/GetInspectionDetails", this::inspectionDetails);
        routes.user("Inspection/GetInspectionLogList", this::logList);
        routes.user("Inspection/GetInspectionPointList", this::pointList);
        routes.user("Inspection/GetRemarkOfItem", c -> find(c, "Items", c.required("itemId")).getString("Remark"));
        routes.user("Inspection/CreateItemResult", this::createItemResult);
        routes.user("Inspection/GetItemComment", c -> comments(c, c.required("ItemId"), c.required("targetTenantId"), State.today()));
        routes.user("Inspection/GetTemplateUserPower", c -> manages(c) ? "1" : "0");
        routes.user("Inspection/GetHQTemplate", c -> templateRows(c, c.state.table("inspectionTemplates")));
        routes.user("Inspection/GetTenantTemplates", c -> templateRows(c, templatesOf(c, c.user.getString("TenantId"))));
        routes.user("Inspection/CopyInspection", this::copyTemplate);
        routes.user("Inspection/DeleteTemplate", this::deleteTemplate);
        routes.user("BBS/CreateBBS", this::createPost);
        // the posts whose Content holds "ParamsContent", of "ParamsType" (1 praise, 2 problem, 3 advice, 4 a report: Type 4 and up)
        routes.user("BBS/BBSList", c -> c.page(reversed(c.state.table("inspectionPosts").stream().filter(post -> post.getString("Content").contains(c.param("ParamsContent"))
                && (c.intParam("ParamsType", 0) == 0 || Math.min(post.getIntValue("Type"), 4) == c.intParam("ParamsType", 0))).toList())).stream().map(post -> addressed(c, post)).toList());
        routes.user("BBS/BBSDelete", this::deletePost);
        routes.user("Inspection/GetSummary", c -> summaries(c, c.required("inspectionId"), c.required("targetTenantId"), State.today()));
        routes.user("Inspection/CreateOrUpdateSummary", this::saveSummary);
        routes.user("Inspection/GetBrandOrArea", this::brandOrArea);
        routes.user("Inspection/SelectTenant", this::selectTenant);
        routes.user("Inspection/GetScheduleList", this::scheduleList);
        routes.user("Inspection/GetScheduleDetails", c -> scheduleStore(c, schedule(c, c.required("templateId"), c.required("targetTenantId"))));
        routes.user("Inspection/DeleteSchedule", c -> c.state.table("inspectionSchedules").remove(schedule(c, c.required("templateId"), c.required("targetTenantId"))));
        routes.user("Inspection/UpdateSchedulePerson", this::updateSchedulePerson);
        routes.user("Inspection/GetCalendar", this::calendar);
        routes.user("Inspection/GetCalendarDetailByDate", this::storeReport);
        routes.user("Inspection/GetProblemsFocusIndex", this::focusIndex);
        routes.user("Inspection/GetUnOkProblemsFocusList", this::unOkFocus);
        routes.user("Inspection/GetUnOkItemList", this::unOkItemList);
        routes.user("Inspection/GetProblemsFocusRanges", this::focusRanges);
        routes.user("Inspection/Inspection", this::useTemplate);
        routes.user("Inspection/GetNewAnalysis", this::rectifyAnalysis);
        routes.user("BBS/BBSListOne", c -> postOf(c, c.state.find("inspectionPosts", "Id", c.required("PublishId"))));
        routes.user("BBS/CreateReply", this::createReply);
        routes.user("BBS/CreatePraise", this::praise);
        routes.user("BBS/DeletePublishReplys", this::deleteReply);
        routes.user("Inspection/GetSystemInspection", this::systemTemplates);
        routes.user("Inspection/GetSystemPoints", this::systemPoints);
        routes.user("Inspection/CreateTemaplate", this::createTemplate);
        routes.user("Inspection/GetPointsItme", this::templateDetail);
        routes.user("Inspection/CreateOrUpdatePoint", this::savePoint);
        routes.user("Inspection/DeletePoint", c -> templateOfPoint(c, c.required("pointId")).getJSONArray("Points").remove(find(c, "Points", c.required("pointId"))));
        routes.user("Inspection/UpdateTemplate", this::updateTemplate);
        routes.user("Inspection/GetProblemsFocusByTenant", this::storeFocus);
        routes.user("Inspection/GetProblemsFocusFilter", this::focusFilter);
        routes.user("Inspection/GetTemplatesSearch", this::searchTemplates);
        routes.user("Inspection/GetUnOkItemCommentList", this::personProblems);
        routes.user("Inspection/GetItemDetailByDateByTenant", this::itemDetail);
        routes.user("Inspection/GetItemResultByMonthByTenant", this::itemMonth);
        routes.user("Inspection/GetNewAnalysisDetail", this::rectifyTree);
        routes.user("Inspection/GetNewAnalysisDetailForTenantId", this::rectifyStore);
        routes.page("Statistics/ViewQSCMonth", this::tendencyPage);
        routes.user("Inspection/AreaAndBrandStandard", this::areaOrBrandFocus);
        routes.user("Inspection/GetProblemsFocusByUserTree", this::personFocusTree);
        routes.user("Inspection/GetProblemsFocusByUser", this::personFocus);
        routes.user("Inspection/GetTenantProblemsDetailByTemplateId", this::storeProblems);
        routes.user("Inspection/DelSummary", c -> {
            c.state.table("inspectionSummaries").remove(c.state.find("inspectionSummaries", "Id", c.required("SummaryId")));
            return "删除成功";
        });
        routes.user("Inspection/CreateDutyUserForPoint", this::setDutyUser);
        routes.user("Inspection/InspectionDetails", this::recordDetail);
    }

    private static boolean manages(Call c) {
        return c.state.role(c.user).getJSONArray("Permissions").contains("ManageTemplate");
    }

    /** Templates as QSCTenantTemplate, filtered by Type (1 chain stores, 2 single store) when one is asked for. */
    private static JSONArray templateRows(Call c, List<JSONObject> templates) {
        JSONArray rows = new JSONArray();
        for (JSONObject t : templates) {
            if (c.intParam("Type", 0) <= 0 || c.intParam("Type", 0) == t.getIntValue("Type")) {
                JSONObject row = StartApi.copy(t, "Id", "Name", "Type", "ScoreType", "Frequency", "CreateTime", "CreatorId", "CreatorName");
                row.put("TenantName", c.company().getString("Name"));
                row.put("IsHQ", true);
                row.put("IsEdit", manages(c) && State.sameValue(t.get("CreatorId"), c.user.getString("Id")));
                row.put("IsFree", t.getIntValue("IsFree"));
                row.put("IsInspectionUser", t.containsKey("InspectionUserIds") && t.getJSONArray("InspectionUserIds").contains(c.user.getString("Id")) ? 1 : 0);
                row.put("IsCopyPerson", t.containsKey("CopyUserIds") && t.getJSONArray("CopyUserIds").contains(c.user.getString("Id")) ? 1 : 0);
                rows.add(row);
            }
        }
        return rows;
    }

    /** A free template (IsFree 1) used by the caller: from now on it is done at the caller's store. */
    private Object useTemplate(Call c) {
        c.once();
        JSONObject t = c.state.find("inspectionTemplates", "Id", c.required("templateId"));
        if (t == null) {
            throw Call.fail("模板不存在");
        }
        if (!t.getJSONArray("TenantIds").contains(c.user.getString("TenantId"))) {
            t.getJSONArray("TenantIds").add(c.user.getString("TenantId"));
        }
        return "使用成功";
    }

    /** A copy of a template, its points and items with ids of their own, made by the caller. */
    private Object copyTemplate(Call c) {
        JSONObject from = c.state.find("inspectionTemplates", "Id", c.required("InspectionId"));
        if (from == null) {
            throw Call.fail("模板不存在");
        }
        String id = State.newId();
        JSONObject copy = JSONObject.parseObject(from.toJSONString().replace("\"Id\":\"", "\"Id\":\"" + id + "-"));
        copy.put("Id", id);
        copy.put("Name", from.getString("Name") + "(复制)");
        copy.put("CreatorId", c.user.getString("Id"));
        copy.put("CreatorName", c.user.getString("UserName"));
        copy.put("CreateTime", State.now());
        c.state.insert("inspectionTemplates", copy);
        return templateRows(c, List.of(copy)).get(0);
    }

    private Object deleteTemplate(Call c) {
        JSONObject t = c.state.find("inspectionTemplates", "Id", c.required("TemplateId"));
        if (t == null || !State.sameValue(t.get("CreatorId"), c.user.getString("Id"))) {
            throw Call.fail("只能删除自己创建的模板");
        }
        c.state.table("inspectionTemplates").remove(t);
        return "删除成功";
    }

    private static List<JSONObject> reversed(List<JSONObject> rows) {
        List<JSONObject> list = new ArrayList<>(rows);
        java.util.Collections.reverse(list);
        return list;
    }

    /** A post of the forum (公示栏): Type 1 praise, 2 problem, 3 advice; Params links a report; Files its pictures. */
    private Object createPost(Call c) {
        c.once();
        String id = post(c, c.intParam("Type", 0), c.required("Content"), pictures("InspectionPublishs", c.param("Files")));
        // the people it reminds (atUserIds) as AtUser [{Id, Name}]: the list names each as @name
        JSONArray atUsers = new JSONArray();
        for (Object userId : c.param("atUserIds").startsWith("[") ? JSON.parseArray(c.param("atUserIds")) : new JSONArray()) {
            JSONObject user = c.state.find("users", "Id", userId);
            atUsers.add(new JSONObject().fluentPut("Id", userId).fluentPut("Name", user == null ? "" : user.getString("UserName")));
        }
        c.state.find("inspectionPosts", "Id", id).put("AtUsers", atUsers);
        return id;
    }

    /** Uploaded images sent as [{Url, MinUrl}] as the app reads them (Picture), stored under the upload module. */
    private static JSONArray pictures(String module, String sent) {
        JSONArray pictures = new JSONArray();
        for (Object image : sent == null || sent.isEmpty() ? new JSONArray() : JSON.parseArray(sent)) {
            pictures.add(FeedApi.picture(module, (JSONObject) image));
        }
        return pictures;
    }

    /** Uploaded voices sent as [{Url, Size}], each Url (the object key's last part) made its stored path: FileUploader puts them in the bucket dudufile. */
    private static JSONArray sounds(String module, String sent) {
        JSONArray sounds = sent == null || sent.isEmpty() ? new JSONArray() : JSON.parseArray(sent);
        for (Object sound : sounds) {
            ((JSONObject) sound).put("Url", FeedApi.voice(module, ((JSONObject) sound).getString("Url")));
        }
        return sounds;
    }

    /** A copy of a finding, summary or post with its pictures (Imgs) and voices (Sounds) at full addresses of this server. */
    private static JSONObject addressed(Call c, JSONObject row) {
        JSONObject copy = (JSONObject) row.clone();
        if (row.containsKey("Imgs")) {
            JSONArray pictures = new JSONArray();
            for (Object picture : row.getJSONArray("Imgs")) {
                pictures.add(FeedApi.addressed(c, (JSONObject) picture));
            }
            copy.put("Imgs", pictures);
        }
        if (row.containsKey("Sounds")) {
            JSONArray sounds = new JSONArray();
            for (Object sound : row.getJSONArray("Sounds")) {
                JSONObject shown = (JSONObject) ((JSONObject) sound).clone();
                shown.put("Url", c.url(shown.getString("Url")));
                sounds.add(shown);
            }
            copy.put("Sounds", sounds);
        }
        return copy;
    }

    /** A post of the caller's on the forum (type 1 praise, 2 problem, 3 advice); its Id. */
    private static String post(Call c, int type, String content, JSONArray images) {
        JSONObject post = new JSONObject();
        post.put("UserId", c.user.getString("Id"));
        post.put("UserName", c.user.getString("UserName"));
        post.put("UserUrl", c.user.getString("HeadIco"));
        post.put("PositionName", c.state.nameOf("positions", c.user.getString("PositionId")));
        post.put("TenantName", c.state.nameOf("tenants", c.user.getString("TenantId")));
        post.put("Type", type);
        post.put("Content", content);
        post.put("Params", c.param("Params"));
        post.put("Imgs", images);
        post.put("CreateTime", State.now());
        post.put("LastTime", State.now());
        post.put("ReplyCount", 0);
        return c.state.insert("inspectionPosts", post).getString("Id");
    }

    /** Deletes a post of the caller's. */
    private Object deletePost(Call c) {
        JSONObject post = c.state.find("inspectionPosts", "Id", c.required("PublishId"));
        if (post == null || !State.sameValue(post.get("UserId"), c.user.getString("Id"))) {
            throw Call.fail("只能删除自己的公示");
        }
        return c.state.table("inspectionPosts").remove(post);
    }

    /** The findings written on an item at a store on a day, newest first, as InspectionComment. */
    private static JSONArray comments(Call c, String itemId, String tenantId, String date) {
        JSONArray list = new JSONArray();
        for (JSONObject comment : c.state.where("inspectionComments", "ItemId", itemId)) {
            if (State.sameValue(comment.getString("TenantId"), tenantId) && comment.getString("CreateTime").startsWith(date)) {
                list.add(0, addressed(c, comment));
            }
        }
        return list;
    }

    /** The summaries written on an inspection of a store on a day, newest first, as InspectionSummary. */
    private static JSONArray summaries(Call c, String templateId, String tenantId, String date) {
        JSONArray list = new JSONArray();
        for (JSONObject s : c.state.where("inspectionSummaries", "InspectionId", templateId)) {
            if (State.sameValue(s.getString("TenantId"), tenantId) && s.getString("CreateTime").startsWith(date)) {
                list.add(0, addressed(c, s));
            }
        }
        return list;
    }

    /** A summary (Content, Img and Sounds as JSON) made, or changed when it has an Id. */
    private Object saveSummary(Call c) {
        c.once();
        JSONObject summary = c.param("Id").isEmpty() ? null : c.state.find("inspectionSummaries", "Id", c.param("Id"));
        if (summary == null) {
            summary = new JSONObject();
            summary.put("InspectionId", c.required("InspectionId"));
            summary.put("TenantId", c.required("targetTenantId"));
            summary.put("UserId", c.user.getString("Id"));
            summary.put("CreatorId", c.user.getString("Id"));
            summary.put("Name", c.user.getString("UserName"));
            summary.put("UserHead", c.user.getString("HeadIco"));
            summary.put("CreateTime", State.now());
            c.state.insert("inspectionSummaries", summary);
        }
        summary.put("Content", c.required("Content"));
        summary.put("Imgs", pictures("InspectionSummary", c.param("Img")));
        summary.put("Sounds", sounds("InspectionSummary", c.param("Sounds")));
        return summary.getString("Id");
    }

    /** The stores the user sees: every store of the company, or the own one without ViewAllStores, and those he is planned to inspect. */
    private static List<JSONObject> stores(Call c) {
        boolean all = c.state.role(c.user).getJSONArray("Permissions").contains("ViewAllStores");
        List<JSONObject> stores = new ArrayList<>();
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", c.company().getString("Id"))) {
            if (tenant.getIntValue("OrgCatgory") == 2 && (all || State.sameValue(tenant.getString("Id"), c.user.getString("TenantId"))
                    || c.state.where("inspectionSchedules", "TenantId", tenant.getString("Id")).stream().anyMatch(s -> s.getJSONArray("UserIds").contains(c.user.getString("Id"))))) {
                stores.add(tenant);
            }
        }
        return stores;
    }

    /** The templates done at a store: those of its TenantIds and those planned there. */
    private static List<JSONObject> templatesOf(Call c, String tenantId) {
        List<JSONObject> templates = new ArrayList<>();
        for (JSONObject t : c.state.table("inspectionTemplates")) {
            if (t.getJSONArray("TenantIds").stream().anyMatch(id -> State.sameValue(id, tenantId)) || schedule(c, t.getString("Id"), tenantId) != null) {
                templates.add(t);
            }
        }
        return templates;
    }

    /** A card (MsgViewHolderText's 1501-1503) about the template to these users, the caller left out. */
    private static void card(Call c, JSONObject t, List<Object> to, String type, String caption, String content, String... fields) {
        to.removeIf(id -> State.sameValue(id, c.user.getString("Id")));
        Notices.card(c.state, new java.util.LinkedHashSet<>(to), type, caption, t.getString("Name"), content, fields);
    }

    /** The ids of the template's lists (InspectionUserIds, CopyUserIds), those it lacks left out. */
    private static List<Object> people(JSONObject t, String... lists) {
        List<Object> ids = new ArrayList<>();
        for (String list : lists) {
            ids.addAll(t.containsKey(list) ? t.getJSONArray(list) : List.of());
        }
        return ids;
    }

    /** The template's point or item ("Points" / "Items") with this Id, with "Template" and "Point" set to its owners. */
    private static JSONObject find(Call c, String kind, String id) {
        for (JSONObject t : c.state.table("inspectionTemplates")) {
            for (Object p : t.getJSONArray("Points")) {
                JSONObject point = (JSONObject) p;
                if (kind.equals("Points") && id.equals(point.getString("Id"))) {
                    return point;
                }
                for (Object i : point.getJSONArray("Items")) {
                    if (id.equals(((JSONObject) i).getString("Id"))) {
                        return (JSONObject) i;
                    }
                }
            }
        }
        throw Call.fail("巡检项不存在");
    }

    private static JSONObject templateOfPoint(Call c, String pointId) {
        for (JSONObject t : c.state.table("inspectionTemplates")) {
            for (Object p : t.getJSONArray("Points")) {
                if (pointId.equals(((JSONObject) p).getString("Id"))) {
                    return t;
                }
            }
        }
        throw Call.fail("巡检点不存在");
    }

    /** The inspection of a template at a store on a day (a row of "inspectionReports"), made when create is set. */
    private static JSONObject inspectionOf(Call c, JSONObject template, String tenantId, String date, boolean create) {
        for (JSONObject r : c.state.where("inspectionReports", "TemplateId", template.getString("Id"))) {
            if (State.sameValue(r.getString("TenantId"), tenantId) && date.equals(r.getString("Date"))) {
                return r;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject row = StartApi.copy(template, "ScoreType", "PassScore");
        row.put("TemplateId", template.getString("Id"));
        row.put("InspectionName", template.getString("Name"));
        row.put("TenantId", tenantId);
        row.put("UserId", c.user.getString("Id"));
        row.put("Date", date);
        row.put("Duty", c.user.getString("UserName"));
        row.put("Points", new JSONArray());
        return c.state.insert("inspectionReports", row);
    }

    /** The result of an item in an inspection, or null. */
    private static JSONObject resultOf(JSONObject inspection, String itemId) {
        for (Object p : inspection == null ? new JSONArray() : inspection.getJSONArray("Points")) {
            for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                if (itemId.equals(((JSONObject) i).getString("ItemId"))) {
                    return (JSONObject) i;
                }
            }
        }
        return null;
    }

    private static JSONObject inspection(Call c, JSONObject template, JSONObject tenant) {
        return inspection(c, template, tenant, State.today());
    }

    /** A template at a store on a day as QSCInspection: points done of all points, FreedomOrPlan the template's mode (IsFree 2 arranged, else free). */
    private static JSONObject inspection(Call c, JSONObject template, JSONObject tenant, String date) {
        JSONObject done = inspectionOf(c, template, tenant.getString("Id"), date, false);
        int points = template.getJSONArray("Points").size();
        int finished = 0;
        for (Object p : template.getJSONArray("Points")) {
            boolean all = true;
            for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                all &= resultOf(done, ((JSONObject) i).getString("Id")) != null;
            }
            finished += all ? 1 : 0;
        }
        JSONObject inspection = StartApi.copy(template, "Id", "Name", "Type", "Frequency", "ScoreType", "PassScore");
        inspection.put("TenantId", tenant.getString("Id"));
        inspection.put("TenantName", tenant.getString("Name"));
        boolean arranged = template.getIntValue("IsFree") == 2;
        inspection.put("FreedomOrPlan", arranged ? 2 : 1);
        inspection.put("PointsCount", points);
        inspection.put("ItemCount", points);
        inspection.put("ResultPointItem", finished);
        inspection.put("BeginCount", finished);
        // 1: may inspect (an arranged one: planned there); 4: arranges its stores (PlanUserIds); 99: may copy the template.
        JSONArray status = new JSONArray();
        JSONObject planned = schedule(c, template.getString("Id"), tenant.getString("Id"));
        if (!arranged || planned != null && planned.getJSONArray("UserIds").contains(c.user.getString("Id"))) {
            status.add("1");
        }
        if (arranged && people(template, "PlanUserIds").contains(c.user.getString("Id"))) {
            status.add("4");
        }
        if (c.state.role(c.user).getJSONArray("Permissions").contains("ManageTemplate")) {
            status.add("99");
        }
        inspection.put("UserStatus", status);
        return inspection;
    }

    /** Today's inspections as InspectionNode: the company (Catgory 1) with a node per store (2). */
    private Object inspectionList(Call c) {
        JSONArray children = new JSONArray();
        for (JSONObject tenant : stores(c)) {
            JSONArray inspections = new JSONArray();
            for (JSONObject template : templatesOf(c, tenant.getString("Id"))) {
                inspections.add(inspection(c, template, tenant));
            }
            JSONObject node = new JSONObject();
            node.put("Name", tenant.getString("Name"));
            node.put("Catgory", 2);
            node.put("InspectionList", inspections);
            children.add(node);
        }
        JSONObject root = new JSONObject();
        root.put("Name", c.company().getString("Name"));
        root.put("Catgory", 1);
        root.put("Children", children);
        JSONArray roots = new JSONArray();
        roots.add(root);
        return roots;
    }

    /**
     * The inspections of a day ("logDate" yyyy年MM月dd日) as InspectionNode: the company with its stores, each with the
     * inspections that have results that day, IsFail when an item failed.
     */
    private Object logList(Call c) {
        String date = LocalDate.parse(c.required("logDate").replaceAll("[^0-9年月日]", ""), DateTimeFormatter.ofPattern("yyyy年MM月dd日")).toString();
        JSONArray children = new JSONArray();
        for (JSONObject tenant : stores(c)) {
            JSONArray inspections = new JSONArray();
            for (JSONObject template : templatesOf(c, tenant.getString("Id"))) {
                JSONObject done = inspectionOf(c, template, tenant.getString("Id"), date, false);
                if (done != null) {
                    JSONObject inspection = inspection(c, template, tenant, date);
                    inspection.put("IsFail", done.toJSONString().contains("\"IsOk\":0"));
                    inspections.add(inspection);
                }
            }
            if (!inspections.isEmpty()) {
                JSONObject node = new JSONObject();
                node.put("Name", tenant.getString("Name"));
                node.put("Catgory", 2);
                node.put("InspectionList", inspections);
                children.add(node);
            }
        }
        JSONObject root = new JSONObject();
        root.put("Name", c.company().getString("Name"));
        root.put("Catgory", 1);
        root.put("Children", children);
        JSONArray roots = new JSONArray();
        roots.add(root);
        return roots;
    }

    /** One template at the user's first store, as the list shows it. */
    private Object inspectionDetails(Call c) {
        for (JSONObject tenant : stores(c)) {
            for (JSONObject template : templatesOf(c, tenant.getString("Id"))) {
                if (template.getString("Id").equals(c.required("templateId"))) {
                    return inspection(c, template, tenant);
                }
            }
        }
        throw Call.fail("巡检不存在");
    }

    /**
     * The template's points at a store it is done at or planned for, today, as QSCInspectionPoint, each item with its
     * result (Status 1 ok, 2 not, 3 scored) and the count of the day's findings on it.
     */
    private Object pointList(Call c) {
        String tenantId = c.required("targetTenantId");
        JSONObject template = null;
        for (JSONObject t : templatesOf(c, tenantId)) {
            template = t.getString("Id").equals(c.required("InspectionId")) ? t : template;
        }
        if (template == null) {
            throw Call.fail("该门店没有此巡检");
        }
        JSONObject done = inspectionOf(c, template, tenantId, State.today(), false);
        JSONArray points = new JSONArray();
        for (Object p : template.getJSONArray("Points")) {
            JSONObject point = (JSONObject) p;
            JSONArray items = new JSONArray();
            int ok = 0;
            int notOk = 0;
            for (Object i : point.getJSONArray("Items")) {
                JSONObject item = StartApi.copy((JSONObject) i, "Id", "Content", "Score", "KeyPoint");
                JSONObject result = resultOf(done, item.getString("Id"));
                if (result != null) {
                    item.put("Status", result.getIntValue("Status"));
                    item.put("MarkScore", result.get("Score"));
                    item.put("Checkor", result.getString("Checkor"));
                    item.put("CheckTime", result.getString("CheckorTime"));
                    ok += result.getIntValue("IsOk");
                    notOk += 1 - result.getIntValue("IsOk");
                }
                item.put("CommentsNumber", comments(c, item.getString("Id"), tenantId, State.today()).size());
                item.put("HasProcedure", ((JSONObject) i).containsKey("Remark"));
                item.put("DutyUserList", dutyUsers(c, point.getString("Id"), item.getString("Id"), tenantId));
                items.add(item);
            }
            JSONObject detail = new JSONObject();
            detail.put("Id", point.getString("Id"));
            detail.put("DutyUserList", dutyUsers(c, point.getString("Id"), "", tenantId));
            detail.put("PointName", point.getString("Name"));
            detail.put("Items", items);
            JSONObject shown = StartApi.copy(point, "Id", "Name");
            shown.put("ItemsCount", items.size());
            shown.put("ResultItem", ok);
            shown.put("UnResultItem", notOk);
            shown.put("ItemsList", List.of(detail));
            points.add(shown);
        }
        return points;
    }

    /** Results of a point's items (ItemStatusList: ItemId, Status, Score), kept in the store's inspection of today. */
    private Object createItemResult(Call c) {
        c.once();
        String pointId = c.required("PointId");
        JSONObject template = templateOfPoint(c, pointId);
        JSONObject inspection = inspectionOf(c, template, c.required("targetTenantId"), State.today(), true);
        JSONObject shown = null;
        for (Object p : inspection.getJSONArray("Points")) {
            shown = pointId.equals(((JSONObject) p).getString("PointId")) ? (JSONObject) p : shown;
        }
        if (shown == null) {
            shown = new JSONObject();
            shown.put("PointId", pointId);
            shown.put("PiontName", find(c, "Points", pointId).getString("Name"));
            shown.put("Items", new JSONArray());
            inspection.getJSONArray("Points").add(shown);
        }
        String id = "";
        for (Object r : JSON.parseArray(c.required("ItemStatusList"))) {
            JSONObject sent = (JSONObject) r;
            id = sent.getString("ItemId");
            JSONObject item = find(c, "Items", id);
            if (sent.getIntValue("Status") == 0) {
                // a finding written on the item (Content, Imgs, Sounds as JSON): a comment, the result stays
                JSONObject comment = StartApi.copy(sent, "ItemId", "Content");
                comment.put("TenantId", inspection.getString("TenantId"));
                comment.put("UserId", c.user.getString("Id"));
                comment.put("Name", c.user.getString("UserName"));
                comment.put("UserHead", c.user.getString("HeadIco"));
                comment.put("CreateTime", State.now());
                comment.put("Imgs", pictures("inspection", sent.getString("Imgs")));
                comment.put("Sounds", sounds("inspection", sent.getString("Sounds")));
                id = c.state.insert("inspectionComments", comment).getString("Id");
                if ("1".equals(sent.getString("IsSendToBBs"))) {
                    post(c, sent.getIntValue("BBSType"), comment.getString("Content"), comment.getJSONArray("Imgs"));
                }
                continue;
            }
            JSONObject result = resultOf(inspection, id);
            if (result == null) {
                result = new JSONObject();
                result.put("ItemId", id);
                result.put("CreateTime", c.param("CreateTime").isEmpty() ? State.now() : c.param("CreateTime"));
                shown.getJSONArray("Items").add(result);
            }
            int status = sent.getIntValue("Status");
            result.put("ItemName", item.getString("Content"));
            result.put("KeyPoint", item.getIntValue("KeyPoint"));
            result.put("Status", status);
            result.put("IsOk", status == 2 ? 0 : 1);
            // Not ok scores nothing; a mark (3) scores what was given; ok scores the item's full score.
            result.put("Score", status == 2 ? 0 : status == 3 ? sent.getFloatValue("Score") : item.getIntValue("Score"));
            result.put("Checkor", c.user.getString("UserName"));
            result.put("CheckorId", c.user.getString("Id"));
            result.put("CheckorTime", State.now());
            JSONArray duty = dutyUsers(c, pointId, id, inspection.getString("TenantId"));
            if (!duty.isEmpty()) {
                result.put("ItemDutyUser", duty.getJSONObject(0).getString("DutyName"));
                result.put("ItemDutyUserId", duty.getJSONObject(0).getString("DutyId"));
            }
            for (String key : List.of("Content", "Imgs", "Sounds")) {
                if (sent.containsKey(key)) {
                    result.put(key, sent.get(key));
                }
            }
        }
        JSONObject tenant = c.state.tenant(inspection.getString("TenantId"));
        JSONObject progress = inspection(c, template, tenant);
        if (!inspection.getBooleanValue("Finished") && progress.getIntValue("ResultPointItem") == progress.getIntValue("PointsCount")) {
            // every point done: the template's copy people and its creator get the report's card
            inspection.put("Finished", true);
            List<Object> to = people(template, "CopyUserIds");
            to.add(template.getString("CreatorId"));
            card(c, template, to, "1503", "巡检完成", tenant.getString("Name") + "的" + template.getString("Name") + "已完成", "id", template.getString("Id"),
                    "day", State.today(), "storeId", tenant.getString("Id"), "tenantName", tenant.getString("Name"), "reportType", template.getString("Type"));
        }
        return id;
    }

    private Object config(Call c) {
        JSONArray permissions = c.state.role(c.user).getJSONArray("Permissions");
        JSONObject setting = new JSONObject();
        setting.put("ShowInspectionSetting", permissions.contains("ManageTemplate") ? 1 : 0);
        setting.put("ShowProblemFocus", permissions.contains("ViewAllStores") || permissions.contains("ViewOwnStores") ? 1 : 0);
        return setting;
    }

    /**
     * The inspection of one template at one store on one day, as QSCInspectionSingleReport (targetUserId is the
     * viewer, or whoever shared the report: the app sends its own user when it has no other).
     */
    private Object report(Call c) {
        JSONObject row = null;
        for (JSONObject r : c.state.where("inspectionReports", "TemplateId", c.required("TemplateId"))) {
            if (State.sameValue(r.getString("TenantId"), c.param("targetTenantId")) && c.param("DateNow").equals(r.getString("Date"))) {
                row = r;
            }
        }
        if (row == null) {
            throw Call.fail("暂无巡检数据");
        }
        // allOrImportant 2: key items only; unqualified 1: failed items only.
        boolean keyOnly = c.intParam("allOrImportant", 1) == 2;
        boolean failedOnly = c.intParam("unqualified", 2) == 1;
        int count = 0;
        int failed = 0;
        JSONArray points = new JSONArray();
        for (Object p : row.getJSONArray("Points")) {
            JSONObject point = StartApi.copy((JSONObject) p, "PointId", "PiontName");
            point.put("Id", point.getString("PointId"));
            point.put("TenantId", row.getString("TenantId"));
            JSONArray items = new JSONArray();
            for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                JSONObject item = (JSONObject) i;
                count++;
                failed += item.getIntValue("IsOk") == 0 ? 1 : 0;
                if ((!keyOnly || item.getIntValue("KeyPoint") == 1) && (!failedOnly || item.getIntValue("IsOk") == 0)) {
                    JSONObject shown = (JSONObject) item.clone();
                    shown.put("Comments", comments(c, String.valueOf(item.get("ItemId")), row.getString("TenantId"), row.getString("Date")));
                    items.add(shown);
                }
            }
            point.put("Items", items);
            point.put("ItemCount", items.size());
            if (!items.isEmpty()) {
                points.add(point);
            }
        }
        JSONObject report = StartApi.copy(row, "InspectionName", "Duty", "ScoreType", "Summary");
        report.put("TenantName", c.state.nameOf("tenants", row.getString("TenantId")));
        report.put("Content", "共检查" + count + "项，合格" + (count - failed) + "项，不合格" + failed + "项");
        report.put("Points", points);
        report.put("Summary", summaries(c, row.getString("TemplateId"), row.getString("TenantId"), row.getString("Date")));
        return report;
    }

    /** The user's stores by brand (brandOrArea 1) or area (2), as BrandOrAreaInfo, each with its inspectors of inspectionId. */
    private Object brandOrArea(Call c) {
        boolean brand = c.intParam("brandOrArea", 1) == 1;
        java.util.Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
        for (JSONObject tenant : stores(c)) {
            String key = tenant.getString(brand ? "BrandId" : "AreaId");
            JSONObject group = groups.computeIfAbsent(key, k -> {
                JSONObject g = new JSONObject();
                g.put("Id", k);
                g.put("Name", c.state.nameOf(brand ? "brands" : "areas", k));
                g.put("Detail", new JSONArray());
                return g;
            });
            JSONObject store = new JSONObject();
            store.put("TenantId", tenant.getString("Id"));
            store.put("TenantName", tenant.getString("Name"));
            store.put("Belong", c.state.nameOf(brand ? "areas" : "brands", tenant.getString(brand ? "AreaId" : "BrandId")));
            JSONObject planned = schedule(c, c.param("inspectionId"), tenant.getString("Id"));
            store.put("InspectionUser", planned == null ? new JSONArray() : users(c, planned.getJSONArray("UserIds")));
            group.getJSONArray("Detail").add(store);
        }
        return new JSONArray(new ArrayList<>(groups.values()));
    }

    /** The plan of a template at a store (a row of "inspectionSchedules": TemplateId, TenantId, UserIds, DutyUserId), or null. */
    private static JSONObject schedule(Call c, String templateId, String tenantId) {
        for (JSONObject s : c.state.where("inspectionSchedules", "TemplateId", templateId)) {
            if (State.sameValue(s.getString("TenantId"), tenantId)) {
                return s;
            }
        }
        return null;
    }

    private static JSONArray users(Call c, List<Object> ids) {
        JSONArray users = new JSONArray();
        for (Object id : ids) {
            JSONObject user = c.state.find("users", "Id", String.valueOf(id));
            if (user != null) {
                users.add(new JSONObject(java.util.Map.of("Id", id, "Name", user.getString("UserName"), "UserHead", user.getString("HeadIco"))));
            }
        }
        return users;
    }

    /** Plans the template at the chosen stores (tenantIds) with the chosen inspectors (userIds), added to a store's plan. */
    private Object selectTenant(Call c) {
        c.once();
        String templateId = c.required("inspectionId");
        for (Object tenantId : JSON.parseArray(c.required("tenantIds"))) {
            JSONObject planned = schedule(c, templateId, String.valueOf(tenantId));
            if (planned == null) {
                planned = new JSONObject();
                planned.put("TemplateId", templateId);
                planned.put("TenantId", tenantId);
                planned.put("UserIds", new JSONArray());
                c.state.insert("inspectionSchedules", planned);
            }
            for (Object userId : JSON.parseArray(c.required("userIds"))) {
                if (!planned.getJSONArray("UserIds").contains(userId)) {
                    planned.getJSONArray("UserIds").add(userId);
                }
            }
        }
        JSONObject t = c.state.find("inspectionTemplates", "Id", templateId);
        card(c, t, new ArrayList<>(JSON.parseArray(c.required("userIds"))), "1501", "创建巡检", c.user.getString("UserName") + "安排了巡检：" + t.getString("Name"), "id", templateId);
        return "添加成功";
    }

    /** A planned store as QSCInspectionStore: Status 0 not begun, 1 begun, 2 every point done today. */
    private static JSONObject scheduleStore(Call c, JSONObject planned) {
        if (planned == null) {
            throw Call.fail("该门店没有巡店计划");
        }
        JSONObject template = c.state.find("inspectionTemplates", "Id", planned.getString("TemplateId"));
        JSONObject tenant = c.state.find("tenants", "Id", planned.getString("TenantId"));
        JSONObject progress = inspection(c, template, tenant);
        JSONObject store = StartApi.copy(planned, "Id", "TemplateId", "TenantId");
        store.put("TenantName", tenant.getString("Name"));
        int done = progress.getIntValue("ResultPointItem");
        store.put("Status", done == 0 ? 0 : done < progress.getIntValue("PointsCount") ? 1 : 2);
        store.put("CompleteNumber", done);
        store.put("CompleteTotal", progress.getIntValue("PointsCount"));
        store.put("TenantInspectionUsers", users(c, planned.getJSONArray("UserIds")));
        JSONArray duty = users(c, planned.containsKey("DutyUserId") ? List.of(planned.get("DutyUserId")) : List.of());
        store.put("DutyUsers", duty.isEmpty() ? null : duty.get(0));
        return store;
    }

    /** The template's plan as QSCInspectionByMulti: the planned stores the user sees. */
    private Object scheduleList(Call c) {
        String templateId = c.required("TemplateId");
        JSONArray tenants = new JSONArray();
        for (JSONObject tenant : stores(c)) {
            JSONObject planned = schedule(c, templateId, tenant.getString("Id"));
            if (planned != null) {
                tenants.add(scheduleStore(c, planned));
            }
        }
        JSONObject plan = new JSONObject();
        plan.put("IsFree", c.state.find("inspectionTemplates", "Id", templateId).getIntValue("IsFree") == 2 ? 2 : 1);
        plan.put("TemplateId", templateId);
        plan.put("Tenants", tenants);
        return plan;
    }

    /** Makes persionIds' first the store's duty person (type 0), or of every store of the plan (type 1). */
    private Object updateSchedulePerson(Call c) {
        c.once();
        String templateId = c.required("InspectionId");
        Object userId = JSON.parseArray(c.required("persionIds")).get(0);
        for (JSONObject planned : c.state.where("inspectionSchedules", "TemplateId", templateId)) {
            if (c.intParam("type", 0) == 1 || State.sameValue(planned.getString("TenantId"), c.required("targetTenantId"))) {
                planned.put("DutyUserId", userId);
            }
        }
        return "设置成功";
    }

    /** An inspection's TenantScore (the items' scores), KeyCount (failed key items) and IsOk: the score is PassScore percent of the full score or more. */
    private static JSONObject score(Call c, JSONObject row) {
        double got = 0;
        double full = 0;
        int keyFailed = 0;
        for (Object p : row.getJSONArray("Points")) {
            for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                JSONObject item = (JSONObject) i;
                got += item.getDoubleValue("Score");
                full += find(c, "Items", item.getString("ItemId")).getDoubleValue("Score");
                keyFailed += item.getIntValue("KeyPoint") == 1 && item.getIntValue("IsOk") == 0 ? 1 : 0;
            }
        }
        JSONObject score = new JSONObject();
        score.put("TenantScore", new java.math.BigDecimal(got).stripTrailingZeros().toPlainString());
        score.put("KeyCount", keyFailed);
        score.put("IsOk", full > 0 && got * 100 >= full * row.getDoubleValue("PassScore"));
        return score;
    }

    /** The template's inspections of the user's stores (or targetTenantId's) in a month (DateNow yyyy-MM) as InspectionCalendar: a day is ok when every store passed. */
    private Object calendar(Call c) {
        java.util.Map<String, Boolean> days = new java.util.TreeMap<>();
        for (JSONObject tenant : stores(c)) {
            if (c.param("targetTenantId").isEmpty() || State.sameValue(tenant.getString("Id"), c.param("targetTenantId"))) {
                for (JSONObject r : c.state.where("inspectionReports", "TemplateId", c.required("TemplateId"))) {
                    if (State.sameValue(r.getString("TenantId"), tenant.getString("Id")) && r.getString("Date").startsWith(c.required("DateNow"))) {
                        days.merge(r.getString("Date"), score(c, r).getBooleanValue("IsOk"), Boolean::logicalAnd);
                    }
                }
            }
        }
        JSONArray list = new JSONArray();
        days.forEach((day, ok) -> list.add(new JSONObject(java.util.Map.of("Date", day + " 00:00:00", "IsOk", ok))));
        JSONObject calendar = new JSONObject();
        calendar.put("TemplateId", c.required("TemplateId"));
        calendar.put("Type", 1);
        calendar.put("CalendarList", list);
        return calendar;
    }

    /** The template's inspections of a day (DateNow) at the user's stores, or at tenantIds, as QscInspectionStoreReport. */
    private Object storeReport(Call c) {
        JSONObject template = c.state.find("inspectionTemplates", "Id", c.required("TemplateId"));
        List<Object> only = c.param("tenantIds").isEmpty() ? null : JSON.parseArray(c.param("tenantIds"));
        JSONArray rows = new JSONArray();
        int passed = 0;
        for (JSONObject tenant : stores(c)) {
            JSONObject done = inspectionOf(c, template, tenant.getString("Id"), c.required("DateNow"), false);
            if (done != null && (only == null || only.contains(tenant.getString("Id")))) {
                JSONObject row = score(c, done);
                row.put("Id", tenant.getString("Id"));
                row.put("TenantId", tenant.getString("Id"));
                row.put("TenantName", tenant.getString("Name"));
                JSONObject planned = schedule(c, template.getString("Id"), tenant.getString("Id"));
                row.put("Duty", planned == null || !planned.containsKey("DutyUserId") ? null : c.state.find("users", "Id", planned.getString("DutyUserId")).getString("UserName"));
                java.util.Set<Object> checkors = new java.util.LinkedHashSet<>();
                for (Object p : done.getJSONArray("Points")) {
                    for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                        checkors.add(((JSONObject) i).getString("CheckorId"));
                    }
                }
                row.put("Checkor", users(c, new ArrayList<>(checkors)));
                passed += row.getBooleanValue("IsOk") ? 1 : 0;
                rows.add(row);
            }
        }
        JSONObject report = new JSONObject();
        report.put("InspectionName", template.getString("Name"));
        report.put("Content", "共巡店" + rows.size() + "家，达标" + passed + "家，不达标" + (rows.size() - passed) + "家");
        report.put("Rows", rows);
        return report;
    }

    /** The inspections of BeginTime..EndTime at the user's stores (or at Ranges' stores when it names some), oldest first. */
    private static List<JSONObject> inRange(Call c) {
        return inRange(c, c.required("BeginTime"), c.required("EndTime"));
    }

    private static List<JSONObject> inRange(Call c, String begin, String end) {
        List<Object> ranges = c.param("Ranges").isEmpty() ? List.of() : JSON.parseArray(c.param("Ranges"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject tenant : stores(c)) {
            if (ranges.isEmpty() || ranges.contains(tenant.getString("Id"))) {
                for (JSONObject r : c.state.where("inspectionReports", "TenantId", tenant.getString("Id"))) {
                    if (r.getString("Date").compareTo(begin) >= 0 && r.getString("Date").compareTo(end) <= 0) {
                        rows.add(r);
                    }
                }
            }
        }
        rows.sort(java.util.Comparator.comparing(r -> r.getString("Date")));
        return rows;
    }

    /** The failed items of the inspections in range, each with its template and the score it lost. */
    private static List<JSONObject> failures(Call c) {
        List<JSONObject> failed = new ArrayList<>();
        for (JSONObject r : inRange(c)) {
            for (Object p : r.getJSONArray("Points")) {
                for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                    JSONObject item = (JSONObject) i;
                    if (item.getIntValue("IsOk") == 0) {
                        JSONObject f = (JSONObject) item.clone();
                        f.put("TemplateId", r.getString("TemplateId"));
                        f.put("TenantId", r.getString("TenantId"));
                        f.put("Date", r.getString("Date"));
                        f.put("LoseScore", find(c, "Items", item.getString("ItemId")).getDoubleValue("Score") - item.getDoubleValue("Score"));
                        failed.add(f);
                    }
                }
            }
        }
        return failed;
    }

    /** The key whose rows are most, or "" when there are none. */
    private static String most(List<JSONObject> rows, String key) {
        java.util.Map<String, Long> counts = new java.util.HashMap<>();
        rows.forEach(r -> counts.merge(String.valueOf(r.get(key)), 1L, Long::sum));
        return counts.entrySet().stream().max(java.util.Map.Entry.comparingByValue()).map(java.util.Map.Entry::getKey).orElse("");
    }

    /**
     * InspectionProbleFocusBean: the store with most failed items, the person on duty for most, their count, and how
     * many of them are still to rectify (no later inspection of the store in range passed the item).
     */
    private Object focusIndex(Call c) {
        List<JSONObject> failed = failures(c);
        List<JSONObject> rows = inRange(c);
        JSONObject index = new JSONObject();
        index.put("Tenant", c.state.nameOf("tenants", most(failed, "TenantId")));
        JSONObject duty = c.state.find("users", "Id", most(failed, "ItemDutyUserId"));
        index.put("UserFocus", duty == null ? "" : duty.getString("UserName"));
        index.put("UnOkFocus", failed.size());
        index.put("ChangeFocus", failed.stream().filter(f -> rows.stream().noneMatch(later -> later.getString("Date").compareTo(f.getString("Date")) > 0
                && State.sameValue(later.getString("TenantId"), f.getString("TenantId"))
                && resultOf(later, f.getString("ItemId")) != null && resultOf(later, f.getString("ItemId")).getIntValue("IsOk") == 1)).count());
        return index;
    }

    /** The failed items in range by template, as QSCProFcoItem: each item's failures and lost score, with its share of the template's. */
    private Object unOkFocus(Call c) {
        java.util.Map<String, List<JSONObject>> byTemplate = new java.util.LinkedHashMap<>();
        failures(c).forEach(f -> byTemplate.computeIfAbsent(f.getString("TemplateId"), k -> new ArrayList<>()).add(f));
        JSONArray groups = new JSONArray();
        byTemplate.forEach((templateId, failed) -> {
            double lost = failed.stream().mapToDouble(f -> f.getDoubleValue("LoseScore")).sum();
            java.util.Map<String, JSONObject> items = new java.util.LinkedHashMap<>();
            for (JSONObject f : failed) {
                JSONObject item = items.computeIfAbsent(f.getString("ItemId"), k -> StartApi.copy(f, "ItemName", "KeyPoint"));
                item.put("Id", f.getString("ItemId"));
                item.put("Count", item.getIntValue("Count") + 1);
                item.put("LoseScore", item.getDoubleValue("LoseScore") + f.getDoubleValue("LoseScore"));
            }
            for (JSONObject item : items.values()) {
                item.put("ProblemRate", Math.round(item.getIntValue("Count") * 100.0 / failed.size()) + "");
                item.put("LoseScoreRate", lost == 0 ? "0" : Math.round(item.getDoubleValue("LoseScore") * 100 / lost) + "");
            }
            JSONObject template = c.state.find("inspectionTemplates", "Id", templateId);
            JSONObject group = new JSONObject();
            group.put("TemplateId", templateId);
            group.put("Name", template == null ? "" : template.getString("Name"));
            group.put("ProblemTotal", failed.size() + "");
            group.put("ProblemLoseScoreTotal", new java.math.BigDecimal(lost).stripTrailingZeros().toPlainString());
            group.put("ItemList", new JSONArray(new ArrayList<>(items.values())));
            groups.add(group);
        });
        return groups;
    }

    /**
     * Rectification in beginTime..endTime as RectifyAnalysis: each failed item of an inspection is to be rectified, and is
     * rectified once a later inspection of the store in range passed the item; counted in all and by the store's brand.
     */
    private Object rectifyAnalysis(Call c) {
        List<JSONObject> rows = inRange(c, c.required("beginTime"), c.required("endTime"));
        java.util.Map<String, JSONObject> brands = new java.util.LinkedHashMap<>();
        int total = 0;
        int done = 0;
        for (JSONObject r : rows) {
            for (Object p : r.getJSONArray("Points")) {
                for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                    if (((JSONObject) i).getIntValue("IsOk") == 0) {
                        String itemId = ((JSONObject) i).getString("ItemId");
                        boolean rectified = rows.stream().anyMatch(later -> later.getString("Date").compareTo(r.getString("Date")) > 0
                                && State.sameValue(later.getString("TenantId"), r.getString("TenantId"))
                                && resultOf(later, itemId) != null && resultOf(later, itemId).getIntValue("IsOk") == 1);
                        String brandId = c.state.find("tenants", "Id", r.getString("TenantId")).getString("BrandId");
                        JSONObject brand = brands.computeIfAbsent(brandId, k -> new JSONObject(new java.util.HashMap<>(java.util.Map.of("Name", c.state.nameOf("brands", k), "TotalCount", 0, "DoneCount", 0))));
                        brand.put("TotalCount", brand.getIntValue("TotalCount") + 1);
                        brand.put("DoneCount", brand.getIntValue("DoneCount") + (rectified ? 1 : 0));
                        total++;
                        done += rectified ? 1 : 0;
                    }
                }
            }
        }
        JSONObject analysis = new JSONObject();
        analysis.put("TotalCount", total);
        analysis.put("DoneCount", done);
        analysis.put("Items", new JSONArray(new ArrayList<>(brands.values())));
        return analysis;
    }

    private static final String NO_PARENT = "00000000-0000-0000-0000-000000000000";

    /** A post as InspectionPosts, with its replies (rows of "inspectionReplies") nested under the ones they answer. */
    private static JSONObject postOf(Call c, JSONObject post) {
        if (post == null) {
            throw Call.fail("公示不存在");
        }
        JSONObject shown = addressed(c, post);
        shown.put("ReplysList", replies(c, post.getString("Id"), NO_PARENT));
        shown.put("ReplyCount", c.state.where("inspectionReplies", "PublishId", post.getString("Id")).size());
        return shown;
    }

    private static JSONArray replies(Call c, String postId, String parentId) {
        JSONArray list = new JSONArray();
        for (JSONObject reply : c.state.where("inspectionReplies", "PublishId", postId)) {
            if (parentId.equals(reply.getString("ParentId"))) {
                JSONObject shown = (JSONObject) reply.clone();
                shown.remove("Praisers");
                shown.put("PraisesCount", reply.getJSONArray("Praisers").size());
                shown.put("IsPraises", reply.getJSONArray("Praisers").contains(c.user.getString("Id")) ? 1 : 0);
                shown.put("ReplysItem", replies(c, postId, reply.getString("Id")));
                list.add(shown);
            }
        }
        return list;
    }

    /** A reply to a post, or to one of its replies (ParentId); the post's ReplyCount and LastTime follow. */
    private Object createReply(Call c) {
        c.once();
        JSONObject post = c.state.find("inspectionPosts", "Id", c.required("PublishId"));
        if (post == null) {
            throw Call.fail("公示不存在");
        }
        JSONObject reply = new JSONObject();
        reply.put("PublishId", post.getString("Id"));
        reply.put("ParentId", c.param("ParentId").isEmpty() ? NO_PARENT : c.param("ParentId"));
        reply.put("Content", c.required("content"));
        reply.put("UserId", c.user.getString("Id"));
        reply.put("UserName", c.user.getString("UserName"));
        reply.put("ReplysUserUrl", c.user.getString("HeadIco"));
        reply.put("ReplysPositionname", c.state.nameOf("positions", c.user.getString("PositionId")));
        reply.put("ReplysTenantName", c.state.nameOf("tenants", c.user.getString("TenantId")));
        reply.put("CreateTime", State.now());
        reply.put("Praisers", new JSONArray());
        String id = c.state.insert("inspectionReplies", reply).getString("Id");
        post.put("ReplyCount", c.state.where("inspectionReplies", "PublishId", post.getString("Id")).size());
        post.put("LastTime", State.now());
        return id;
    }

    /** The caller praises a reply, once. */
    private Object praise(Call c) {
        JSONObject reply = c.state.find("inspectionReplies", "Id", c.required("systemReplyId"));
        if (reply == null) {
            throw Call.fail("评论不存在");
        }
        if (reply.getJSONArray("Praisers").contains(c.user.getString("Id"))) {
            throw Call.fail("您已经点过赞了!");
        }
        reply.getJSONArray("Praisers").add(c.user.getString("Id"));
        return State.now();
    }

    /** Deletes a reply of the caller's with the replies under it. */
    private Object deleteReply(Call c) {
        JSONObject reply = c.state.find("inspectionReplies", "Id", c.required("ReplyId"));
        if (reply == null || !State.sameValue(reply.get("UserId"), c.user.getString("Id"))) {
            throw Call.fail("只能删除自己的评论");
        }
        List<JSONObject> gone = new ArrayList<>(List.of(reply));
        for (int i = 0; i < gone.size(); i++) {
            gone.addAll(c.state.where("inspectionReplies", "ParentId", gone.get(i).getString("Id")));
        }
        c.state.table("inspectionReplies").removeAll(gone);
        JSONObject post = c.state.find("inspectionPosts", "Id", reply.getString("PublishId"));
        if (post != null) {
            post.put("ReplyCount", c.state.where("inspectionReplies", "PublishId", post.getString("Id")).size());
        }
        return "删除成功";
    }

    /** The recommended templates as QSCInspectionTemplate: single-store ones (Type 2) and chain-store ones; statu 2 once the company adopted one. */
    private Object systemTemplates(Call c) {
        JSONArray single = new JSONArray();
        JSONArray chain = new JSONArray();
        for (JSONObject t : c.state.table("inspectionSystemTemplates")) {
            JSONObject item = StartApi.copy(t, "Id", "Name", "Mark", "IcoUrl", "UseCount");
            item.put("statu", t.getJSONArray("AdoptedBy").contains(c.company().getString("Id")) ? 2 : 1);
            (t.getIntValue("Type") == 2 ? single : chain).add(item);
        }
        JSONObject template = new JSONObject();
        template.put("InspectionItem", single);
        template.put("InspectionShop", chain);
        return template;
    }

    /** A recommended template's points as QSCInspectionCheckPoint. */
    private Object systemPoints(Call c) {
        JSONObject t = c.state.find("inspectionSystemTemplates", "Id", c.required("TemplateId"));
        if (t == null) {
            throw Call.fail("模板不存在");
        }
        JSONArray points = new JSONArray();
        for (Object p : t.getJSONArray("Points")) {
            JSONObject point = StartApi.copy((JSONObject) p, "Id", "Name");
            JSONArray items = new JSONArray();
            int total = 0;
            for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                JSONObject item = StartApi.copy((JSONObject) i, "Id", "Score", "KeyPoint");
                item.put("Name", ((JSONObject) i).getString("Content"));
                total += item.getIntValue("Score");
                items.add(item);
            }
            point.put("Items", items);
            point.put("TotalScore", total);
            points.add(point);
        }
        return points;
    }

    /**
     * A template made by the caller from points ([{name, items: [{name, keyPoint, score}]}]), at the stores of its
     * inspectors, or a store template (Type 2) without them at the caller's store; with sysTemplateId, the recommended
     * template it adopts counts one more use.
     */
    private Object createTemplate(Call c) {
        c.once();
        JSONObject t = new JSONObject();
        t.put("Name", c.required("name"));
        t.put("Type", c.intParam("type", 2));
        t.put("ScoreType", c.intParam("ScoreType", 1));
        t.put("Frequency", c.intParam("frequency", 1));
        t.put("PassScore", Integer.parseInt(c.required("passScore")));
        t.put("CreateTime", State.now());
        t.put("CreatorId", c.user.getString("Id"));
        t.put("CreatorName", c.user.getString("UserName"));
        JSONObject own = c.state.find("tenants", "Id", c.user.getString("TenantId"));
        t.put("TenantIds", t.getIntValue("Type") == 2 && own != null && own.getIntValue("OrgCatgory") == 2 ? new JSONArray(new ArrayList<>(List.of(own.getString("Id")))) : new JSONArray());
        setPeople(c, t);
        JSONArray points = new JSONArray();
        for (Object p : JSON.parseArray(c.required("points"))) {
            JSONObject point = new JSONObject();
            point.put("Id", State.newId());
            point.put("Name", ((JSONObject) p).getString("name"));
            JSONArray items = new JSONArray();
            for (Object i : ((JSONObject) p).getJSONArray("items")) {
                JSONObject sent = (JSONObject) i;
                items.add(new JSONObject(java.util.Map.of("Id", State.newId(), "Content", sent.getString("name"), "Score", sent.getIntValue("score"), "KeyPoint", sent.getIntValue("keyPoint"))));
            }
            point.put("Items", items);
            points.add(point);
        }
        t.put("Points", points);
        JSONObject adopted = c.param("sysTemplateId").isEmpty() ? null : c.state.find("inspectionSystemTemplates", "Id", c.param("sysTemplateId"));
        if (adopted != null) {
            adopted.put("UseCount", adopted.getIntValue("UseCount") + 1);
            if (!adopted.getJSONArray("AdoptedBy").contains(c.company().getString("Id"))) {
                adopted.getJSONArray("AdoptedBy").add(c.company().getString("Id"));
            }
        }
        c.state.insert("inspectionTemplates", t);
        card(c, t, people(t, "InspectionUserIds", "CopyUserIds"), "1501", "创建巡检", c.user.getString("UserName") + "创建了巡检：" + t.getString("Name"), "id", t.getString("Id"));
        return "创建成功";
    }

    /** The template's inspectors, copy people and excellent score as sent; it is done at its inspectors' stores, when it has any. */
    private static void setPeople(Call c, JSONObject t) {
        t.put("ExcellentScore", Integer.parseInt(c.param("excellentScore").isEmpty() ? "0" : c.param("excellentScore")));
        t.put("InspectionUserIds", c.param("inspectionUserIds").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("inspectionUserIds")));
        t.put("CopyUserIds", c.param("copyUserIds").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("copyUserIds")));
        JSONArray tenants = new JSONArray();
        for (Object userId : t.getJSONArray("InspectionUserIds")) {
            JSONObject tenant = c.state.find("tenants", "Id", c.state.find("users", "Id", String.valueOf(userId)).getString("TenantId"));
            if (tenant != null && tenant.getIntValue("OrgCatgory") == 2 && !tenants.contains(tenant.getString("Id"))) {
                tenants.add(tenant.getString("Id"));
            }
        }
        if (!tenants.isEmpty()) {
            t.put("TenantIds", tenants);
        }
    }

    private static JSONArray userHeads(Call c, JSONArray userIds) {
        JSONArray heads = new JSONArray();
        for (Object id : userIds == null ? new JSONArray() : userIds) {
            JSONObject user = c.state.find("users", "Id", String.valueOf(id));
            if (user != null) {
                heads.add(new JSONObject(java.util.Map.of("UserId", user.getString("Id"), "UserName", user.getString("UserName"), "HeadAddr", String.valueOf(user.get("HeadIco")))));
            }
        }
        return heads;
    }

    /** A template as QSCTemplateManageDetail: its settings, people, and points with their items and scores. */
    private Object templateDetail(Call c) {
        JSONObject t = c.state.find("inspectionTemplates", "Id", c.required("TemplateId"));
        if (t == null) {
            throw Call.fail("模板不存在");
        }
        JSONObject detail = StartApi.copy(t, "Type", "Frequency", "ScoreType", "ExcellentScore");
        detail.put("TemplateId", t.getString("Id"));
        detail.put("TemplateName", t.getString("Name"));
        detail.put("QualifiedScore", t.getIntValue("PassScore"));
        detail.put("IssuedType", 0);
        detail.put("InspectionUser", userHeads(c, t.getJSONArray("InspectionUserIds")));
        detail.put("CcUser", userHeads(c, t.getJSONArray("CopyUserIds")));
        JSONArray points = new JSONArray();
        int full = 0;
        for (Object p : t.getJSONArray("Points")) {
            JSONObject point = StartApi.copy((JSONObject) p, "Id", "Name");
            JSONArray items = new JSONArray();
            int total = 0;
            for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                JSONObject item = StartApi.copy((JSONObject) i, "Id", "Score", "KeyPoint", "IsUploadImage");
                item.put("Name", ((JSONObject) i).getString("Content"));
                total += item.getIntValue("Score");
                items.add(item);
            }
            point.put("Items", items);
            point.put("TotalScore", total);
            full += total;
            points.add(point);
        }
        detail.put("PointsList", points);
        detail.put("FullScore", full);
        return detail;
    }

    /** A point of a template made (no id) or changed, with its items as sent ([{Id, Name, Score, KeyPoint, IsUploadImage}]); answers its Id. */
    private Object savePoint(Call c) {
        JSONObject point = c.param("id").isEmpty() ? null : find(c, "Points", c.param("id"));
        if (point == null) {
            JSONObject t = c.state.find("inspectionTemplates", "Id", c.required("templateId"));
            if (t == null) {
                throw Call.fail("模板不存在");
            }
            point = new JSONObject();
            point.put("Id", State.newId());
            t.getJSONArray("Points").add(point);
        }
        point.put("Name", c.required("name"));
        JSONArray items = new JSONArray();
        for (Object i : JSON.parseArray(c.required("items"))) {
            JSONObject sent = (JSONObject) i;
            JSONObject item = StartApi.copy(sent, "Score", "KeyPoint", "IsUploadImage");
            item.put("Id", sent.getString("Id") == null || sent.getString("Id").isEmpty() ? State.newId() : sent.getString("Id"));
            item.put("Content", sent.getString("Name"));
            items.add(item);
        }
        point.put("Items", items);
        return new JSONObject(java.util.Map.of("Id", point.getString("Id")));
    }

    /** A template's name, scores and people changed, its points put in the order sent (pointIds); by its maker. */
    private Object updateTemplate(Call c) {
        JSONObject t = c.state.find("inspectionTemplates", "Id", c.required("id"));
        if (t == null || !State.sameValue(t.get("CreatorId"), c.user.getString("Id"))) {
            throw Call.fail("只能修改自己创建的模板");
        }
        t.put("Name", c.required("name"));
        t.put("PassScore", Integer.parseInt(c.required("passScore")));
        setPeople(c, t);
        JSONArray points = new JSONArray();
        for (Object id : JSON.parseArray(c.required("pointIds"))) {
            for (Object p : t.getJSONArray("Points")) {
                if (State.sameValue(((JSONObject) p).get("Id"), id)) {
                    points.add(p);
                }
            }
        }
        t.put("Points", points);
        card(c, t, people(t, "InspectionUserIds", "CopyUserIds"), "1502", "修改巡检模板", c.user.getString("UserName") + "修改了巡检模板：" + t.getString("Name"), "id", t.getString("Id"));
        return "保存成功";
    }

    /** The share of the full score the inspections lost, in percent with one decimal (0 without any). */
    private static float loseRate(Call c, List<JSONObject> rows) {
        double got = 0;
        double full = 0;
        for (JSONObject row : rows) {
            got += Double.parseDouble(score(c, row).getString("TenantScore"));
            for (Object p : row.getJSONArray("Points")) {
                for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                    full += find(c, "Items", ((JSONObject) i).getString("ItemId")).getDoubleValue("Score");
                }
            }
        }
        return full == 0 ? 0 : Math.round((full - got) * 1000 / full) / 10f;
    }

    /**
     * The inspections of BeginTime..EndTime as InspectionStoreFocusNode: the company (Catgory 1: chain-store templates'
     * lose rate as TotalLoseRate, the stores' own as LoseRate) over its stores (2), each with its lose rate, its count and
     * its templates'; only the templates of inspectIds and the stores of brandIds when they name some.
     */
    private Object storeFocus(Call c) {
        List<Object> templateIds = c.param("inspectIds").isEmpty() ? List.of() : JSON.parseArray(c.param("inspectIds"));
        List<Object> brandIds = c.param("brandIds").isEmpty() ? List.of() : JSON.parseArray(c.param("brandIds"));
        List<JSONObject> all = new ArrayList<>();
        JSONArray stores = new JSONArray();
        for (JSONObject tenant : stores(c)) {
            if (!brandIds.isEmpty() && !brandIds.contains(tenant.getString("BrandId"))) {
                continue;
            }
            java.util.Map<String, List<JSONObject>> byTemplate = new java.util.LinkedHashMap<>();
            for (JSONObject r : inRange(c)) {
                if (State.sameValue(r.getString("TenantId"), tenant.getString("Id")) && (templateIds.isEmpty() || templateIds.contains(r.getString("TemplateId")))) {
                    byTemplate.computeIfAbsent(r.getString("TemplateId"), k -> new ArrayList<>()).add(r);
                    all.add(r);
                }
            }
            JSONArray templates = new JSONArray();
            List<JSONObject> rows = new ArrayList<>();
            byTemplate.forEach((templateId, done) -> {
                JSONObject template = StartApi.copy(c.state.find("inspectionTemplates", "Id", templateId), "Id", "Name", "Type", "Frequency");
                template.put("UseCount", done.size());
                template.put("LoseRate", loseRate(c, done));
                templates.add(template);
                rows.addAll(done);
            });
            JSONObject store = StartApi.copy(tenant, "Id", "Name");
            store.put("Catgory", 2);
            store.put("UseCount", rows.size());
            store.put("LoseRate", loseRate(c, rows));
            store.put("Templates", templates);
            store.put("Children", new JSONArray());
            stores.add(store);
        }
        List<JSONObject> chain = new ArrayList<>();
        List<JSONObject> own = new ArrayList<>();
        all.forEach(r -> (c.state.find("inspectionTemplates", "Id", r.getString("TemplateId")).getIntValue("Type") == 1 ? chain : own).add(r));
        JSONObject company = StartApi.copy(c.company(), "Id", "Name");
        company.put("Catgory", 1);
        company.put("TotalLoseRate", loseRate(c, chain));
        company.put("LoseRate", loseRate(c, own));
        company.put("Templates", new JSONArray());
        company.put("Children", stores);
        JSONArray roots = new JSONArray();
        roots.add(company);
        return roots;
    }

    /** ProblemFilter: the brands of the user's stores and the templates, to narrow the store focus by. */
    private Object focusFilter(Call c) {
        JSONArray brands = new JSONArray();
        for (JSONObject tenant : stores(c)) {
            JSONObject brand = new JSONObject(java.util.Map.of("Id", tenant.getString("BrandId"), "Name", c.state.nameOf("brands", tenant.getString("BrandId"))));
            if (!brands.contains(brand)) {
                brands.add(brand);
            }
        }
        JSONArray templates = new JSONArray();
        c.state.table("inspectionTemplates").forEach(t -> templates.add(StartApi.copy(t, "Id", "Name")));
        JSONObject filter = new JSONObject();
        filter.put("Brands", brands);
        filter.put("Inspections", templates);
        return filter;
    }

    /** The failed items of the templates of inspectIds at targetTenantId in BeginTime..EndTime as StoreQuestionDetail, each with its failures. */
    private Object storeProblems(Call c) {
        List<Object> templateIds = JSON.parseArray(c.required("inspectIds"));
        java.util.Map<String, JSONObject> problems = new java.util.LinkedHashMap<>();
        for (JSONObject r : inRange(c)) {
            if (!State.sameValue(r.getString("TenantId"), c.required("targetTenantId")) || !templateIds.contains(r.getString("TemplateId"))) {
                continue;
            }
            for (Object p : r.getJSONArray("Points")) {
                for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                    JSONObject result = (JSONObject) i;
                    if (result.getIntValue("IsOk") == 1) {
                        continue;
                    }
                    addProblem(c, problems, r, result);
                }
            }
        }
        return new JSONArray(new ArrayList<>(problems.values()));
    }

    /** Score, FullScore, LoseScore and LoseRate of item results ({ItemId, Score}). */
    private static JSONObject lost(Call c, List<JSONObject> results, JSONObject into) {
        double got = 0;
        double full = 0;
        for (JSONObject result : results) {
            got += result.getDoubleValue("Score");
            full += find(c, "Items", result.getString("ItemId")).getDoubleValue("Score");
        }
        into.put("Score", got);
        into.put("FullScore", full);
        into.put("LoseScore", full - got);
        into.put("LoseRate", full == 0 ? 0 : Math.round((full - got) * 1000 / full) / 10f);
        return into;
    }

    /** The item results in range at the stores of an org (the company's Id: all the user's stores). */
    private static List<JSONObject> resultsAt(Call c, String orgId) {
        List<JSONObject> results = new ArrayList<>();
        for (JSONObject r : inRange(c)) {
            if (State.sameValue(orgId, c.company().getString("Id")) || State.sameValue(orgId, r.getString("TenantId"))) {
                for (Object p : r.getJSONArray("Points")) {
                    ((JSONObject) p).getJSONArray("Items").forEach(i -> results.add((JSONObject) i));
                }
            }
        }
        return results;
    }

    /** PersonFocusOrg: the company (Catgory 1) over its stores (2), each with the score its inspections in range lost. */
    private Object personFocusTree(Call c) {
        JSONObject root = lost(c, resultsAt(c, c.company().getString("Id")), StartApi.copy(c.company(), "Id", "Name"));
        root.put("Catgory", 1);
        JSONArray stores = new JSONArray();
        for (JSONObject tenant : stores(c)) {
            JSONObject store = lost(c, resultsAt(c, tenant.getString("Id")), StartApi.copy(tenant, "Id", "Name"));
            store.put("Catgory", 2);
            store.put("Children", new JSONArray());
            stores.add(store);
        }
        root.put("Children", stores);
        return root;
    }

    /** PersonFocusUser: the people responsible for (type 0) or checking (type 1) the items of targetTenantId's inspections in range, with the score lost. */
    private Object personFocus(Call c) {
        String key = c.intParam("type", 0) == 1 ? "CheckorId" : "ItemDutyUserId";
        java.util.Map<String, List<JSONObject>> byUser = new java.util.LinkedHashMap<>();
        for (JSONObject result : resultsAt(c, c.required("targetTenantId"))) {
            if (result.getString(key) != null) {
                byUser.computeIfAbsent(result.getString(key), k -> new ArrayList<>()).add(result);
            }
        }
        JSONArray people = new JSONArray();
        byUser.forEach((userId, results) -> {
            JSONObject user = c.state.find("users", "Id", userId);
            if (user != null) {
                JSONObject person = lost(c, results, StartApi.copy(user, "Id"));
                person.put("Name", user.getString("UserName"));
                person.put("HeadImg", user.getString("HeadIco"));
                person.put("PositionName", c.state.nameOf("positions", user.getString("PositionId")));
                person.put("TenantName", c.state.nameOf("tenants", user.getString("TenantId")));
                people.add(person);
            }
        });
        return people;
    }

    /** AreaOrBrandFocusBean of inspections: their count, mean score, share passed, and the score lost. */
    private static JSONObject standard(Call c, JSONObject named, List<JSONObject> rows) {
        List<JSONObject> results = new ArrayList<>();
        int passed = 0;
        for (JSONObject r : rows) {
            r.getJSONArray("Points").forEach(p -> ((JSONObject) p).getJSONArray("Items").forEach(i -> results.add((JSONObject) i)));
            passed += score(c, r).getBooleanValue("IsOk") ? 1 : 0;
        }
        JSONObject lost = lost(c, results, new JSONObject());
        JSONObject standard = StartApi.copy(named, "Id", "Name");
        standard.put("InspectionCount", rows.size());
        standard.put("Score", rows.isEmpty() ? 0 : Math.round(lost.getDoubleValue("Score") * 10 / rows.size()) / 10.0);
        standard.put("LoseScore", lost.getDoubleValue("LoseScore"));
        standard.put("LoseRate", Math.round(lost.getFloatValue("LoseRate")));
        standard.put("QualifiedRate", rows.isEmpty() ? 0 : Math.round(passed * 100f / rows.size()));
        return standard;
    }

    /** The inspections in range by area (type 1) or brand (2) as AreaOrBrandFocusBean, each with its stores in Data. */
    private Object areaOrBrandFocus(Call c) {
        String key = c.intParam("type", 1) == 1 ? "AreaId" : "BrandId";
        List<JSONObject> rows = inRange(c);
        java.util.Map<String, List<JSONObject>> groups = new java.util.LinkedHashMap<>();
        stores(c).forEach(tenant -> groups.computeIfAbsent(tenant.getString(key), k -> new ArrayList<>()).add(tenant));
        JSONArray list = new JSONArray();
        groups.forEach((groupId, tenants) -> {
            List<JSONObject> groupRows = new ArrayList<>();
            JSONArray data = new JSONArray();
            for (JSONObject tenant : tenants) {
                List<JSONObject> own = new ArrayList<>();
                rows.stream().filter(r -> State.sameValue(r.getString("TenantId"), tenant.getString("Id"))).forEach(own::add);
                groupRows.addAll(own);
                JSONObject store = standard(c, tenant, own);
                store.put("Data", new JSONArray());
                data.add(store);
            }
            JSONObject group = standard(c, new JSONObject(java.util.Map.of("Id", groupId, "Name", c.state.nameOf(key.equals("AreaId") ? "areas" : "brands", groupId))), groupRows);
            group.put("Data", data);
            list.add(group);
        });
        return list;
    }

    /** 趋势分析, the page the app shows: the inspections of the user's stores month by month, with the share passed, the failed items and the score lost. */
    private Object tendencyPage(Call c) {
        java.util.Map<String, List<JSONObject>> byMonth = new java.util.TreeMap<>();
        for (JSONObject tenant : stores(c)) {
            for (JSONObject r : c.state.where("inspectionReports", "TenantId", tenant.getString("Id"))) {
                byMonth.computeIfAbsent(r.getString("Date").substring(0, 7), k -> new ArrayList<>()).add(r);
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>巡检趋势分析</title></head><body>"
                + "<h3>" + c.company().getString("Name") + " 巡检趋势分析</h3><table border=\"1\"><tr><th>月份</th><th>巡检次数</th><th>达标率</th><th>不合格项</th><th>扣分率</th></tr>");
        byMonth.forEach((month, rows) -> {
            JSONObject standard = standard(c, new JSONObject(), rows);
            long failed = rows.stream().flatMap(r -> r.getJSONArray("Points").stream()).flatMap(p -> ((JSONObject) p).getJSONArray("Items").stream())
                    .filter(i -> ((JSONObject) i).getIntValue("IsOk") == 0).count();
            html.append("<tr><td>").append(month).append("</td><td>").append(rows.size()).append("</td><td>").append(standard.getIntValue("QualifiedRate"))
                    .append("%</td><td>").append(failed).append("</td><td>").append(standard.getIntValue("LoseRate")).append("%</td></tr>");
        });
        return html.append("</table></body></html>").toString();
    }

    /** The failed items of the inspections in beginTime..endTime, rectified (type 1) or still to rectify (0), as {Row, Result, Rectified}. */
    private static List<JSONObject> rectifications(Call c) {
        List<JSONObject> rows = inRange(c, c.required("beginTime"), c.required("endTime"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : rows) {
            for (Object p : r.getJSONArray("Points")) {
                for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                    String itemId = ((JSONObject) i).getString("ItemId");
                    if (((JSONObject) i).getIntValue("IsOk") == 0) {
                        boolean rectified = rows.stream().anyMatch(later -> later.getString("Date").compareTo(r.getString("Date")) > 0
                                && State.sameValue(later.getString("TenantId"), r.getString("TenantId"))
                                && resultOf(later, itemId) != null && resultOf(later, itemId).getIntValue("IsOk") == 1);
                        if (rectified == (c.intParam("type", 0) == 1)) {
                            found.add(new JSONObject(java.util.Map.of("Row", r, "Result", i, "Rectified", rectified)));
                        }
                    }
                }
            }
        }
        return found;
    }

    /** RectifyNode: the company (Catgory 1) over its stores (2), each counting its failed items rectified (type 1) or to rectify (0). */
    private Object rectifyTree(Call c) {
        List<JSONObject> found = rectifications(c);
        JSONArray stores = new JSONArray();
        for (JSONObject tenant : stores(c)) {
            JSONObject store = StartApi.copy(tenant, "Id", "Name");
            store.put("Catgory", 2);
            store.put("Count", found.stream().filter(f -> State.sameValue(f.getJSONObject("Row").getString("TenantId"), tenant.getString("Id"))).count());
            store.put("Children", new JSONArray());
            stores.add(store);
        }
        JSONObject root = StartApi.copy(c.company(), "Id", "Name");
        root.put("Catgory", 1);
        root.put("Count", found.size());
        root.put("Children", stores);
        return root;
    }

    /** RectifyPoint: targetTenantId's templates inspected in range, each with its failed items rectified (type 1) or to rectify (0), counted by the times they failed. */
    private Object rectifyStore(Call c) {
        String tenantId = c.required("targetTenantId");
        java.util.Map<String, JSONObject> templates = new java.util.LinkedHashMap<>();
        for (JSONObject r : inRange(c, c.required("beginTime"), c.required("endTime"))) {
            if (State.sameValue(r.getString("TenantId"), tenantId)) {
                JSONObject t = templates.computeIfAbsent(r.getString("TemplateId"), k -> {
                    JSONObject point = StartApi.copy(c.state.find("inspectionTemplates", "Id", k), "Id", "Name", "ScoreType");
                    point.put("Items", new JSONArray());
                    return point;
                });
                t.put("UseCount", t.getIntValue("UseCount") + 1);
            }
        }
        for (JSONObject f : rectifications(c)) {
            JSONObject r = f.getJSONObject("Row");
            JSONObject result = f.getJSONObject("Result");
            if (State.sameValue(r.getString("TenantId"), tenantId)) {
                JSONObject template = templates.get(r.getString("TemplateId"));
                JSONObject item = find(c, "Items", result.getString("ItemId"));
                JSONObject shown = StartApi.copy(result, "ItemId", "IsOk", "Checkor", "ItemDutyUser");
                shown.put("ItemName", item.getString("Content"));
                shown.put("KeyPoint", item.getIntValue("KeyPoint"));
                shown.put("Score", item.getIntValue("Score"));
                shown.put("MarkScore", result.getIntValue("Score"));
                shown.put("CreateTime", resultTime(r, result));
                shown.put("ResultId", r.getString("Id") + "-" + result.getString("ItemId"));
                shown.put("RestructuredStatus", f.getBooleanValue("Rectified") ? 1 : 0);
                // the times the item failed at the store in range, each one to rectify
                shown.put("RestructuredCount", inRange(c, c.required("beginTime"), c.required("endTime")).stream()
                        .filter(row -> State.sameValue(row.getString("TenantId"), tenantId) && resultOf(row, result.getString("ItemId")) != null
                                && resultOf(row, result.getString("ItemId")).getIntValue("IsOk") == 0).count());
                // an item once, as it last failed
                template.getJSONArray("Items").removeIf(listed -> State.sameValue(((JSONObject) listed).get("ItemId"), result.getString("ItemId")));
                template.getJSONArray("Items").add(shown);
                template.put("ProblemCount", template.getJSONArray("Items").size());
            }
        }
        return new JSONArray(new ArrayList<>(templates.values()));
    }

    /** The time an item's result was given ("yyyy-MM-dd HH:mm:ss"). */
    private static String resultTime(JSONObject row, JSONObject result) {
        return result.containsKey("CheckorTime") ? result.getString("CheckorTime") : row.getString("Date") + " 00:00:00";
    }

    /** An item's result (resultId: the inspection's Id and the item's) as InspectionItemInfo: Change 1 once a later inspection passed it. */
    private Object itemDetail(Call c) {
        String itemId = c.required("itemId");
        String rowId = c.required("resultId").substring(0, Math.max(0, c.required("resultId").length() - itemId.length() - 1));
        JSONObject row = c.state.find("inspectionReports", "Id", rowId);
        JSONObject result = resultOf(row, itemId);
        if (result == null) {
            throw Call.fail("巡检结果不存在");
        }
        JSONObject item = find(c, "Items", itemId);
        JSONObject info = StartApi.copy(result, "IsOk", "Checkor");
        info.put("Id", itemId);
        info.put("Name", item.getString("Content"));
        info.put("KeyPoint", item.getIntValue("KeyPoint"));
        info.put("ScoreType", c.state.find("inspectionTemplates", "Id", row.getString("TemplateId")).getIntValue("ScoreType"));
        info.put("DutyUser", result.getString("ItemDutyUser"));
        info.put("CreateTime", resultTime(row, result));
        info.put("Score", item.getDoubleValue("Score"));
        info.put("MarkScore", result.getDoubleValue("Score"));
        info.put("Change", c.state.where("inspectionReports", "TenantId", row.getString("TenantId")).stream().anyMatch(later -> later.getString("Date").compareTo(row.getString("Date")) > 0
                && resultOf(later, itemId) != null && resultOf(later, itemId).getIntValue("IsOk") == 1) ? 1 : 0);
        info.put("Comments", comments(c, itemId, row.getString("TenantId"), row.getString("Date")));
        return info;
    }

    /** An item's results at targetTenantId in a month (yyyy-MM) as InspectionItemStatu, oldest first. */
    private Object itemMonth(Call c) {
        JSONArray records = new JSONArray();
        List<JSONObject> rows = new ArrayList<>(c.state.where("inspectionReports", "TenantId", c.required("targetTenantId")));
        rows.sort(java.util.Comparator.comparing(r -> r.getString("Date")));
        for (JSONObject row : rows) {
            JSONObject result = resultOf(row, c.required("itemId"));
            if (result != null && row.getString("Date").startsWith(c.required("month"))) {
                records.add(new JSONObject(java.util.Map.of("Date", resultTime(row, result), "IsOK", result.getIntValue("IsOk"), "ResultId", row.getString("Id") + "-" + c.required("itemId"))));
            }
        }
        return records;
    }

    /** A failure of an item in an inspection, added to its item's problem (StoreQuestionDetail / PersonQuestionDetail) with the findings of that day. */
    private static void addProblem(Call c, java.util.Map<String, JSONObject> problems, JSONObject r, JSONObject result) {
        JSONObject item = find(c, "Items", result.getString("ItemId"));
        JSONObject problem = problems.computeIfAbsent(item.getString("Id"), k -> {
            JSONObject d = StartApi.copy(item, "Content", "KeyPoint");
            d.put("ItemId", k);
            d.put("ScoreType", c.state.find("inspectionTemplates", "Id", r.getString("TemplateId")).getIntValue("ScoreType"));
            d.put("ItemListByDetail", new JSONArray());
            return d;
        });
        problem.put("Count", problem.getIntValue("Count") + 1);
        problem.put("LoseScore", problem.getDoubleValue("LoseScore") + item.getDoubleValue("Score") - result.getDoubleValue("Score"));
        JSONObject checkor = c.state.find("users", "Id", String.valueOf(result.containsKey("CheckorId") ? result.get("CheckorId") : r.get("UserId")));
        String pointId = "";
        for (Object p : r.getJSONArray("Points")) {
            pointId = ((JSONObject) p).getJSONArray("Items").contains(result) ? ((JSONObject) p).getString("PointId") : pointId;
        }
        JSONArray duty = dutyUsers(c, pointId, result.getString("ItemId"), r.getString("TenantId"));
        JSONObject failure = new JSONObject();
        failure.put("Id", result.getString("ItemId"));
        failure.put("Name", item.getString("Content"));
        failure.put("MarkScore", result.getDoubleValue("Score"));
        failure.put("Date", resultTime(r, result));
        failure.put("DutyUserName", result.containsKey("ItemDutyUser") ? result.getString("ItemDutyUser") : duty.isEmpty() ? "" : duty.getJSONObject(0).getString("DutyName"));
        failure.put("IspectionUserName", checkor == null ? "" : checkor.getString("UserName"));
        failure.put("Comments", comments(c, result.getString("ItemId"), r.getString("TenantId"), r.getString("Date")));
        problem.getJSONArray("ItemListByDetail").add(failure);
    }

    /** TenantNoGoodBean: ItemId's failures in range (as the failed-item focus counts them) by store, with the score lost. */
    private Object unOkItemList(Call c) {
        java.util.Map<String, JSONObject> stores = new java.util.LinkedHashMap<>();
        for (JSONObject r : inRange(c)) {
            JSONObject result = resultOf(r, c.required("ItemId"));
            if (result != null && result.getIntValue("IsOk") == 0) {
                JSONObject store = stores.computeIfAbsent(r.getString("TenantId"), k -> new JSONObject(new java.util.HashMap<>(
                        java.util.Map.of("TenantId", k, "TenantName", c.state.nameOf("tenants", k), "ItemListByDetail", new JSONArray()))));
                addProblem(c, new java.util.HashMap<>(java.util.Map.of(result.getString("ItemId"), store)), r, result);
            }
        }
        return new JSONArray(new ArrayList<>(stores.values()));
    }

    /** SelectRangeItem: the templates (rangeType 1; Type 1 a chain's) or the stores the user sees whose name holds value. */
    private Object focusRanges(Call c) {
        boolean templates = c.intParam("rangeType", 1) == 1;
        JSONArray ranges = new JSONArray();
        for (JSONObject row : templates ? c.state.table("inspectionTemplates") : stores(c)) {
            if (row.getString("Name").contains(c.param("value"))) {
                JSONObject range = StartApi.copy(row, "Id", "Name");
                range.put("Type", templates ? row.getIntValue("Type") : 2);
                ranges.add(range);
            }
        }
        return ranges;
    }

    /** InspectionQuestionDetailBean: the failed items in range UserId answers for (Type 0) or checked (1), by key and other items. */
    private Object personProblems(Call c) {
        String key = c.intParam("Type", 0) == 1 ? "CheckorId" : "ItemDutyUserId";
        java.util.Map<String, JSONObject> problems = new java.util.LinkedHashMap<>();
        for (JSONObject r : inRange(c)) {
            for (Object p : r.getJSONArray("Points")) {
                for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                    JSONObject result = (JSONObject) i;
                    if (result.getIntValue("IsOk") == 0 && State.sameValue(result.get(key), c.required("UserId"))) {
                        addProblem(c, problems, r, result);
                    }
                }
            }
        }
        JSONObject detail = new JSONObject();
        for (int keyPoint = 0; keyPoint < 2; keyPoint++) {
            JSONArray items = new JSONArray();
            for (JSONObject problem : problems.values()) {
                if ((problem.getIntValue("KeyPoint") == 1) == (keyPoint == 1)) {
                    problem.put("ItemName", problem.getString("Content"));
                    items.add(problem);
                }
            }
            detail.put(keyPoint == 1 ? "KeyPoint" : "NoKeyPoint", new JSONObject(java.util.Map.of("Count", items.size(), "Items", items)));
        }
        return detail;
    }

    /** The templates whose name, maker or one of whose stores holds the keyword, as QSCTenantTemplate. */
    private Object searchTemplates(Call c) {
        String keyword = c.required("keyword");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : c.state.table("inspectionTemplates")) {
            if (t.getString("Name").contains(keyword) || String.valueOf(t.get("CreatorName")).contains(keyword)
                    || t.getJSONArray("TenantIds").stream().anyMatch(id -> c.state.nameOf("tenants", String.valueOf(id)).contains(keyword))) {
                found.add(t);
            }
        }
        return templateRows(c, found);
    }

    /**
     * Makes dutyUserId (a JSON list, its first) the duty user of the point at the store, or of one of its items
     * (itemId): a row of "inspectionDutyUsers" {PointId, ItemId ("" for the point), TenantId, UserId}. Items that had
     * the point's former duty user follow the point.
     */
    private Object setDutyUser(Call c) {
        String userId = JSON.parseArray(c.required("dutyUserId")).getString(0);
        if (c.state.find("users", "Id", userId) == null) {
            throw Call.fail("没有这个人");
        }
        String pointId = c.required("pointId");
        String tenantId = c.required("targetTenantId");
        JSONObject row = dutyRow(c, pointId, c.param("itemId"), tenantId);
        if (row == null) {
            row = new JSONObject();
            row.put("PointId", pointId);
            row.put("ItemId", c.param("itemId"));
            row.put("TenantId", tenantId);
            c.state.insert("inspectionDutyUsers", row);
        } else if (c.param("itemId").isEmpty()) {
            for (JSONObject item : c.state.where("inspectionDutyUsers", "PointId", pointId)) {
                if (item != row && State.sameValue(item.get("TenantId"), tenantId) && State.sameValue(item.get("UserId"), row.get("UserId"))) {
                    c.state.table("inspectionDutyUsers").remove(item);
                }
            }
        }
        row.put("UserId", userId);
        return "修改成功";
    }

    private static JSONObject dutyRow(Call c, String pointId, String itemId, String tenantId) {
        for (JSONObject row : c.state.where("inspectionDutyUsers", "PointId", pointId)) {
            if (row.getString("ItemId").equals(itemId) && State.sameValue(row.get("TenantId"), tenantId)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The duty user of a point ("") or an item at a store, as a list of DutyUser (DutyId, DutyName, HeadImg): the item's
     * own, else its point's, else the store's duty person on the template's plan, else the store's manager (the first
     * active colleague there with a managing role, else the first there).
     */
    private static JSONArray dutyUsers(Call c, String pointId, String itemId, String tenantId) {
        JSONObject row = itemId.isEmpty() ? null : dutyRow(c, pointId, itemId, tenantId);
        row = row != null ? row : dutyRow(c, pointId, "", tenantId);
        JSONObject planned = row != null ? null : schedule(c, templateOfPoint(c, pointId).getString("Id"), tenantId);
        JSONArray list = new JSONArray();
        JSONObject user = row != null ? c.state.find("users", "Id", row.getString("UserId"))
                : planned != null && planned.containsKey("DutyUserId") ? c.state.find("users", "Id", planned.getString("DutyUserId"))
                : storeManager(c, tenantId);
        if (user != null) {
            JSONObject duty = new JSONObject();
            duty.put("DutyId", user.getString("Id"));
            duty.put("DutyName", user.getString("UserName"));
            duty.put("HeadImg", user.getString("HeadIco"));
            list.add(duty);
        }
        return list;
    }

    /** The store's first active colleague with a managing role, else its first active colleague, or null. */
    private static JSONObject storeManager(Call c, String tenantId) {
        JSONObject first = null;
        for (JSONObject colleague : c.state.where("users", "TenantId", tenantId)) {
            if (State.isActive(colleague) && c.state.role(colleague).getIntValue("IsAdmin") > 0) {
                return colleague;
            }
            first = first == null && State.isActive(colleague) ? colleague : first;
        }
        return first;
    }

    /**
     * A finding written on an item (ItemResultsId: a row of "inspectionComments") or the item's latest result
     * (ItemResultsId: the item's Id), as InspectionDetailBean, with the item's result and duty user at its store.
     */
    private Object recordDetail(Call c) {
        String pointId = c.required("InspectionPointsId");
        String itemId = c.required("InspectionPointItemsId");
        JSONObject template = templateOfPoint(c, pointId);
        JSONObject record = c.state.find("inspectionComments", "Id", c.required("ItemResultsId"));
        String tenantId = record == null ? null : record.getString("TenantId");
        JSONObject result = null;
        for (JSONObject r : c.state.where("inspectionReports", "TemplateId", template.getString("Id"))) {
            JSONObject found = resultOf(r, itemId);
            if (found != null && (record == null || State.sameValue(r.getString("TenantId"), tenantId))
                    && (result == null || java.util.Objects.toString(found.getString("CheckorTime"), "")
                    .compareTo(java.util.Objects.toString(result.getString("CheckorTime"), "")) > 0)) {
                result = found;
                tenantId = r.getString("TenantId");
            }
        }
        if (record == null && result == null) {
            throw Call.fail("记录不存在");
        }
        JSONObject detail = new JSONObject();
        detail.put("InspectionName", template.getString("Name"));
        detail.put("InspectionPointsName", find(c, "Points", pointId).getString("Name"));
        detail.put("InspectionPointItemsName", find(c, "Items", itemId).getString("Content"));
        detail.put("Results", result == null ? "" : result.getIntValue("IsOk") == 1 ? "合格" : "不合格");
        JSONArray duty = dutyUsers(c, pointId, itemId, tenantId);
        detail.put("DutyName", duty.isEmpty() ? "" : duty.getJSONObject(0).getString("DutyName"));
        if (record != null) {
            detail.put("Content", record.getString("Content"));
            detail.put("UserId", record.getString("UserId"));
            detail.put("UserName", record.getString("Name"));
            detail.put("HeadImg", record.getString("UserHead"));
            detail.put("CreateTime", record.getString("CreateTime"));
            detail.put("Attachment", StartApi.copy(addressed(c, record), "Imgs", "Sounds"));
        } else {
            detail.put("Content", result.getString("Content"));
            detail.put("UserId", result.getString("CheckorId"));
            detail.put("UserName", result.getString("Checkor"));
            detail.put("CreateTime", result.getString("CheckorTime"));
        }
        return detail;
    }
}
