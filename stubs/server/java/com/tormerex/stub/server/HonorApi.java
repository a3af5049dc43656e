// A stand-in for the app's business server: honors.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Honor/*. Honors are rows of the table "honors": {Id, UserId, HonorTypeId, HonorName, HonorPic, Score, CreateTime, HasDynomic}. */
public final class HonorApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Honor/GetTenantHonorUsers", this::tenantHonorUsers);
        routes.user("Honor/GetTopHonors", this::topHonors);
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
}
