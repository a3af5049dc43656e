// A stand-in for the app's business server: store inspection (QSC) settings.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Inspection/GetInspectionConfig (InspectionSetting): the settings tab for a role that may manage
 * templates, the problem focus for one that sees stores.
 */
public final class InspectionApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Inspection/GetInspectionConfig", this::config);
    }

    private Object config(Call c) {
        JSONArray permissions = c.state.role(c.user).getJSONArray("Permissions");
        JSONObject setting = new JSONObject();
        setting.put("ShowInspectionSetting", permissions.contains("ManageTemplate") ? 1 : 0);
        setting.put("ShowProblemFocus", permissions.contains("ViewAllStores") || permissions.contains("ViewOwnStores") ? 1 : 0);
        return setting;
    }
}
