// A stand-in for the app's business server: honors.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Honor/*. Honors are rows of the table "honors": {Id, UserId, CreatorId, HonorTypeId, HonorName, HonorPic, Score, CreateTime,
 * HasDynomic, Content, Images, Sounds}; the company's honor types of "honorTypes" (HonorBase's fields, with CompanyId).
 */
public final class HonorApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Honor/GetTenantHonorUsers", this::tenantHonorUsers);
        routes.user("Honor/GetTopHonors", this::topHonors);
        routes.user("Honor/GetHonorRankings", this::rankings);
        routes.user("Honor/GetCompanyHonorRankings", this::rankings);
        routes.user("Honor/GetAllTenantHonorTypes", c -> c.state.where("honorTypes", "CompanyId", c.company().getString("Id")));
        routes.user("Honor/CreateHonor", this::create);
        routes.user("Honor/GetMyHonorTypes", this::myHonorTypes);
        routes.user("Honor/UpdateDefaultHonor", this::updateDefault);
    }

    /**
     * The company's honor types the caller received (type 1) or not yet (type 2), as HonorChooseBeShow; IsShow marks
     * the one his profile shows: the one he chose (DefaultHonorTypeId), else his latest.
     */
    private Object myHonorTypes(Call c) {
        List<String> received = new ArrayList<>();
        for (JSONObject honor : StartApi.honorsOf(c.state, c.user)) {
            received.add(honor.getString("HonorTypeId"));
        }
        String shown = c.user.getString("DefaultHonorTypeId");
        if (shown == null && !received.isEmpty()) {
            shown = received.get(received.size() - 1);
        }
        JSONArray result = new JSONArray();
        for (JSONObject type : c.state.where("honorTypes", "CompanyId", c.company().getString("Id"))) {
            if (received.contains(type.getString("Id")) == (c.i("type", 1) == 1)) {
                JSONObject row = StartApi.copy(type, "Id", "HonorName", "Score", "Level", "EffectType", "Note");
                row.put("HonorPic", c.url(type.getString("HonorPic")));
                row.put("IsShow", type.getString("Id").equals(shown));
                result.add(row);
            }
        }
        return result;
    }

    /** Shows on the caller's profile an honor type he received. */
    private Object updateDefault(Call c) {
        String typeId = c.required("honorTypeId");
        if (StartApi.honorsOf(c.state, c.user).stream().noneMatch(h -> State.sameValue(h.get("HonorTypeId"), typeId))) {
            throw Call.fail("还未获得此荣誉");
        }
        c.user.put("DefaultHonorTypeId", typeId);
        return typeId;
    }

    /**
     * Awards the honor type honorTypeId to each user the selection names (targetUserIds, orgIds, storeIds,
     * positions, roleIds), from the asking user, with its words (content) and attachments; the answer is how many.
     */
    private Object create(Call c) {
        c.once();
        JSONObject type = c.state.find("honorTypes", "Id", c.required("honorTypeId"));
        if (type == null) {
            throw Call.fail("勋章不存在");
        }
        JSONArray users = (JSONArray) new ContactsApi().usersBySelection(c);
        if (users.isEmpty()) {
            throw Call.fail("请选择要颁发给谁");
        }
        for (Object userId : users) {
            JSONObject honor = new JSONObject();
            honor.put("UserId", userId);
            honor.put("CreatorId", c.user.getString("Id"));
            honor.put("HonorTypeId", type.getString("Id"));
            honor.put("HonorName", type.getString("HonorName"));
            honor.put("HonorPic", type.getString("HonorPic"));
            honor.put("EffectType", type.getIntValue("EffectType"));
            honor.put("Score", type.getIntValue("Score"));
            honor.put("Content", c.p("content"));
            honor.put("Images", c.p("imageAttachments").isEmpty() ? new JSONArray() : JSON.parseArray(c.p("imageAttachments")));
            honor.put("Sounds", c.p("soundAttachments").isEmpty() ? new JSONArray() : JSON.parseArray(c.p("soundAttachments")));
            honor.put("Source", c.p("Source"));
            honor.put("SourceId", c.p("SourceId"));
            honor.put("CreateTime", State.now());
            honor.put("HasDynomic", true);
            c.state.insert("honors", honor);
        }
        return users.size();
    }

    /** How many of the company's latest honors the feed shows on top, and for how many days each stays there. */
    private static final int TOP = 5;
    private static final int TOP_DAYS = 7;

    /** The company's latest honors, newest first, as Honor4Dynamic. */
    private Object topHonors(Call c) {
        List<JSONObject> honors = new ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.company())) {
            honors.addAll(StartApi.honorsOf(c.state, user));
        }
        honors.sort((a, b) -> String.valueOf(b.getString("CreateTime")).compareTo(String.valueOf(a.getString("CreateTime"))));
        JSONArray result = new JSONArray();
        for (JSONObject honor : honors.subList(0, Math.min(TOP, honors.size()))) {
            JSONObject top = StartApi.copy(honor, "HonorName", "EffectType");
            top.put("HonorUserName", c.state.user(honor.getString("UserId")).getString("UserName"));
            JSONObject creator = c.state.user(honor.getString("CreatorId"));
            top.put("CreatorName", creator == null ? "" : creator.getString("UserName"));
            top.put("HonorTypeImg", c.url(honor.getString("HonorPic")));
            top.put("OverTopTimeStr", LocalDate.parse(honor.getString("CreateTime").substring(0, 10)).plusDays(TOP_DAYS).toString());
            result.add(top);
        }
        return result;
    }

    /** The latest honor of each user of the company (or of UpdateUserId alone). */
    private Object tenantHonorUsers(Call c) {
        JSONArray result = new JSONArray();
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (!c.p("UpdateUserId").isEmpty() && !State.sameValue(c.p("UpdateUserId"), user.getString("Id"))) {
                continue;
            }
            List<JSONObject> honors = StartApi.honorsOf(c.state, user);
            if (!honors.isEmpty()) {
                JSONObject latest = honors.get(honors.size() - 1);
                JSONObject honor = StartApi.copy(latest, "UserId", "HonorName", "HonorTypeId", "HasDynomic");
                honor.put("HonorPic", c.url(latest.getString("HonorPic")));
                result.add(honor);
            }
        }
        return result;
    }

    /**
     * The honor ranking (HonorRank): users by the score of their honors between StartTime and EndTime
     * (dates, both optional), highest first, paged; of the stores in targetTenantIds when given, else of
     * the whole company; with the asking user's own row and the latest honors.
     */
    private Object rankings(Call c) {
        String from = c.p("StartTime");
        String to = c.p("EndTime");
        List<JSONObject> items = new ArrayList<>();
        JSONObject mine = null;
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (!c.p("targetTenantIds").isEmpty() && !c.p("targetTenantIds").contains(user.getString("TenantId"))) {
                continue;
            }
            int score = 0;
            for (JSONObject honor : StartApi.honorsOf(c.state, user)) {
                String day = honor.getString("CreateTime").substring(0, 10);
                if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    score += honor.getIntValue("Score");
                }
            }
            JSONObject item = StartApi.copy(user, "Id");
            item.put("Name", user.getString("UserName"));
            item.put("HeadImg", user.getString("HeadIco"));
            item.put("PositionName", c.state.nameOf("positions", user.getString("PositionId")));
            item.put("OrgName", c.state.nameOf("orgs", user.getString("OrgId")));
            item.put("Score", String.valueOf(score));
            item.put("AvailableScore", String.valueOf(score));
            items.add(item);
            if (State.sameValue(user.getString("Id"), c.user.getString("Id"))) {
                mine = item;
            }
        }
        items.sort((a, b) -> Integer.parseInt(b.getString("Score")) - Integer.parseInt(a.getString("Score")));
        for (int i = 0; i < items.size(); i++) {
            items.get(i).put("Ranking", String.valueOf(i + 1));
        }
        JSONObject rank = new JSONObject();
        rank.put("IsEnable", 1);
        rank.put("Models", c.page(items));
        rank.put("MyData", mine);
        rank.put("TopHonors", topHonors(c));
        return rank;
    }
}
