// A stand-in for the app's business server: personnel (HR) settings.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONObject;

/** Personnel/GetConfig: the asking user's HR rights, all of them for a role with the permission "ManageUser". */
public final class PersonnelApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Personnel/GetConfig", this::config);
    }

    private Object config(Call c) {
        boolean manage = c.state.role(c.user).getJSONArray("Permissions").contains("ManageUser");
        JSONObject config = new JSONObject();
        for (String right : new String[] {"EditPermission", "HolidayPermission", "RegularPermission", "ManagePermission",
                "WarnPermission", "LeavePermission", "SalaryManagement", "ConfirmPosition"}) {
            config.put(right, manage);
        }
        return config;
    }
}
