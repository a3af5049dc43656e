// A stand-in for the app's business server: customer opinions (guests' reviews of the stores) and the guests' QR link.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mCommon/GetQRShortLink and mCustomerOpinions/*. Reviews are rows of the table "opinions": the Opinion bean's
 * fields (OpinionType 1 good, 2 bad, 0 neither), with TenantId (the store), MarkedBy (user ids) and Comments.
 * Short links are rows of "shortLinks" {Id, Url}.
 */
public final class OpinionApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mCommon/GetQRShortLink", this::shortLink);
        routes.user("mCustomerOpinions/GetOpinionsFocus", this::focus);
        routes.user("mCustomerOpinions/GetOpinions", this::opinions);
        routes.user("mCustomerOpinions/GetStoreFocus", this::storeFocus);
        routes.user("mCustomerOpinions/GetAreaFocus", this::areaFocus);
        routes.user("mCustomerOpinions/AttentionEvaluation", this::mark);
        routes.user("mCustomerOpinions/GetOpinionDetail", this::detail);
        routes.user("mCustomerOpinions/ReplyCustomerEvaluation", this::reply);
    }

    /** The short link of a page of this server, the same one for the same page. */
    private Object shortLink(Call c) {
        String url = c.required("url");
        JSONObject link = c.state.find("shortLinks", "Url", url);
        if (link == null) {
            link = new JSONObject();
            link.put("Url", url);
            link.put("Id", Integer.toString(c.state.table("shortLinks").size() + 1, 36));
            c.state.insert("shortLinks", link);
        }
        return c.base + "/s/" + link.getString("Id");
    }

    /** The reviews of the caller's company's stores dated between startDate and endDate (days, both included). */
    private static List<JSONObject> inRange(Call c) {
        String from = c.param("startDate");
        String to = c.param("endDate");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.table("opinions")) {
            String day = row.getString("Date").substring(0, 10);
            JSONObject store = c.state.tenant(row.getString("TenantId"));
            if (store != null && State.sameValue(store.getString("CompanyId"), c.company().getString("Id"))
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Per store: {StoreId, StoreName, TotalCount, PositiveCount}, stores with the lowest share of good reviews first. */
    private static List<JSONObject> stores(Call c, List<JSONObject> reviews) {
        Map<String, JSONObject> stores = new LinkedHashMap<>();
        for (JSONObject row : reviews) {
            JSONObject store = stores.computeIfAbsent(row.getString("TenantId"), id -> {
                JSONObject s = new JSONObject();
                s.put("StoreId", id);
                s.put("StoreName", c.state.tenant(id).getString("Name"));
                s.put("TotalCount", 0);
                s.put("PositiveCount", 0);
                return s;
            });
            store.put("TotalCount", store.getIntValue("TotalCount") + 1);
            store.put("PositiveCount", store.getIntValue("PositiveCount") + (row.getIntValue("OpinionType") == 1 ? 1 : 0));
        }
        List<JSONObject> list = new ArrayList<>(stores.values());
        list.sort((a, b) -> Double.compare(share(a), share(b)));
        return list;
    }

    private static double share(JSONObject focus) {
        return focus.getIntValue("PositiveCount") / (double) focus.getIntValue("TotalCount");
    }

    /** Per area (the store's AreaId): {AreaName, TotalCount, PositiveCount, Stores}, lowest share of good reviews first. */
    private static List<JSONObject> areas(Call c, List<JSONObject> reviews) {
        Map<String, JSONObject> areas = new LinkedHashMap<>();
        for (JSONObject store : stores(c, reviews)) {
            String areaId = c.state.tenant(store.getString("StoreId")).getString("AreaId");
            JSONObject area = areas.computeIfAbsent(areaId, id -> {
                JSONObject a = new JSONObject();
                a.put("AreaName", c.state.nameOf("areas", id));
                a.put("TotalCount", 0);
                a.put("PositiveCount", 0);
                a.put("Stores", new JSONArray());
                return a;
            });
            area.put("TotalCount", area.getIntValue("TotalCount") + store.getIntValue("TotalCount"));
            area.put("PositiveCount", area.getIntValue("PositiveCount") + store.getIntValue("PositiveCount"));
            area.getJSONArray("Stores").add(store);
        }
        List<JSONObject> list = new ArrayList<>(areas.values());
        list.sort((a, b) -> Double.compare(share(a), share(b)));
        return list;
    }

    /** The good and bad reviews of the range, and the store and area to watch: those with the lowest share of good ones. */
    private Object focus(Call c) {
        List<JSONObject> reviews = inRange(c);
        JSONObject focus = new JSONObject();
        int positive = 0;
        int negative = 0;
        for (JSONObject row : reviews) {
            positive += row.getIntValue("OpinionType") == 1 ? 1 : 0;
            negative += row.getIntValue("OpinionType") == 2 ? 1 : 0;
        }
        focus.put("PositiveCount", positive);
        focus.put("NegativeCount", negative);
        focus.put("InstructionCount", InstructionApi.listed(c, -1, 1).size());
        List<JSONObject> stores = stores(c, reviews);
        focus.put("StoreName", stores.isEmpty() ? "" : stores.get(0).getString("StoreName"));
        List<JSONObject> areas = areas(c, reviews);
        focus.put("AreaName", areas.isEmpty() ? "" : areas.get(0).getString("AreaName"));
        return focus;
    }

    private Object storeFocus(Call c) {
        return c.page(stores(c, inRange(c)));
    }

    private Object areaFocus(Call c) {
        return c.page(areas(c, inRange(c)));
    }

    /**
     * The range's reviews of opinionType (1 good, 2 bad, -1 all), of storeId, only those the caller marked with isMark 1,
     * those whose text or guest holds searchKey; newest first.
     */
    private Object opinions(Call c) {
        int type = c.intParam("opinionType", -1);
        String me = c.user.getString("Id");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : inRange(c)) {
            if ((type == -1 || row.getIntValue("OpinionType") == type)
                    && (c.param("storeId").isEmpty() || State.sameValue(row.getString("TenantId"), c.param("storeId")))
                    && (!c.boolParam("isMark") || row.getJSONArray("MarkedBy").contains(me))
                    && (row.getString("Content") + row.getString("UserName")).contains(c.param("searchKey"))) {
                found.add(item(c, row));
            }
        }
        found.sort((a, b) -> b.getString("Date").compareTo(a.getString("Date")));
        return c.page(found);
    }

    /** A review as the Opinion bean reads it: the store's name, who marked it and whether the caller did. */
    private static JSONObject item(Call c, JSONObject row) {
        JSONObject item = StartApi.copy(row, "Id", "UserName", "Satisfaction", "Date", "Content", "TableName", "OpinionType",
                "ScoreType", "Consumption", "PhoneNumber", "Pics", "Items", "Comments");
        item.put("StoreName", c.state.tenant(row.getString("TenantId")).getString("Name"));
        JSONArray markUsers = new JSONArray();
        for (Object id : row.getJSONArray("MarkedBy")) {
            JSONObject user = new JSONObject();
            user.put("Id", id);
            user.put("Name", c.state.user((String) id).getString("UserName"));
            markUsers.add(user);
        }
        item.put("MarkUsers", markUsers);
        item.put("IsMark", row.getJSONArray("MarkedBy").contains(c.user.getString("Id")));
        return item;
    }

    private static JSONObject review(Call c, String key) {
        JSONObject row = c.state.find("opinions", "Id", c.required(key));
        if (row == null) {
            throw Call.fail("评价不存在");
        }
        return row;
    }

    /** type 1 marks the review for the caller, 2 takes the mark back. */
    private Object mark(Call c) {
        JSONArray markedBy = review(c, "evaluationId").getJSONArray("MarkedBy");
        String me = c.user.getString("Id");
        markedBy.remove(me);
        if (c.intParam("type", 1) == 1) {
            markedBy.add(me);
        }
        return "";
    }

    private Object detail(Call c) {
        return item(c, review(c, "opinionId"));
    }

    /** A comment on the review, or with replyId and replyUserId an answer to one of its comments. */
    private Object reply(Call c) {
        JSONObject row = review(c, "evaluationId");
        JSONObject comment = new JSONObject();
        comment.put("Id", State.newId());
        comment.put("Content", c.required("content"));
        comment.put("Date", State.now());
        comment.put("UserId", c.user.getString("Id"));
        comment.put("UserName", c.user.getString("UserName"));
        if (!c.param("replyId").isEmpty()) {
            comment.put("ReplyId", c.param("replyId"));
            comment.put("ReplyUserId", c.param("replyUserId"));
            comment.put("ReplyUserName", c.state.user(c.param("replyUserId")).getString("UserName"));
        }
        row.getJSONArray("Comments").add(comment);
        return comment.getString("Id");
    }
}
