// A stand-in for the app's business server: attendance (clock-in rights and places).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
        routes.user("AttendancesShift/SaveAttendanceCode", this::saveCode);
        routes.user("AttendancesShift/ApplyAttendanceCode", this::applyCode);
        routes.user("AttendancesShift/CheckAttendanceCode", this::checkCode);
        routes.user("AttendancesShift/GetAttendanceCodeList", this::codeList);
        routes.user("AttendancesShift/GetAttendanceCodeListByUser", this::codeList);
        routes.user("AttendancesShift/GetAttendanceCodeDetail", this::codeDetail);
        routes.user("AttendancesShift/GetAttendanceCodeDetailByLoginName", this::codeDetail);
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
        JSONObject bound = binding(c, c.user.getString("Id"));
        role.put("BindCodeStatus", bound == null ? 0 : 1);
        role.put("BindCode", bound == null ? "" : bound.getString("BindCode"));
        role.put("BindDeviceName", bound == null ? "" : bound.getString("BindDeviceName"));
        JSONObject apply = lastApply(c, c.user.getString("Id"));
        role.put("ApplyCode", apply == null ? "" : apply.getString("CodeBind"));
        role.put("ApplyCodeStatus", apply == null ? 0 : apply.getIntValue("CodeStatus"));
        role.put("ApplyDeviceName", apply == null ? "" : apply.getString("TargetDeviceName"));
        return role;
    }

    /** The clock-in places of the asking user's store. */
    private Object locations(Call c) {
        return c.state.where("attendanceLocations", "TenantId", c.user.getString("TenantId"));
    }

    /** The asking user's binding (table "attendanceBindings": UserId, BindCode, BindDeviceName), or null. */
    private static JSONObject binding(Call c, String userId) {
        return c.state.find("attendanceBindings", "UserId", userId);
    }

    /** The user's latest device application (table "attendanceCodes"), or null. */
    private static JSONObject lastApply(Call c, String userId) {
        List<JSONObject> rows = c.state.where("attendanceCodes", "UserId", userId);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** Binds the asking user to the device ApplyCode names: a first binding, or a checker's own. */
    private Object saveCode(Call c) {
        String code = c.required("ApplyCode");
        JSONObject bound = binding(c, c.user.getString("Id"));
        if (bound != null && !code.equals(bound.getString("BindCode")) && c.i("IsCheckor", 0) != 1) {
            throw Call.fail("账号已绑定其他设备，请提交更换申请");
        }
        if (bound == null) {
            bound = c.state.insert("attendanceBindings", new JSONObject());
            bound.put("UserId", c.user.getString("Id"));
        }
        bound.put("BindCode", code);
        bound.put("BindDeviceName", c.p("TargetDeviceName"));
        JSONObject apply = application(c, code);
        apply.put("CodeStatus", 1);
        apply.put("CheckTime", State.now());
        return "绑定成功";
    }

    /** A device-change application, pending until a checker answers it. */
    private Object applyCode(Call c) {
        c.required("ReMark");
        application(c, c.required("ApplyCode")).put("CodeStatus", 0);
        return "提交申请成功";
    }

    private static JSONObject application(Call c, String code) {
        JSONObject row = new JSONObject();
        row.put("RecordId", State.newId());
        row.put("UserId", c.user.getString("Id"));
        row.put("UserName", c.user.getString("UserName"));
        row.put("LoginName", c.user.getString("LoginName"));
        row.put("TenantId", c.user.getString("TenantId"));
        row.put("CurrentDeviceName", c.p("CurrentDeviceName"));
        row.put("TargetDeviceName", c.p("TargetDeviceName"));
        row.put("CodeBind", code);
        row.put("HistoryCodeBind", c.p("BindCode"));
        row.put("Reason", c.p("ReMark"));
        row.put("CreateTime", State.now());
        c.state.table("attendanceCodes").add(row);
        return row;
    }

    /** A checker agrees (1: the user is bound to the new device) or refuses (2). */
    private Object checkCode(Call c) {
        JSONObject apply = c.state.find("attendanceCodes", "RecordId", c.required("RecordId"));
        if (apply == null || apply.getIntValue("CodeStatus") != 0) {
            throw Call.fail("该申请已处理");
        }
        int status = c.i("CodeStatus", 0);
        apply.put("CodeStatus", status);
        apply.put("CheckTime", State.now());
        apply.put("CheckorName", c.user.getString("UserName"));
        apply.put("CheckorId", c.user.getString("Id"));
        if (status == 1) {
            JSONObject bound = binding(c, apply.getString("UserId"));
            if (bound == null) {
                bound = c.state.insert("attendanceBindings", new JSONObject());
                bound.put("UserId", apply.getString("UserId"));
            }
            bound.put("BindCode", apply.getString("CodeBind"));
            bound.put("BindDeviceName", apply.getString("TargetDeviceName"));
        }
        return status == 1 ? "已同意" : "已拒绝";
    }

    /** The applications of the checker's company (pending first), or of one user; "KeyWord" filters by name. */
    private Object codeList(Call c) {
        String target = c.p("targetUserId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.table("attendanceCodes")) {
            boolean mine = target.isEmpty() ? State.sameValue(row.get("TenantId"), c.user.getString("TenantId"))
                    && row.getString("Reason") != null && !row.getString("Reason").isEmpty() : State.sameValue(row.get("UserId"), target);
            if (mine && (c.p("KeyWord").isEmpty() || String.valueOf(row.get("UserName")).contains(c.p("KeyWord")))) {
                rows.add(0, row);
            }
        }
        rows.sort((a, b) -> Integer.compare(a.getIntValue("CodeStatus") == 0 ? 0 : 1, b.getIntValue("CodeStatus") == 0 ? 0 : 1));
        return c.page(rows);
    }

    /** One application by RecordId, or the asking user's latest. */
    private Object codeDetail(Call c) {
        JSONObject row = c.p("RecordId").isEmpty() ? lastApply(c, c.user.getString("Id")) : c.state.find("attendanceCodes", "RecordId", c.p("RecordId"));
        if (row == null) {
            throw Call.fail("没有申请记录");
        }
        JSONObject detail = new JSONObject(row);
        detail.put("CodeStastus", row.get("CodeStatus"));
        return detail;
    }
}
