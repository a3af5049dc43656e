// A stand-in for the app's business server: attendance (clock-in rights and places).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * AttendancesShift/GetUserPermission and Attendances/GetLocationsByTenant. A user's rights follow the
 * role's IsAdmin (3 company admin, 1 store admin); anti-cheating (one bound phone) is the company setting
 * "AttendanceAntiCheating". Clock-in places are rows of the table "attendanceLocations" (SignInPoint, with TenantId).
 */
public final class AttendanceApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("AttendancesShift/GetUserPermission", this::permission);
        routes.user("Attendances/GetLocationsByTenant", this::locations);
    }

    /** The asking user's attendance role (Role). */
    private Object permission(Call c) {
        int admin = c.state.role(c.user).getIntValue("IsAdmin");
        JSONObject role = new JSONObject();
        role.put("IsSuper", admin == 3 ? 1 : 0);
        role.put("IsCompanyAdmin", admin == 3 ? 1 : 0);
        role.put("IsStoreAdmin", admin == 1 ? 1 : 0);
        role.put("IsCheckor", admin == 3 ? 1 : 0);
        role.put("IsShiftGroupAdmin", admin > 0 ? 1 : 0);
        role.put("IsOvertimeWorkAdmin", admin == 3 ? 1 : 0);
        role.put("IsAntiCheating", c.state.settings().getIntValue("AttendanceAntiCheating"));
        role.put("CheckorList", new JSONArray());
        return role;
    }

    /** The clock-in places of the asking user's store. */
    private Object locations(Call c) {
        return c.state.where("attendanceLocations", "TenantId", c.user.getString("TenantId"));
    }
}
