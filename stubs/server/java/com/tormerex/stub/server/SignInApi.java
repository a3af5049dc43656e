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
 */
public final class SignInApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Attendances/SetSignInByUser", this::signIn);
        routes.user("Attendances/GetRecordsByUser", this::records);
        routes.user("HomeInfo/GetInspectionCommonSettings", this::commonSettings);
        routes.user("Attendances/GetRecordsByUserToReport", this::report);
    }

    /** A sign-in of the asking user where they are, with a note and the uploaded pictures. */
    private Object signIn(Call c) {
        c.once();
        JSONObject row = new JSONObject();
        row.put("id", State.newId());
        row.put("UserId", c.user.getString("Id"));
        row.put("sTime", c.required("sTime"));
        row.put("sType", c.i("sType", 2));
        row.put("address", c.required("address"));
        row.put("gps", c.required("gps"));
        row.put("note", c.p("note"));
        JSONArray pics = new JSONArray();
        for (Object image : c.p("pics").isEmpty() ? new JSONArray() : JSON.parseArray(c.p("pics"))) {
            JSONObject pic = new JSONObject();
            pic.put("pic", c.url(((JSONObject) image).getString("Url")));
            pic.put("minPic", c.url(((JSONObject) image).getString("MinUrl")));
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
        for (JSONObject row : c.state.where("signInRecords", "UserId", c.p("targetUserId").isEmpty() ? c.user.getString("Id") : c.p("targetUserId"))) {
            if (row.getString("sTime").startsWith(day)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> a.getString("sTime").compareTo(b.getString("sTime")));
        return rows;
    }

    /** A user's sign-ins from startDate to endDate by day (SignInStatistic): the count, how many away from the store, the records. */
    private Object report(Call c) {
        String from = c.required("startDate");
        String to = c.required("endDate");
        JSONObject days = new JSONObject(new java.util.TreeMap<>());
        for (JSONObject row : c.state.where("signInRecords", "UserId", c.p("targetUserId").isEmpty() ? c.user.getString("Id") : c.p("targetUserId"))) {
            String day = row.getString("sTime").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                JSONObject stat = days.getJSONObject(day);
                if (stat == null) {
                    stat = new JSONObject();
                    stat.put("date", day + " 00:00:00");
                    stat.put("details", new JSONArray());
                    days.put(day, stat);
                }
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
}
