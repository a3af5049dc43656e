// A stand-in for the app's business server: store inspection (QSC) settings and reports.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Inspection/GetInspectionConfig (InspectionSetting): the settings tab for a role that may manage
 * templates, the problem focus for one that sees stores. Inspection/*: an inspection of a store is a row of
 * "inspectionReports": {TemplateId, InspectionName, TenantId, UserId, Date, Duty, ScoreType,
 * Points: [{PointId, PiontName, Items: [{ItemName, KeyPoint, IsOk, Score, ...}]}]}.
 */
public final class InspectionApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Inspection/GetInspectionConfig", this::config);
        routes.user("Inspection/GetCalendarDetailByDateByTenant", this::report);
    }

    private Object config(Call c) {
        JSONArray permissions = c.state.role(c.user).getJSONArray("Permissions");
        JSONObject setting = new JSONObject();
        setting.put("ShowInspectionSetting", permissions.contains("ManageTemplate") ? 1 : 0);
        setting.put("ShowProblemFocus", permissions.contains("ViewAllStores") || permissions.contains("ViewOwnStores") ? 1 : 0);
        return setting;
    }

    /** The inspection of one template at one store on one day, as QSCInspectionSingleReport. */
    private Object report(Call c) {
        JSONObject row = null;
        for (JSONObject r : c.state.where("inspectionReports", "TemplateId", c.required("TemplateId"))) {
            if (State.sameValue(r.getString("TenantId"), c.p("targetTenantId")) && c.p("DateNow").equals(r.getString("Date"))
                    && (c.p("targetUserId").isEmpty() || State.sameValue(r.getString("UserId"), c.p("targetUserId")))) {
                row = r;
            }
        }
        if (row == null) {
            throw Call.fail("暂无巡检数据");
        }
        // allOrImportant 2: key items only; unqualified 1: failed items only.
        boolean keyOnly = c.i("allOrImportant", 1) == 2;
        boolean failedOnly = c.i("unqualified", 2) == 1;
        int count = 0;
        int failed = 0;
        JSONArray points = new JSONArray();
        for (Object p : row.getJSONArray("Points")) {
            JSONObject point = StartApi.copy((JSONObject) p, "PointId", "PiontName");
            point.put("Id", point.getString("PointId"));
            point.put("TenantId", row.getString("TenantId"));
            JSONArray items = new JSONArray();
            for (Object i : ((JSONObject) p).getJSONArray("Items")) {
                JSONObject item = (JSONObject) i;
                count++;
                failed += item.getIntValue("IsOk") == 0 ? 1 : 0;
                if ((!keyOnly || item.getIntValue("KeyPoint") == 1) && (!failedOnly || item.getIntValue("IsOk") == 0)) {
                    items.add(item);
                }
            }
            point.put("Items", items);
            point.put("ItemCount", items.size());
            if (!items.isEmpty()) {
                points.add(point);
            }
        }
        JSONObject report = StartApi.copy(row, "InspectionName", "Duty", "ScoreType", "Summary");
        report.put("TenantName", c.state.nameOf("tenants", row.getString("TenantId")));
        report.put("Content", "共检查" + count + "项，合格" + (count - failed) + "项，不合格" + failed + "项");
        report.put("Points", points);
        return report;
    }
}
