// A stand-in for the app's business server: regulations (company rules by type).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mRegulation/*. Types are rows of the table "regulationTypes" {Id, Name, SerialNumber, CreatorId, CreateTime};
 * regulations rows of "regulations" (the Regulation bean's fields, with TypeId, PraisedBy, the user ids that
 * praised it, and UsedBy, the companies that adopted it: IsUse for the caller's); reviews rows of "regulationReviews"
 * (RegulationReview); requests rows of "regulationDemands" (RegulationDemand, with RegulationIds: the regulations the
 * reply recommends).
 */
public final class RegulationApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mRegulation/GetRegulationsTypeList", this::typeList);
        routes.user("mRegulation/GetRegulationsByTypeId", this::byType);
        routes.user("mRegulation/GetRegulation", c -> item(c, regulation(c)));
        routes.user("mRegulation/TenantUseRegulations", this::use);
        routes.user("mRegulation/ShareToMyCloudDisk", this::saveToCloudDisk);
        routes.user("mRegulation/ForwardRegulations", this::forward);
        routes.user("mRegulation/GetRegulationReviews", this::reviews);
        routes.user("mRegulation/ReviewRegulations", this::review);
        routes.user("mRegulation/PraiseRegulations", this::praise);
        routes.user("mRegulation/AddRegulationDemands", this::addDemand);
        routes.user("mRegulation/GetRegulationDemands", this::demands);
        routes.user("mRegulation/GetRegulationDemand", c -> demand(c, find(c, "regulationDemands", "regulationDemandId")));
    }

    private static JSONObject find(Call c, String table, String key) {
        JSONObject row = c.state.find(table, "Id", c.required(key));
        if (row == null) {
            throw Call.fail("记录不存在");
        }
        return row;
    }

    private static JSONObject regulation(Call c) {
        return find(c, "regulations", "regulationId");
    }

    /** A regulation as the Regulation bean reads it: file URLs on this server, whether the caller praised it. */
    private static JSONObject item(Call c, JSONObject row) {
        JSONObject item = (JSONObject) row.clone();
        item.remove("PraisedBy");
        item.remove("UsedBy");
        item.put("IsUse", row.containsKey("UsedBy") && row.getJSONArray("UsedBy").contains(c.company().getString("Id")) ? 1 : 0);
        item.put("SourceFilePath", c.url(row.getString("SourceFilePath")));
        item.put("PdfFilePath", c.url(row.getString("PdfFilePath")));
        JSONArray praisedBy = row.getJSONArray("PraisedBy");
        item.put("IsPraise", praisedBy != null && praisedBy.contains(c.user.getString("Id")) ? 1 : 0);
        return item;
    }

    /** A type's regulations created before dateMark (the last one of the previous page), newest first. */
    private Object byType(Call c) {
        String mark = c.param("dateMark");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.where("regulations", "TypeId", c.required("TypeId"))) {
            if (mark.isEmpty() || row.getString("CreateTime").compareTo(mark) < 0) {
                found.add(item(c, row));
            }
        }
        found.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        int rows = c.intParam("rows", 20);
        return found.subList(0, Math.min(rows, found.size()));
    }

    /** The caller's company adopts the regulation: one more uses it. */
    private Object use(Call c) {
        JSONObject row = regulation(c);
        if (row.getJSONArray("UsedBy").contains(c.company().getString("Id"))) {
            throw Call.fail("当前已使用该制度");
        }
        row.getJSONArray("UsedBy").add(c.company().getString("Id"));
        row.put("TenantUseCount", row.getIntValue("TenantUseCount") + 1);
        return "";
    }

    /** A copy of the regulation's file among the caller's files (cloud disk, top folder). */
    private Object saveToCloudDisk(Call c) {
        JSONObject row = regulation(c);
        String path = row.getString("SourceFilePath");
        JSONObject file = new JSONObject();
        file.put("UserId", c.user.getString("Id"));
        file.put("ParentId", "");
        file.put("ModelType", 0);
        file.put("name", row.getString("Title"));
        file.put("extension", path.substring(path.lastIndexOf('.')));
        file.put("size", row.getIntValue("FileSize"));
        file.put("sourcePath", path);
        file.put("CreateTime", State.now());
        c.state.insert("cloudFiles", file);
        return "";
    }

    /** The regulation shared to the company's feed: a post of type 1 (as FeedApi keeps them) with the caller's words. */
    private Object forward(Call c) {
        JSONObject row = regulation(c);
        c.once();
        JSONObject publish = new JSONObject();
        publish.put("CompanyId", c.company().getString("Id"));
        publish.put("UserId", c.user.getString("Id"));
        publish.put("Content", c.param("content"));
        publish.put("Type", 1);
        publish.put("BizId", row.getString("Id"));
        publish.put("BizTitle", row.getString("Title"));
        publish.put("AtUserIds", new JSONArray());
        publish.put("Pictures", new JSONArray());
        publish.put("FileIds", new JSONArray());
        publish.put("Praises", new JSONArray());
        publish.put("CreateTime", State.now());
        return c.state.insert("publishes", publish).getString("Id");
    }

    /** A page of the regulation's reviews, newest first, with their count. */
    private Object reviews(Call c) {
        List<JSONObject> found = c.state.where("regulationReviews", "RegulationId", regulation(c).getString("Id"));
        found.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        JSONObject page = new JSONObject();
        page.put("ReviewTotalCount", found.size());
        page.put("RegulationReviewList", c.page(found));
        return page;
    }

    private Object review(Call c) {
        JSONObject row = regulation(c);
        JSONObject review = new JSONObject();
        review.put("RegulationId", row.getString("Id"));
        review.put("UserId", c.user.getString("Id"));
        review.put("UserName", c.user.getString("UserName"));
        review.put("CreateTime", State.now());
        review.put("Content", c.required("content"));
        c.state.insert("regulationReviews", review);
        row.put("ReviewCount", row.getIntValue("ReviewCount") + 1);
        return review.getString("Id");
    }

    /** One praise a user. */
    private Object praise(Call c) {
        JSONObject row = regulation(c);
        JSONArray praisedBy = row.getJSONArray("PraisedBy");
        if (praisedBy == null) {
            praisedBy = new JSONArray();
            row.put("PraisedBy", praisedBy);
        }
        if (praisedBy.contains(c.user.getString("Id"))) {
            throw Call.fail("您已经点过赞了");
        }
        praisedBy.add(c.user.getString("Id"));
        row.put("PraiseCount", praisedBy.size());
        return "";
    }

    /** A request for a regulation the company lacks; the service staff's reply comes later (ReplyContent, ReplyTime, RegulationIds). */
    private Object addDemand(Call c) {
        JSONObject demand = new JSONObject();
        demand.put("UserId", c.user.getString("Id"));
        demand.put("TenantId", c.user.getString("TenantId"));
        demand.put("CompanyId", c.company().getString("Id"));
        demand.put("CreateTime", State.now());
        demand.put("Content", c.required("content"));
        demand.put("RegulationIds", new JSONArray());
        c.state.insert("regulationDemands", demand);
        return demand.getString("Id");
    }

    /** The caller's requests, newest first. */
    private Object demands(Call c) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.where("regulationDemands", "UserId", c.user.getString("Id"))) {
            found.add(demand(c, row));
        }
        found.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        return c.page(found);
    }

    /** A request with the regulations its reply recommends. */
    private static JSONObject demand(Call c, JSONObject row) {
        JSONObject demand = (JSONObject) row.clone();
        demand.remove("RegulationIds");
        JSONArray list = new JSONArray();
        for (Object id : row.getJSONArray("RegulationIds")) {
            list.add(item(c, c.state.find("regulations", "Id", id)));
        }
        demand.put("RegulationList", list);
        return demand;
    }

    /** The types in SerialNumber order, each with its regulations whose title holds searchString (RegulationData); a search leaves out types without any. */
    private Object typeList(Call c) {
        String search = c.param("searchString");
        List<JSONObject> types = new ArrayList<>(c.state.table("regulationTypes"));
        types.sort((a, b) -> a.getString("SerialNumber").compareTo(b.getString("SerialNumber")));
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject type : types) {
            JSONArray list = new JSONArray();
            for (JSONObject regulation : c.state.where("regulations", "TypeId", type.getString("Id"))) {
                if (regulation.getString("Title").contains(search)) {
                    list.add(item(c, regulation));
                }
            }
            if (search.isEmpty() || !list.isEmpty()) {
                JSONObject data = StartApi.copy(type, "Id", "Name", "SerialNumber", "CreatorId", "CreateTime");
                data.put("list", list);
                result.add(data);
            }
        }
        return c.page(result);
    }
}
