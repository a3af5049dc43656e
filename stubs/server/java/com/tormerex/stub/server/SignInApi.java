// A stand-in for the app's business server: field sign-in.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Attendances/SetSignInByUser and GetRecordsByUser (field sign-ins, table "signInRecords": UserId, sTime, sType,
 * address, gps, note, pics) and HomeInfo/GetInspectionCommonSettings (the company's "SignInAdjustMeters" setting).
 * The team's statistics count each chosen person's days with a field sign-in; a report asked for is kept in the
 * table "signInReports" (who asked, the range, the people and their counts).
 */
public final class SignInApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Attendances/SetSignInByUser", this::signIn);
        routes.user("Attendances/GetRecordsByUser", this::records);
        routes.user("HomeInfo/GetInspectionCommonSettings", this::commonSettings);
        routes.user("Attendances/GetRecordsByUserToReport", this::report);
        routes.user("Attendances/GetRecordsByUsers", c -> team(c, c.required("endDate")));
        routes.user("Attendances/FieldSignRecordsByUsers", this::teamReport);
        routes.user("Attendances/ReportRecordsByUser", this::myReport);
    }

    /** A sign-in of the asking user where they are, with a note and the uploaded pictures. */
    private Object signIn(Call c) {
        c.once();
        JSONObject row = new JSONObject();
        row.put("id", State.newId());
        row.put("UserId", c.user.getString("Id"));
        row.put("sTime", c.required("sTime"));
        row.put("sType", c.intParam("sType", 2));
        row.put("address", c.required("address"));
        row.put("gps", c.required("gps"));
        row.put("note", c.param("note"));
        JSONArray pics = new JSONArray();
        for (Object image : c.param("pics").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("pics"))) {
            JSONObject pic = new JSONObject();
            pic.put("pic", c.url(FeedApi.stored("attendance", ((JSONObject) image).getString("Url"))));
            pic.put("minPic", c.url(FeedApi.stored("attendance", ((JSONObject) image).getString("MinUrl"))));
            pics.add(pic);
        }
        row.put("pics", pics);
        c.state.table("signInRecords").add(row);
        return "签到成功";
    }

    /** A user's sign-ins of selectDate, in time order. */
    private Object records(Call c) {
        String day = c.required("selectDate");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.where("signInRecords", "UserId", c.param("targetUserId").isEmpty() ? c.user.getString("Id") : c.param("targetUserId"))) {
            if (row.getString("sTime").startsWith(day)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> a.getString("sTime").compareTo(b.getString("sTime")));
        return rows;
    }

    /** A user's sign-ins on each day from startDate to endDate (SignInStatistic): the count, how many away from the store, the records; a day without any has 0 and none. */
    private Object report(Call c) {
        String from = c.required("startDate");
        String to = c.required("endDate");
        JSONObject days = new JSONObject(new java.util.TreeMap<>());
        for (java.time.LocalDate day = java.time.LocalDate.parse(from); day.toString().compareTo(to) <= 0; day = day.plusDays(1)) {
            JSONObject stat = new JSONObject();
            stat.put("date", day + " 00:00:00");
            stat.put("sum", 0);
            stat.put("outSigned", 0);
            stat.put("details", new JSONArray());
            days.put(day.toString(), stat);
        }
        for (JSONObject row : c.state.where("signInRecords", "UserId", c.param("targetUserId").isEmpty() ? c.user.getString("Id") : c.param("targetUserId"))) {
            String day = row.getString("sTime").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                JSONObject stat = days.getJSONObject(day);
                stat.getJSONArray("details").add(row);
                stat.put("sum", stat.getJSONArray("details").size());
                stat.put("outSigned", stat.getIntValue("outSigned") + (row.getIntValue("sType") == 2 ? 1 : 0));
            }
        }
        return new ArrayList<>(days.values());
    }

    private Object commonSettings(Call c) {
        JSONObject settings = new JSONObject();
        settings.put("CompanyId", c.company() == null ? "" : c.company().getString("Id"));
        settings.put("AllowAdjustPosition", c.state.settings().getIntValue("SignInAdjustMeters") > 0);
        settings.put("AdjustMeters", c.state.settings().getIntValue("SignInAdjustMeters"));
        return settings;
    }

    private static List<String> ids(Call c, String key) {
        return c.param(key).isEmpty() ? new ArrayList<>() : JSON.parseArray(c.param(key), String.class);
    }

    /** The company's active people chosen by targetUserIds, orgIds, storeIds, positions ("org_position" or id) or roleIds. */
    private static List<JSONObject> chosen(Call c) {
        List<String> places = ids(c, "orgIds");
        places.addAll(ids(c, "storeIds"));
        List<String> positions = new ArrayList<>();
        for (String position : ids(c, "positions")) {
            positions.add(position.substring(position.indexOf('_') + 1));
        }
        List<JSONObject> people = new ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (State.isActive(user) && (ids(c, "targetUserIds").contains(user.getString("Id")) || places.contains(user.getString("OrgId"))
                    || places.contains(user.getString("TenantId")) || positions.contains(user.getString("PositionId")) || ids(c, "roleIds").contains(user.getString("RoleId")))) {
                people.add(user);
            }
        }
        return people;
    }

    /** Each chosen person's days with a field sign-in from startDate up to (not including) end (SignInTeam). */
    private List<JSONObject> team(Call c, String end) {
        String from = c.required("startDate");
        int days = (int) java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(from), java.time.LocalDate.parse(end));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : chosen(c)) {
            java.util.Set<String> signed = new java.util.TreeSet<>();
            for (JSONObject record : c.state.where("signInRecords", "UserId", user.getString("Id"))) {
                String day = record.getString("sTime").substring(0, 10);
                if (record.getIntValue("sType") == 2 && day.compareTo(from) >= 0 && day.compareTo(end) < 0) {
                    signed.add(day);
                }
            }
            JSONObject row = new JSONObject();
            row.put("userId", user.getString("Id"));
            row.put("userName", user.getString("UserName"));
            row.put("headIco", user.getString("HeadIco"));
            row.put("tenantId", user.getString("TenantId"));
            row.put("tenantName", c.state.nameOf("tenants", user.getString("TenantId")));
            row.put("organizationId", user.getString("OrgId"));
            row.put("organizationName", c.state.nameOf("orgs", user.getString("OrgId")));
            row.put("positionId", user.getString("PositionId"));
            row.put("positionName", c.state.nameOf("positions", user.getString("PositionId")));
            row.put("outSigned", signed.size());
            row.put("notSigned", Math.max(days - signed.size(), 0));
            rows.add(row);
        }
        return rows;
    }

    /** The team's report from startDate through endDate, kept for the asking user. */
    private Object teamReport(Call c) {
        List<JSONObject> rows = team(c, java.time.LocalDate.parse(c.required("endDate")).plusDays(1).toString());
        if (rows.isEmpty()) {
            throw Call.fail("请选择统计对象");
        }
        return keepReport(c, rows);
    }

    /** One person's report (targetUserId, else the asking user) from startDate through endDate. */
    private Object myReport(Call c) {
        JSONObject user = c.state.user(c.param("targetUserId").isEmpty() ? c.user.getString("Id") : c.param("targetUserId"));
        JSONArray records = new JSONArray();
        for (JSONObject record : c.state.where("signInRecords", "UserId", user.getString("Id"))) {
            String day = record.getString("sTime").substring(0, 10);
            if (day.compareTo(c.required("startDate")) >= 0 && day.compareTo(c.required("endDate")) <= 0) {
                records.add(record);
            }
        }
        JSONObject row = new JSONObject();
        row.put("userId", user.getString("Id"));
        row.put("userName", user.getString("UserName"));
        row.put("records", records);
        return keepReport(c, List.of(row));
    }

    private Object keepReport(Call c, List<JSONObject> rows) {
        JSONObject report = new JSONObject();
        report.put("UserId", c.user.getString("Id"));
        report.put("StartDate", c.required("startDate"));
        report.put("EndDate", c.required("endDate"));
        report.put("Rows", rows);
        report.put("CreateTime", State.now());
        c.state.insert("signInReports", report);
        return "报表已生成";
    }
}
