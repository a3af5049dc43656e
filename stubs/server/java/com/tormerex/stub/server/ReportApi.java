// A stand-in for the app's business server: the daily report.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mDailyReport/HaveData: "1" when a store of the asking user's company has daily reports (table "dailyReports", with
 * TenantId), else "0". mDailyReport/*: a store's takings of a day are rows of "turnover": {TenantId, Date, Value};
 * its target of a month a row of "turnoverTargets": {TenantId, Month, Value}.
 */
public final class ReportApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mDailyReport/HaveData", this::haveData);
        routes.user("mDailyReport/GetTenantTurnoverTotalData", this::turnoverTotal);
        routes.user("mDailyReport/GetMultTenantGroupDailyReportListByDate", this::groupReports);
    }

    private Object haveData(Call c) {
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", c.company().getString("Id"))) {
            if (!c.state.where("dailyReports", "TenantId", tenant.getString("Id")).isEmpty()) {
                return "1";
            }
        }
        return "0";
    }

    /** The code of the daily report of takings, whose rows are the "turnover" table. */
    private static final String TURNOVER = "RB01";

    /**
     * The company's stores grouped by area (groupType 1) or brand (2), each with its report of the code for the day
     * (totalType 0) or the week ending that day (1), as CheckReportByGroup; a store that sent none has no items.
     */
    private Object groupReports(Call c) {
        LocalDate last = LocalDate.parse(c.required("targetDate"));
        LocalDate first = c.i("totalType", 0) == 1 ? last.minusDays(6) : last;
        String by = c.i("groupType", 1) == 2 ? "BrandId" : "AreaId";
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", c.company() == null ? null : c.company().getString("Id"))) {
            if (tenant.getIntValue("OrgCatgory") != 2) {
                continue;
            }
            JSONObject group = groups.computeIfAbsent(tenant.getString(by), key -> {
                JSONObject g = new JSONObject();
                g.put("GroupName", c.state.nameOf(by.equals("AreaId") ? "areas" : "brands", key));
                g.put("Groups", new JSONArray());
                return g;
            });
            JSONObject report = new JSONObject();
            report.put("TenantId", tenant.getString("Id"));
            report.put("TenantName", tenant.getString("Name"));
            report.put("DailyReportId", tenant.getString("Id") + " " + last);
            JSONArray items = new JSONArray();
            float value = 0;
            boolean sent = false;
            for (JSONObject row : TURNOVER.equals(c.p("code")) ? c.state.where("turnover", "TenantId", tenant.getString("Id")) : List.<JSONObject>of()) {
                LocalDate day = LocalDate.parse(row.getString("Date"));
                if (!day.isBefore(first) && !day.isAfter(last)) {
                    value += row.getFloatValue("Value");
                    sent = true;
                }
            }
            if (sent) {
                JSONObject item = new JSONObject();
                item.put("Id", TURNOVER);
                item.put("Name", "营业额");
                item.put("Value", new BigDecimal(value).stripTrailingZeros().toPlainString());
                item.put("Unit", "元");
                items.add(item);
            }
            report.put("ReportItems", items);
            group.getJSONArray("Groups").add(report);
        }
        for (JSONObject group : groups.values()) {
            int sent = 0;
            for (Object report : group.getJSONArray("Groups")) {
                sent += ((JSONObject) report).getJSONArray("ReportItems").isEmpty() ? 0 : 1;
            }
            group.put("Des", "已填报" + sent + "/" + group.getJSONArray("Groups").size());
        }
        return new JSONArray(new ArrayList<>(groups.values()));
    }

    /** The takings of the day and of its month so far, and the month's target, of the stores asked (all the company's without targetTenantIds), as TurnoverItem. */
    private Object turnoverTotal(Call c) {
        String date = c.required("targetDate");
        String month = date.substring(0, 7);
        List<String> asked = Arrays.asList(c.p("targetTenantIds").split(","));
        String company = c.company() == null ? null : c.company().getString("Id");
        float day = 0;
        float monthValue = 0;
        float target = 0;
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", company)) {
            if (!c.p("targetTenantIds").isEmpty() && !asked.contains(tenant.getString("Id"))) {
                continue;
            }
            for (JSONObject row : c.state.where("turnover", "TenantId", tenant.getString("Id"))) {
                String d = row.getString("Date");
                day += d.equals(date) ? row.getFloatValue("Value") : 0;
                monthValue += d.startsWith(month) && d.compareTo(date) <= 0 ? row.getFloatValue("Value") : 0;
            }
            for (JSONObject row : c.state.where("turnoverTargets", "TenantId", tenant.getString("Id"))) {
                target += month.equals(row.getString("Month")) ? row.getFloatValue("Value") : 0;
            }
        }
        JSONObject item = new JSONObject();
        item.put("CurDayValue", day);
        item.put("CurMonthValue", monthValue);
        item.put("TargetValue", target);
        item.put("Unit", "元");
        return item;
    }
}
