// A stand-in for the app's business server: attendance (clock-in rights and places).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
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
        routes.user("Attendances/SetLocationsByTenant", this::setLocations);
        routes.user("AttendancesShift/ShiftPunchClock", this::punchDay);
        routes.user("AttendancesShift/SetSignInByUser", this::punch);
        routes.user("AttendancesShift/SetAttenNormal", this::setNormal);
        routes.user("AttendancesShift/GetMonthShiftInfo", this::monthShifts);
        routes.user("AttendancesShift/GetMissingCardDayOfMonth", this::missingDays);
        routes.user("AttendancesShift/GetAttendanceListByUser", this::shiftGroups);
        routes.user("AttendancesShift/SchedulingGet", this::scheduling);
        routes.user("AttendancesShift/BatchChargeShift", this::batchCharge);
        routes.user("AttendancesShift/GetMonthShiftArrangementAll", this::monthArrangements);
        routes.user("AttendancesShift/GetAttendanceByCUserList", this::dayStatistics);
        routes.user("AttendancesShift/GetMonthSummaryAll", this::monthStatistics);
        routes.user("AttendancesShift/GetAttendanceDetailByDateList", this::dayByGroup);
        routes.user("AttendancesShift/GetMyMonthAttendanceDetail", this::myMonth);
        routes.user("AttendancesShift/GetMonthSummaryByUserIdWithStatus", this::monthPeople);
        routes.user("AttendancesShift/GetOvertimeWorkUsers", this::overtimeUsers);
        routes.user("AttendancesShift/SetOvertimeWorkUsers", this::setOvertime);
        routes.user("AttendancesShift/DeleteOvertimeWorkUsers", this::deleteOvertime);
        routes.user("AttendancesShift/SaveAttendanceCode", this::saveCode);
        routes.user("AttendancesShift/ApplyAttendanceCode", this::applyCode);
        routes.user("AttendancesShift/CheckAttendanceCode", this::checkCode);
        routes.user("AttendancesShift/GetAttendanceCodeList", this::codeList);
        routes.user("AttendancesShift/GetAttendanceCodeListByUser", this::codeList);
        routes.user("AttendancesShift/GetAttendanceCodeDetail", this::codeDetail);
        routes.user("AttendancesShift/GetAttendanceCodeDetailByLoginName", this::codeDetail);
    }

    /** The asking user's attendance role (Role); CheckorList: the others of the company who check device changes (IsCheckor). */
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
        JSONArray checkors = new JSONArray();
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (State.isActive(user) && c.state.role(user).getIntValue("IsAdmin") == 3 && !State.sameValue(user.get("Id"), c.user.get("Id"))) {
                JSONObject checkor = StartApi.copy(user, "UserName", "LoginName", "TenantId");
                checkor.put("UserId", user.getString("Id"));
                checkor.put("ImgUrl", c.url(user.getString("HeadIco")));
                checkor.put("TenantName", c.state.nameOf("tenants", user.getString("TenantId")));
                checkor.put("OrgName", c.state.nameOf("orgs", user.getString("OrgId")));
                checkor.put("PosName", c.state.nameOf("positions", user.getString("PositionId")));
                checkors.add(checkor);
            }
        }
        role.put("CheckorList", checkors);
        JSONObject bound = binding(c, c.user.getString("Id"));
        role.put("BindCodeStatus", bound == null ? 0 : 1);
        role.put("BindCode", bound == null ? "" : bound.getString("BindCode"));
        role.put("BindDeviceName", bound == null ? "" : bound.getString("BindDeviceName"));
        JSONObject apply = lastApply(c, c.user.getString("Id"));
        role.put("ApplyCode", apply == null ? "" : apply.getString("HistoryCodeBind"));
        role.put("ApplyCodeStatus", apply == null ? 0 : apply.getIntValue("CodeStatus"));
        role.put("ApplyDeviceName", apply == null ? "" : apply.getString("TargetDeviceName"));
        return role;
    }

    /** The store whose places are read or set: targetTenantId, else the asking user's. */
    private static String tenant(Call c) {
        return c.param("targetTenantId").isEmpty() ? c.user.getString("TenantId") : c.param("targetTenantId");
    }

    /** The clock-in places of the store. */
    private Object locations(Call c) {
        return c.state.where("attendanceLocations", "TenantId", tenant(c));
    }

    /** Replaces the store's clock-in places (locations of type 1, Wi-Fi of type 2) with the list sent. */
    private Object setLocations(Call c) {
        JSONArray sent = JSON.parseArray(c.required("Locations"));
        String tenant = tenant(c);
        c.state.table("attendanceLocations").removeIf(row -> State.sameValue(row.get("TenantId"), tenant));
        for (Object item : sent) {
            JSONObject point = (JSONObject) item;
            point.put("id", State.newId());
            point.put("TenantId", tenant);
            point.put("range", point.remove("Range"));
            point.put("createTime", State.now());
            c.state.table("attendanceLocations").add(point);
        }
        return "设置成功";
    }

    /** The asking user's binding (table "attendanceBindings": UserId, BindCode, BindDeviceName), or null. */
    private static JSONObject binding(Call c, String userId) {
        return c.state.find("attendanceBindings", "UserId", userId);
    }

    /** The user's latest device application (table "attendanceCodes": CodeBind the bound device, HistoryCodeBind the applied one), or null. */
    private static JSONObject lastApply(Call c, String userId) {
        List<JSONObject> rows = c.state.where("attendanceCodes", "UserId", userId);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** Binds the asking user to the device ApplyCode names: a first binding, or a checker's own. */
    private Object saveCode(Call c) {
        String code = c.required("ApplyCode");
        JSONObject bound = binding(c, c.user.getString("Id"));
        if (bound != null && !code.equals(bound.getString("BindCode")) && c.intParam("IsCheckor", 0) != 1) {
            throw Call.fail("账号已绑定其他设备，请提交更换申请");
        }
        if (bound == null) {
            bound = c.state.insert("attendanceBindings", new JSONObject());
            bound.put("UserId", c.user.getString("Id"));
        }
        bound.put("BindCode", code);
        bound.put("BindDeviceName", c.param("TargetDeviceName"));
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
        row.put("CurrentDeviceName", c.param("CurrentDeviceName"));
        row.put("TargetDeviceName", c.param("TargetDeviceName"));
        row.put("CodeBind", c.param("BindCode"));
        row.put("HistoryCodeBind", code);
        row.put("Reason", c.param("ReMark"));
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
        int status = c.intParam("CodeStatus", 0);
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
            bound.put("BindCode", apply.getString("HistoryCodeBind"));
            bound.put("BindDeviceName", apply.getString("TargetDeviceName"));
        }
        return status == 1 ? "已同意" : "已拒绝";
    }

    /** The applications of the checker's company (pending first), or of one user; "KeyWord" filters by name. */
    private Object codeList(Call c) {
        String target = c.param("targetUserId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.table("attendanceCodes")) {
            boolean mine = target.isEmpty() ? State.sameValue(row.get("TenantId"), c.user.getString("TenantId"))
                    && row.getString("Reason") != null && !row.getString("Reason").isEmpty() : State.sameValue(row.get("UserId"), target);
            if (mine && (c.param("KeyWord").isEmpty() || String.valueOf(row.get("UserName")).contains(c.param("KeyWord")))) {
                rows.add(0, row);
            }
        }
        rows.sort((a, b) -> Integer.compare(a.getIntValue("CodeStatus") == 0 ? 0 : 1, b.getIntValue("CodeStatus") == 0 ? 0 : 1));
        return c.page(rows);
    }

    /** One application by RecordId, or the asking user's latest. */
    private Object codeDetail(Call c) {
        JSONObject row = c.param("RecordId").isEmpty() ? lastApply(c, c.user.getString("Id")) : c.state.find("attendanceCodes", "RecordId", c.param("RecordId"));
        if (row == null) {
            throw Call.fail("没有申请记录");
        }
        JSONObject detail = new JSONObject(row);
        detail.put("CodeStastus", row.get("CodeStatus"));
        return detail;
    }

    static final String NO_SHIFT = "00000000-0000-0000-0000-000000000000";

    /** The shift a user works on a day (table "attendanceArrangements": UserId, Day, ShiftId), or null. */
    static JSONObject shiftOf(State state, String userId, String day) {
        for (JSONObject row : state.where("attendanceArrangements", "UserId", userId)) {
            if (day.equals(row.getString("Day"))) {
                return state.find("attendanceShifts", "Id", row.getString("ShiftId"));
            }
        }
        return null;
    }

    /** A user's punch of a day by its index (1 on duty, 2 off duty), or null. */
    static JSONObject punchOf(State state, String userId, String day, int index) {
        for (JSONObject row : state.where("attendancePunches", "UserId", userId)) {
            if (day.equals(row.getString("Day")) && row.getIntValue("ClockIndex") == index) {
                return row;
            }
        }
        return null;
    }

    /**
     * The status of one punch of a shift: "1" normal, "2" late, "3" early, "5" missing, "0" open now, "9" not yet.
     * On duty is late past its time plus AlowLater minutes; off duty is early before its time less AlowLeave.
     */
    static String status(boolean onDuty, String time, String clock, int allowed, String now, boolean earlierOpen) {
        if (clock != null && !clock.isEmpty()) {
            String limit = addMinutes(time, onDuty ? allowed : -allowed);
            return onDuty ? (clock.compareTo(limit) <= 0 ? "1" : "2") : (clock.compareTo(limit) >= 0 ? "1" : "3");
        }
        String dayEnd = time.substring(0, 10) + " 23:59:59";
        if (now.compareTo(dayEnd) > 0) {
            return "5";
        }
        return now.startsWith(time.substring(0, 10)) && !earlierOpen ? "0" : "9";
    }

    static String addMinutes(String time, int minutes) {
        java.time.LocalDateTime t = java.time.LocalDateTime.parse(time.replace(' ', 'T')).plusMinutes(minutes);
        return t.toString().replace('T', ' ') + (t.getSecond() == 0 ? ":00" : "");
    }

    static final String[] TAGS = {"待打卡", "正常", "迟到", "早退", "", "缺卡"};

    /** The punches of a user's day against the shift's times, as SignInInfo's Details. */
    static JSONArray details(State state, String userId, String day, JSONObject shift) {
        JSONArray details = new JSONArray();
        boolean open = false;
        for (int index = 1; index <= 2; index++) {
            boolean onDuty = index == 1;
            String time = day + " " + shift.getString(onDuty ? "OnTime" : "OffTime") + ":00";
            JSONObject punch = punchOf(state, userId, day, index);
            JSONObject item = new JSONObject();
            if (punch != null) {
                for (String key : new String[] {"ClockTime", "Location", "GPS", "WifiName", "Remark", "Reason", "Pics"}) {
                    item.put(key, punch.get(key));
                }
            }
            String status = punch != null && punch.getString("Reason") != null && punch.getString("ClockTime") == null ? "1"
                    : status(onDuty, time, item.getString("ClockTime"), shift.getIntValue(onDuty ? "AlowLater" : "AlowLeave"), State.now(), open);
            open = open || "0".equals(status);
            item.put("Time", time);
            item.put("Status", status);
            item.put("Tag", "9".equals(status) ? "" : TAGS[Integer.parseInt(status)]);
            item.put("AlowLater", shift.getIntValue("AlowLater"));
            item.put("AlowLeave", shift.getIntValue("AlowLeave"));
            details.add(item);
        }
        return details;
    }

    private static String targetUser(Call c) {
        return c.param("targetUserId").isEmpty() ? c.user.getString("Id") : c.param("targetUserId");
    }

    /** A day's shift and punches (SignInInfo): StatusCode 1 when the user has no shift that day. */
    private Object punchDay(Call c) {
        String day = c.required("day");
        JSONObject shift = shiftOf(c.state, targetUser(c), day);
        JSONObject info = new JSONObject();
        info.put("IsChangedDate", false);
        JSONObject plan = arrangement(c.state, targetUser(c), day);
        // 1 no shift, 2 on leave, 3 resting the whole day
        info.put("StatusCode", shift != null ? 0 : plan == null ? 1 : plan.getIntValue("LeaveType") > 0 ? 2 : 3);
        info.put("ShiftName", shift == null ? NO_SHIFT : shift.getString("ShiftName") + " " + shift.getString("OnTime") + "-" + shift.getString("OffTime"));
        info.put("ShiftId", shift == null ? NO_SHIFT : shift.getString("Id"));
        JSONArray details = shift == null ? new JSONArray() : details(c.state, targetUser(c), day, shift);
        for (Object o : details) {
            // the punch's photos as Pic (pic, minPic) at full addresses
            JSONObject item = (JSONObject) o;
            JSONArray pics = new JSONArray();
            for (Object path : item.getJSONArray("Pics") == null ? new JSONArray() : item.getJSONArray("Pics")) {
                pics.add(new JSONObject().fluentPut("pic", c.url((String) path)).fluentPut("minPic", c.url((String) path)));
            }
            item.put("Pics", pics);
        }
        info.put("Details", details);
        return info;
    }

    /**
     * A punch of the asking user: on duty (ClockIndex 1) or off duty (2); a later punch replaces the earlier one.
     * Its photos Pic1..PicN (uploaded images' names) are kept as their paths ("Pics").
     */
    private Object punch(Call c) {
        String day = c.required("Day");
        int index = c.intParam("ClockIndex", 0);
        if (shiftOf(c.state, c.user.getString("Id"), day) == null || index < 1 || index > 2) {
            throw Call.fail("今天未给您排班");
        }
        JSONObject row = punchOf(c.state, c.user.getString("Id"), day, index);
        if (row == null) {
            row = c.state.insert("attendancePunches", new JSONObject());
        }
        row.put("UserId", c.user.getString("Id"));
        row.put("Day", day);
        row.put("ClockIndex", index);
        row.put("ClockTime", c.required("ClockTime"));
        for (String key : new String[] {"Location", "GPS", "WifiName", "Remark", "ShiftId", "IsFieldLog"}) {
            row.put(key, c.param(key));
        }
        JSONArray pics = new JSONArray();
        for (int i = 1; !c.param("Pic" + i).isEmpty(); i++) {
            pics.add(FeedApi.stored("attendance", c.param("Pic" + i)));
        }
        row.put("Pics", pics);
        return "打卡成功";
    }

    /** An admin sets a punch of a user's day as normal, with a reason. */
    private Object setNormal(Call c) {
        String day = c.required("targetDate");
        int index = c.intParam("Index", 0);
        JSONObject row = punchOf(c.state, targetUser(c), day, index);
        if (row == null) {
            row = c.state.insert("attendancePunches", new JSONObject());
            row.put("UserId", targetUser(c));
            row.put("Day", day);
            row.put("ClockIndex", index);
        }
        row.put("Reason", c.required("Reason"));
        return "设置成功";
    }

    /** A passed 补卡 approval's punch of a user's day (index 1 on duty, 2 off duty): at the shift's time, with the approval's reason. */
    static void makeUp(State state, String userId, String day, int index, String reason) {
        JSONObject shift = shiftOf(state, userId, day);
        if (shift == null || index < 1 || index > 2) {
            return;
        }
        JSONObject row = punchOf(state, userId, day, index);
        if (row == null) {
            row = state.insert("attendancePunches", new JSONObject());
            row.put("UserId", userId);
            row.put("Day", day);
            row.put("ClockIndex", index);
        }
        row.put("ClockTime", day + " " + shift.getString(index == 1 ? "OnTime" : "OffTime") + ":00");
        row.put("Reason", reason);
    }

    /** The month's shifts, rests and leaves of a user by "d" + day of month (DayShift). */
    private Object monthShifts(Call c) {
        String month = c.required("month");
        JSONObject days = new JSONObject();
        for (JSONObject row : c.state.where("attendanceArrangements", "UserId", targetUser(c))) {
            String day = row.getString("Day");
            JSONObject shift = c.state.find("attendanceShifts", "Id", row.getString("ShiftId"));
            JSONObject rest = c.state.find("attendanceRestTypes", "RestId", row.getIntValue("RestType"));
            JSONObject leave = c.state.find("attendanceLeaveTypes", "LeaveId", row.getIntValue("LeaveType"));
            if ((shift != null || rest != null || leave != null) && day.replace("-", "").startsWith(month)) {
                JSONObject dayShift = new JSONObject();
                dayShift.put("Shift", shift == null ? null : shift.getString("Id"));
                dayShift.put("ShiftName", shift == null ? null : shift.getString("ShiftName"));
                dayShift.put("Rest", rest == null ? 0 : rest.getIntValue("RestId"));
                dayShift.put("RestName", rest == null ? null : rest.getString("RestName"));
                dayShift.put("Leave", leave == null ? 0 : leave.getIntValue("LeaveId"));
                dayShift.put("LeaveName", leave == null ? null : leave.getString("LeaveName"));
                days.put("d" + Integer.parseInt(day.substring(8)), dayShift);
            }
        }
        return days;
    }

    /** The days of a month ("yyyy-MM") on which the asking user missed a punch of the shift. */
    private Object missingDays(Call c) {
        String month = c.required("month");
        List<String> days = new ArrayList<>();
        for (JSONObject row : c.state.where("attendanceArrangements", "UserId", c.user.getString("Id"))) {
            String day = row.getString("Day");
            JSONObject shift = c.state.find("attendanceShifts", "Id", row.getString("ShiftId"));
            if (shift != null && day.startsWith(month) && details(c.state, c.user.getString("Id"), day, shift).toString().contains("\"Status\":\"5\"")) {
                days.add(day + " 00:00:00");
            }
        }
        return days;
    }

    /** The attendance groups (table "attendanceGroups": GroupName, UserIds, ShiftIds) of the asking user's store. */
    private static List<JSONObject> groups(Call c) {
        return c.state.where("attendanceGroups", "TenantId", c.user.getString("TenantId"));
    }

    /** The shifts each group may plan, with the rest and leave types (ShiftGroup). */
    private Object shiftGroups(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject group : groups(c)) {
            JSONArray shifts = new JSONArray();
            for (Object id : group.getJSONArray("ShiftIds")) {
                JSONObject shift = c.state.find("attendanceShifts", "Id", id);
                JSONObject item = new JSONObject();
                item.put("ShiftId", shift.getString("Id"));
                item.put("ShiftName", shift.getString("ShiftName"));
                item.put("ShiftTimes", shift.getIntValue("ShiftTimes"));
                shifts.add(item);
            }
            JSONObject row = new JSONObject();
            row.put("GroupId", group.getString("Id"));
            row.put("GroupName", group.getString("GroupName"));
            row.put("ShiftDetail", shifts);
            list.add(row);
        }
        JSONObject result = new JSONObject();
        result.put("ShiftList", list);
        result.put("RestType", c.state.table("attendanceRestTypes"));
        result.put("LeaveType", c.state.table("attendanceLeaveTypes"));
        return result;
    }

    static JSONObject arrangement(State state, String userId, String day) {
        for (JSONObject row : state.where("attendanceArrangements", "UserId", userId)) {
            if (day.equals(row.getString("Day"))) {
                return row;
            }
        }
        return null;
    }

    /** The groups' people with what each works on theDate, and the shares on duty, resting and on leave (GroupScheduling). */
    private Object scheduling(Call c) {
        String day = c.required("theDate");
        JSONArray list = new JSONArray();
        int total = 0, due = 0, rest = 0, leave = 0;
        for (JSONObject group : groups(c)) {
            JSONArray people = new JSONArray();
            for (Object id : group.getJSONArray("UserIds")) {
                JSONObject user = c.state.user(String.valueOf(id));
                JSONObject plan = arrangement(c.state, user.getString("Id"), day);
                JSONObject item = new JSONObject();
                item.put("UserId", user.getString("Id"));
                item.put("UserName", user.getString("UserName"));
                JSONObject post = c.state.find("positions", "Id", user.getString("PositionId"));
                item.put("Station", post == null ? "" : post.getString("Name"));
                item.put("HeadIcon", user.getString("HeadIco"));
                item.put("ShiftName", plan == null ? "未排班" : plan.getString("Name"));
                if (plan != null) {
                    item.put("ShiftId", plan.getString("ShiftId"));
                    item.put("RestType", plan.getIntValue("RestType"));
                    item.put("LeaveType", plan.getIntValue("LeaveType"));
                    item.put("ShiftArrangementId", plan.getString("Id"));
                }
                total++;
                leave += plan != null && plan.getIntValue("LeaveType") > 0 ? 1 : 0;
                rest += plan != null && plan.getIntValue("RestType") > 0 ? 1 : 0;
                due += plan != null && plan.getString("ShiftId") != null && plan.getIntValue("LeaveType") == 0 ? 1 : 0;
                people.add(item);
            }
            JSONObject row = new JSONObject();
            row.put("AttendanceGroupId", group.getString("Id"));
            row.put("AttendanceGroupName", group.getString("GroupName"));
            row.put("IsCanCharge", c.state.role(c.user).getIntValue("IsAdmin") > 0);
            row.put("SchedulingOneDetail", people);
            list.add(row);
        }
        JSONObject result = new JSONObject();
        result.put("AttendanceList", list);
        result.put("PersentDue", total == 0 ? 0 : due * 100 / total);
        result.put("PersentRest", total == 0 ? 0 : rest * 100 / total);
        result.put("PersentLeave", total == 0 ? 0 : leave * 100 / total);
        return result;
    }

    /** Plans a shift, a rest (RestType, with ShiftId for the other half day) or a leave (LeaveType) for people on dates. */
    private Object batchCharge(Call c) {
        JSONArray days = JSON.parseArray(c.required("TheDates"));
        JSONArray users = JSON.parseArray(c.required("targetUserIds"));
        if (users.isEmpty()) {
            throw Call.fail("请选择人员");
        }
        JSONObject shift = c.state.find("attendanceShifts", "Id", c.param("ShiftId"));
        JSONObject restType = c.state.find("attendanceRestTypes", "RestId", c.intParam("RestType", 0));
        JSONObject leaveType = c.state.find("attendanceLeaveTypes", "LeaveId", c.intParam("LeaveType", 0));
        if (shift == null && restType == null && leaveType == null) {
            throw Call.fail("请选择班次");
        }
        String name = leaveType != null ? leaveType.getString("LeaveName") : restType == null ? shift.getString("ShiftName")
                : shift == null ? restType.getString("RestName") : c.intParam("RestType", 0) == 1 ? "休/" + shift.getString("ShiftName") : shift.getString("ShiftName") + "/休";
        for (Object user : users) {
            for (Object day : days) {
                JSONObject plan = arrangement(c.state, String.valueOf(user), String.valueOf(day));
                if (plan == null) {
                    plan = c.state.insert("attendanceArrangements", new JSONObject());
                    plan.put("UserId", String.valueOf(user));
                    plan.put("Day", String.valueOf(day));
                }
                plan.put("ShiftId", leaveType == null && shift != null ? shift.getString("Id") : null);
                plan.put("RestType", restType == null ? 0 : c.intParam("RestType", 0));
                plan.put("LeaveType", leaveType == null ? 0 : c.intParam("LeaveType", 0));
                plan.put("Name", name);
            }
        }
        return "排班成功";
    }

    /** What each of targetUserIds is planned on each day of the month targetDate ("yyyyMM"), by day of month (UserScheduling). */
    private Object monthArrangements(Call c) {
        String month = c.required("targetDate");
        JSONArray list = new JSONArray();
        for (Object user : JSON.parseArray(c.required("targetUserIds"))) {
            String[] names = new String[31];
            for (JSONObject plan : c.state.where("attendanceArrangements", "UserId", String.valueOf(user))) {
                if (plan.getString("Day").replace("-", "").startsWith(month)) {
                    JSONObject shift = c.state.find("attendanceShifts", "Id", plan.getString("ShiftId"));
                    names[Integer.parseInt(plan.getString("Day").substring(8)) - 1] = plan.containsKey("Name") ? plan.getString("Name")
                            : shift == null ? null : shift.getString("ShiftName");
                }
            }
            JSONObject row = new JSONObject();
            row.put("UserId", String.valueOf(user));
            row.put("ShiftNames", names);
            list.add(row);
        }
        return list;
    }

    /** The people of the asking user's attendance groups. */
    private static List<String> members(Call c) {
        List<String> ids = new ArrayList<>();
        for (JSONObject group : groups(c)) {
            for (Object id : group.getJSONArray("UserIds")) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }

    /**
     * Counts of a user's day by status, keyed like DayStatistics: ClickUser (punched at all), LateUser, LeaveEarlyUser,
     * UnClickUser (a shift with a missed or no punch), FieldPersonnelUser, LeaveUser, RestUser; TotalUser when planned.
     */
    static JSONObject dayCounts(State state, String userId, String day) {
        JSONObject counts = new JSONObject();
        JSONObject plan = arrangement(state, userId, day);
        JSONObject shift = shiftOf(state, userId, day);
        if (plan == null) {
            return counts;
        }
        counts.put("TotalUser", 1);
        counts.put("LeaveUser", plan.getIntValue("LeaveType") > 0 ? 1 : 0);
        counts.put("RestUser", plan.getIntValue("RestType") == 3 ? 1 : 0);
        if (shift != null) {
            String statuses = "";
            boolean punched = false, field = false;
            for (Object item : details(state, userId, day, shift)) {
                statuses += ((JSONObject) item).getString("Status");
                punched |= ((JSONObject) item).getString("ClockTime") != null;
            }
            for (int index = 1; index <= 2; index++) {
                JSONObject punch = punchOf(state, userId, day, index);
                field |= punch != null && "1".equals(punch.getString("IsFieldLog"));
            }
            counts.put("ClickUser", punched ? 1 : 0);
            counts.put("LateUser", statuses.contains("2") ? 1 : 0);
            counts.put("LeaveEarlyUser", statuses.contains("3") ? 1 : 0);
            counts.put("UnClickUser", !punched || statuses.contains("5") ? 1 : 0);
            counts.put("FieldPersonnelUser", field ? 1 : 0);
        }
        return counts;
    }

    /** A day's counts over the groups' people (DayStatistics). */
    private Object dayStatistics(Call c) {
        String day = c.required("targetDate");
        JSONObject total = new JSONObject();
        for (String userId : members(c)) {
            JSONObject counts = dayCounts(c.state, userId, day);
            for (String key : counts.keySet()) {
                total.put(key, total.getIntValue(key) + counts.getIntValue(key));
            }
        }
        return total;
    }

    static final String[][] DAY_TAGS = {{"UnClickUser", "未打卡"}, {"LateUser", "迟到"}, {"LeaveEarlyUser", "早退"}, {"FieldPersonnelUser", "外勤"},
        {"LeaveUser", "请假"}, {"RestUser", "休息"}};

    /** Each group's people on targetDate with their statuses as Remarks ("迟到、早退"; 正常, or 未排班 with no plan) (GroupStatistics). */
    private Object dayByGroup(Call c) {
        String day = c.required("targetDate");
        JSONArray list = new JSONArray();
        for (JSONObject group : groups(c)) {
            JSONArray people = new JSONArray();
            for (Object id : group.getJSONArray("UserIds")) {
                JSONObject user = c.state.user(String.valueOf(id));
                JSONObject counts = dayCounts(c.state, user.getString("Id"), day);
                List<String> tags = new ArrayList<>();
                for (String[] tag : DAY_TAGS) {
                    if (counts.getIntValue(tag[0]) > 0) {
                        tags.add(tag[1]);
                    }
                }
                JSONObject item = new JSONObject();
                item.put("Id", user.getString("Id"));
                item.put("Name", user.getString("UserName"));
                item.put("ImgUrl", user.getString("HeadIco"));
                item.put("OrgName", c.state.nameOf("orgs", user.getString("OrgId")));
                item.put("PosName", c.state.nameOf("positions", user.getString("PositionId")));
                item.put("Remarks", !tags.isEmpty() ? String.join("、", tags) : counts.isEmpty() ? "未排班" : "正常");
                people.add(item);
            }
            JSONObject row = new JSONObject();
            row.put("GroupId", group.getString("Id"));
            row.put("GroupName", group.getString("GroupName"));
            row.put("GroupDataList", people);
            list.add(row);
        }
        return list;
    }

    /** A month's counts up to today over the groups' people, each counted once per status (MonthStatistics). */
    private Object monthStatistics(Call c) {
        String last = c.required("targetDate");
        JSONObject total = new JSONObject();
        List<String> people = members(c);
        total.put("TotalUser", people.size());
        for (String userId : people) {
            JSONObject month = new JSONObject();
            for (int d = 1; d <= Integer.parseInt(last.substring(8)) && (last.substring(0, 8) + (d < 10 ? "0" : "") + d).compareTo(State.today()) <= 0; d++) {
                JSONObject counts = dayCounts(c.state, userId, last.substring(0, 8) + (d < 10 ? "0" : "") + d);
                for (String key : counts.keySet()) {
                    month.put(key, Math.max(month.getIntValue(key), counts.getIntValue(key)));
                }
            }
            for (String key : new String[] {"LateUser", "LeaveEarlyUser", "UnClickUser", "FieldPersonnelUser"}) {
                total.put(key, total.getIntValue(key) + month.getIntValue(key));
            }
        }
        return total;
    }

    static final String[] MONTH_KEYS = {"", "LateUser", "LeaveEarlyUser", "UnClickUser", "FieldPersonnelUser"};

    /**
     * The groups' people with days of attendanceStatus (1 late, 2 early, 3 missed, 4 field) in the month of targetDate up
     * to today (MonthStatistics.UserInfo): how many days, and for late the minutes late in all.
     */
    private Object monthPeople(Call c) {
        String last = c.required("targetDate");
        int type = c.intParam("attendanceStatus", 1);
        List<JSONObject> people = new ArrayList<>();
        for (String userId : members(c)) {
            int days = 0;
            long minutes = 0;
            for (int d = 1; d <= Integer.parseInt(last.substring(8)); d++) {
                String day = last.substring(0, 8) + (d < 10 ? "0" : "") + d;
                if (day.compareTo(State.today()) > 0 || dayCounts(c.state, userId, day).getIntValue(MONTH_KEYS[type]) == 0) {
                    continue;
                }
                days++;
                JSONObject punch = punchOf(c.state, userId, day, 1);
                if (type == 1 && punch != null && punch.getString("ClockTime") != null) {
                    minutes += java.time.Duration.between(java.time.LocalDateTime.parse(day + "T" + shiftOf(c.state, userId, day).getString("OnTime")),
                            java.time.LocalDateTime.parse(punch.getString("ClockTime").replace(' ', 'T'))).toMinutes();
                }
            }
            if (days > 0) {
                JSONObject user = c.state.user(userId);
                JSONObject row = new JSONObject();
                row.put("Id", userId);
                row.put("Name", user.getString("UserName"));
                row.put("Head", user.getString("HeadIco"));
                row.put("TenantName", c.state.nameOf("tenants", user.getString("TenantId")));
                row.put("Count", days + "天");
                row.put("Remarks", "共" + minutes + "分钟");
                people.add(row);
            }
        }
        return c.page(people);
    }

    /** A user's month up to targetDate by status (UserStatistics): the days worked, then each late, early, missed and field punch. */
    private Object myMonth(Call c) {
        String last = c.required("targetDate");
        String userId = targetUser(c);
        String[] names = {"出勤天数", "迟到", "早退", "缺卡", "外勤"};
        List<List<String>> lines = new ArrayList<>();
        for (String ignored : names) {
            lines.add(new ArrayList<>());
        }
        for (int d = 1; d <= Integer.parseInt(last.substring(8)); d++) {
            String day = last.substring(0, 8) + (d < 10 ? "0" : "") + d;
            JSONObject shift = shiftOf(c.state, userId, day);
            if (shift == null) {
                continue;
            }
            JSONArray details = details(c.state, userId, day, shift);
            boolean worked = false;
            for (int index = 1; index <= details.size(); index++) {
                JSONObject item = details.getJSONObject(index - 1);
                String clock = item.getString("ClockTime");
                String line = day + (index == 1 ? " 上班" : " 下班") + (clock == null ? "" : " " + clock.substring(11, 16));
                int status = Integer.parseInt(item.getString("Status"));
                worked |= clock != null;
                if (status == 2 || status == 3 || status == 5) {
                    lines.get(status == 5 ? 3 : status - 1).add(line);
                }
                JSONObject punch = punchOf(c.state, userId, day, index);
                if (punch != null && "1".equals(punch.getString("IsFieldLog"))) {
                    lines.get(4).add(line);
                }
            }
            if (worked) {
                lines.get(0).add(day + " " + shift.getString("ShiftName"));
            }
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            JSONArray items = new JSONArray();
            for (String line : lines.get(i)) {
                items.add(new JSONObject(java.util.Map.of("Remarks", line)));
            }
            JSONObject row = new JSONObject();
            row.put("Name", names[i]);
            row.put("Remarks", lines.get(i).size() + (i == 0 ? "天" : "次"));
            row.put("DataList", items);
            list.add(row);
        }
        return list;
    }

    /** Who works overtime (type 0) or makes up hours (type 1) on targetDate in the asking user's store (OvertimeUser). */
    private Object overtimeUsers(Call c) {
        JSONArray users = new JSONArray();
        for (JSONObject row : overtimeRows(c)) {
            JSONObject user = c.state.user(row.getString("UserId"));
            JSONObject item = new JSONObject();
            item.put("UserId", user.getString("Id"));
            item.put("UserName", user.getString("UserName"));
            item.put("PhotoAddress", user.getString("HeadIco"));
            users.add(item);
        }
        return users;
    }

    private static List<JSONObject> overtimeRows(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.where("attendanceOvertime", "TenantId", c.user.getString("TenantId"))) {
            if (row.getString("Day").equals(c.required("targetDate")) && row.getIntValue("Type") == c.intParam("type", 0)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Sets the whole list of the day and type to targetUserIds. */
    private Object setOvertime(Call c) {
        JSONArray ids = JSON.parseArray(c.required("targetUserIds"));
        c.state.table("attendanceOvertime").removeAll(overtimeRows(c));
        for (Object id : ids) {
            if (c.state.user(String.valueOf(id)) == null) {
                throw Call.fail("用户不存在");
            }
            JSONObject row = new JSONObject();
            row.put("TenantId", c.user.getString("TenantId"));
            row.put("Day", c.required("targetDate"));
            row.put("Type", c.intParam("type", 0));
            row.put("UserId", String.valueOf(id));
            c.state.table("attendanceOvertime").add(row);
        }
        return "设置成功";
    }

    /** Takes targetUserIds off the day's list of the type. */
    private Object deleteOvertime(Call c) {
        JSONArray ids = JSON.parseArray(c.required("targetUserIds"));
        c.state.table("attendanceOvertime").removeIf(row -> overtimeRows(c).contains(row) && ids.contains(row.getString("UserId")));
        return "移除成功";
    }
}
