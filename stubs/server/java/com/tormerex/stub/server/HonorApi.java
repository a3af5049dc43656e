// A stand-in for the app's business server: honors.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Honor/*. Honors are rows of the table "honors": {Id, UserId, HonorTypeId, HonorName, HonorPic, Score, CreateTime, HasDynomic}. */
public final class HonorApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Honor/GetTenantHonorUsers", this::tenantHonorUsers);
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
