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
 * HasDynomic, Content, Images, Sounds}; the company's honor types of "honorTypes" (HonorBase's fields, with CompanyId);
 * the honor score a user traded in, made outside the app, rows of "honorExchanges": {Id, UserId, Score, Details, CreateTime}.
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
        routes.user("Honor/GetTenantHonors", c -> c.page(feed(c, null, 0)));
        routes.user("Honor/GetUserHonors", c -> c.page(feed(c, c.required("targetUserId"), c.intParam("type", 1))));
        routes.user("Honor/GetHonorUserRanges", this::awardees);
        routes.user("Honor/PraiseHonor", this::praise);
        routes.user("Honor/ReplyHonor", this::reply);
        routes.user("Honor/DeleteReply", this::deleteReply);
        routes.user("Honor/DeleteHonor", this::delete);
        routes.user("Honor/UpdateDefaultHonor", this::updateDefault);
        routes.user("Honor/SingleScoreExchangeRecord", this::exchanges);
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
            if (received.contains(type.getString("Id")) == (c.intParam("type", 1) == 1)) {
                JSONObject row = StartApi.copy(type, "Id", "HonorName", "Score", "Level", "EffectType", "Note");
                row.put("HonorPic", c.url(type.getString("HonorPic")));
                row.put("IsShow", type.getString("Id").equals(shown));
                result.add(row);
            }
        }
        return result;
    }

    /**
     * The honor score UserId traded in, newest first, paged, as HonorRecorder: HaveScore is what he could still
     * trade in after it (his honors' score until then, less his exchanges until then).
     */
    private Object exchanges(Call c) {
        JSONObject user = c.state.user(c.required("UserId"));
        if (user == null) {
            throw Call.fail("用户不存在");
        }
        List<JSONObject> rows = new ArrayList<>(c.state.where("honorExchanges", "UserId", user.getString("Id")));
        rows.sort((a, b) -> String.valueOf(a.getString("CreateTime")).compareTo(String.valueOf(b.getString("CreateTime"))));
        List<JSONObject> records = new ArrayList<>();
        int spent = 0;
        for (JSONObject row : rows) {
            spent += row.getIntValue("Score");
            JSONObject record = new JSONObject();
            record.put("RecordId", row.getString("Id"));
            record.put("UserName", user.getString("UserName"));
            record.put("ExChangeSocre", String.valueOf(row.getIntValue("Score")));
            record.put("ExChangeDetails", row.getString("Details"));
            record.put("ExChangeTime", row.getString("CreateTime"));
            record.put("HaveScore", String.valueOf(scoreOf(c, user, "", row.getString("CreateTime")) - spent));
            records.add(0, record);
        }
        return c.page(records);
    }

    /** The score of the user's honors given from from until to (times, "" for no bound). */
    private static int scoreOf(Call c, JSONObject user, String from, String to) {
        int score = 0;
        for (JSONObject honor : StartApi.honorsOf(c.state, user)) {
            String time = honor.getString("CreateTime");
            if ((from.isEmpty() || time.compareTo(from) >= 0) && (to.isEmpty() || time.compareTo(to) <= 0)) {
                score += honor.getIntValue("Score");
            }
        }
        return score;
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
            honor.put("Content", c.param("content"));
            honor.put("Images", c.param("imageAttachments").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("imageAttachments")));
            honor.put("Sounds", c.param("soundAttachments").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("soundAttachments")));
            honor.put("Source", c.param("Source"));
            honor.put("SourceId", c.param("SourceId"));
            honor.put("CreateTime", State.now());
            honor.put("HasDynomic", true);
            c.state.insert("honors", honor);
        }
        return users.size();
    }

    /** An award: the honors one person gave at once to several people, each a row. */
    private static String awardOf(JSONObject honor) {
        return honor.getString("CreatorId") + "|" + honor.getString("CreateTime") + "|" + honor.getString("HonorTypeId") + "|" + honor.getString("Content");
    }

    /** The rows of the award the honor honorId belongs to; its first row holds the praises and replies. */
    private static List<JSONObject> award(Call c, String honorId) {
        JSONObject honor = c.state.find("honors", "Id", honorId);
        if (honor == null) {
            throw Call.fail("该荣誉动态不见啦");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.table("honors")) {
            if (awardOf(row).equals(awardOf(honor))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The company's awards, newest first, as HonorDynamicItem: all (type 0), those userId received (1) or gave (2).
     */
    private static List<JSONObject> feed(Call c, String userId, int type) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.company())) {
            rows.addAll(StartApi.honorsOf(c.state, user));
        }
        rows.sort((a, b) -> String.valueOf(b.getString("CreateTime")).compareTo(String.valueOf(a.getString("CreateTime"))));
        List<String> seen = new ArrayList<>();
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject row : rows) {
            if ((type == 1 && !State.sameValue(row.get("UserId"), userId)) || (type == 2 && !State.sameValue(row.get("CreatorId"), userId))
                    || seen.contains(awardOf(row))) {
                continue;
            }
            seen.add(awardOf(row));
            List<JSONObject> award = award(c, row.getString("Id"));
            JSONObject first = award.get(0);
            JSONObject item = StartApi.copy(first, "HonorName", "EffectType", "CreateTime", "CreatorId", "Content");
            item.put("HonorId", first.getString("Id"));
            item.put("HonorPic", c.url(first.getString("HonorPic")));
            JSONObject creator = c.state.user(first.getString("CreatorId"));
            item.put("CreatorName", creator == null ? "" : creator.getString("UserName"));
            item.put("CreatorUrl", creator == null ? "" : creator.getString("HeadIco"));
            List<String> names = new ArrayList<>();
            for (JSONObject one : award) {
                names.add(c.state.user(one.getString("UserId")).getString("UserName"));
            }
            item.put("HonorRangeName", String.join("、", names));
            JSONArray pics = new JSONArray();
            for (Object image : first.getJSONArray("Images") == null ? new JSONArray() : first.getJSONArray("Images")) {
                JSONObject pic = new JSONObject();
                pic.put("PicUrl", c.url(FeedApi.stored("honor", ((JSONObject) image).getString("Url"))));
                pics.add(pic);
            }
            item.put("Pics", pics);
            JSONArray sounds = new JSONArray();
            for (Object sound : first.getJSONArray("Sounds") == null ? new JSONArray() : first.getJSONArray("Sounds")) {
                JSONObject shown = (JSONObject) ((JSONObject) sound).clone();
                shown.put("Url", c.url(FeedApi.voice("honor", shown.getString("Url"))));
                sounds.add(shown);
            }
            item.put("Sounds", sounds);
            item.put("Parises", first.getJSONArray("Praises") == null ? new JSONArray() : first.getJSONArray("Praises"));
            item.put("Replys", first.getJSONArray("Replys") == null ? new JSONArray() : first.getJSONArray("Replys"));
            items.add(item);
        }
        return items;
    }

    /** The people of an award (HonorUser). */
    private Object awardees(Call c) {
        JSONArray users = new JSONArray();
        for (JSONObject row : award(c, c.required("honorId"))) {
            JSONObject user = c.state.user(row.getString("UserId"));
            JSONObject awardee = StartApi.copy(user, "Id");
            awardee.put("Name", user.getString("UserName"));
            awardee.put("HeadIcon", user.getString("HeadIco"));
            users.add(awardee);
        }
        return users;
    }

    private static JSONArray list(JSONObject row, String key) {
        if (row.getJSONArray(key) == null) {
            row.put(key, new JSONArray());
        }
        return row.getJSONArray(key);
    }

    /** The caller praises an award, once. */
    private Object praise(Call c) {
        JSONArray praises = list(award(c, c.required("honorId")).get(0), "Praises");
        for (Object praise : praises) {
            if (State.sameValue(((JSONObject) praise).get("AimedUserId"), c.user.get("Id"))) {
                throw Call.fail("你已经点过赞啦");
            }
        }
        JSONObject praise = new JSONObject();
        praise.put("Id", State.newId());
        praise.put("AimedUserId", c.user.getString("Id"));
        praise.put("UserName", c.user.getString("UserName"));
        praises.add(praise);
        return praise.getString("Id");
    }

    /** The caller replies to an award; the answer is the reply's id. */
    private Object reply(Call c) {
        JSONObject reply = new JSONObject();
        reply.put("Id", State.newId());
        reply.put("AimedUserId", c.user.getString("Id"));
        reply.put("UserName", c.user.getString("UserName"));
        reply.put("Content", c.required("content"));
        list(award(c, c.required("honorId")).get(0), "Replys").add(reply);
        return reply.getString("Id");
    }

    /** The caller deletes a reply of his. */
    private Object deleteReply(Call c) {
        String id = c.required("ReplyId");
        for (JSONObject row : c.state.table("honors")) {
            if (list(row, "Replys").removeIf(r -> State.sameValue(((JSONObject) r).get("Id"), id)
                    && State.sameValue(((JSONObject) r).get("AimedUserId"), c.user.get("Id")))) {
                return id;
            }
        }
        throw Call.fail("评论不存在");
    }

    /** How long the giver may take an award back. */
    private static final int TAKE_BACK_HOURS = 24;

    /** The giver takes back an award within TAKE_BACK_HOURS of giving it. */
    private Object delete(Call c) {
        List<JSONObject> award = award(c, c.required("honorId"));
        JSONObject first = award.get(0);
        if (!State.sameValue(first.get("CreatorId"), c.user.get("Id"))) {
            throw Call.fail("只能撤回自己颁发的荣誉");
        }
        if (java.time.LocalDateTime.parse(first.getString("CreateTime").replace(' ', 'T')).plusHours(TAKE_BACK_HOURS).isBefore(java.time.LocalDateTime.now())) {
            throw Call.fail("颁发超过24小时不能撤回");
        }
        c.state.table("honors").removeAll(award);
        return award.size();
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
            if (!c.param("UpdateUserId").isEmpty() && !State.sameValue(c.param("UpdateUserId"), user.getString("Id"))) {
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
     * the whole company; with the asking user's own row and the latest honors; IsEnable the company's "HonorRankEnable"
     * (its honor score can be exchanged).
     */
    private Object rankings(Call c) {
        String from = c.param("StartTime");
        String to = c.param("EndTime");
        List<JSONObject> items = new ArrayList<>();
        JSONObject mine = null;
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (!c.param("targetTenantIds").isEmpty() && !c.param("targetTenantIds").contains(user.getString("TenantId"))) {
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
            int spent = 0;
            for (JSONObject exchange : c.state.where("honorExchanges", "UserId", user.getString("Id"))) {
                spent += exchange.getIntValue("Score");
            }
            item.put("AvailableScore", String.valueOf(scoreOf(c, user, "", "") - spent));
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
        rank.put("IsEnable", c.company().getIntValue("HonorRankEnable"));
        rank.put("Models", c.page(items));
        rank.put("MyData", mine);
        rank.put("TopHonors", topHonors(c));
        return rank;
    }
}
