// A stand-in for the app's business server: memos (reminders at a time, with a repeat rule).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Warn/*. Memos are rows of the table "warns": {Id, UserId, Content, WarnTime ("yyyy-MM-dd HH:mm"),
 * LockTime, Repeat, CreateTime}; each user sees only their own.
 */
public final class ScheduleApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Warn/GetWarnDateByMonth", c -> mine(c, c.required("selectedMonth"), "9999"));
        routes.user("Warn/GetMyWarns", c -> c.page(mine(c, c.param("StartTime"), c.param("EndTime"))));
        routes.user("Warn/GetNextWarns", c -> mine(c, c.required("selectedTime"), "9999"));
        routes.user("Warn/GetWarnDetail", c -> warn(c, "Id"));
        routes.user("Warn/CreateWarn", this::create);
        routes.user("Warn/UpdateWarn", this::update);
        routes.user("Warn/DeleteWarn", this::delete);
    }

    /** The asking user's memos whose time is from "from" (or in that month) to "to", by time; all of them with no "from". */
    private static List<JSONObject> mine(Call c, String from, String to) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.where("warns", "UserId", c.user.getString("Id"))) {
            String time = row.getString("WarnTime");
            if (time.startsWith(from) || time.compareTo(from) >= 0 && time.compareTo(to) <= 0 && from.length() > 7) {
                found.add(row);
            }
        }
        found.sort((a, b) -> a.getString("WarnTime").compareTo(b.getString("WarnTime")));
        return found;
    }

    private static JSONObject warn(Call c, String key) {
        JSONObject row = c.state.find("warns", "Id", c.required(key));
        if (row == null || !State.sameValue(row.getString("UserId"), c.user.getString("Id"))) {
            throw Call.fail("提醒不存在");
        }
        return row;
    }

    /** Stores the memo; answers its Id and CreateTime (CreateScheduleResult). */
    private Object create(Call c) {
        c.once();
        JSONObject row = new JSONObject();
        row.put("UserId", c.user.getString("Id"));
        row.put("CreateTime", State.now());
        fill(c, row);
        c.state.insert("warns", row);
        return StartApi.copy(row, "Id", "CreateTime");
    }

    private Object update(Call c) {
        c.once();
        fill(c, warn(c, "warnId"));
        return "";
    }

    private Object delete(Call c) {
        c.state.table("warns").remove(warn(c, "warnId"));
        return "";
    }

    private static void fill(Call c, JSONObject row) {
        row.put("Content", c.required("content"));
        row.put("WarnTime", c.required("warnTime"));
        row.put("LockTime", c.param("lockTime"));
        row.put("Repeat", c.param("repeat"));
    }
}
