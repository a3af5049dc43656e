// A stand-in for the app's business server: daily reports.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * mDailyReport/*. A store's takings of a day are rows of "turnover": {TenantId, Date, Value}; its target of a
 * month a row of "turnoverTargets": {TenantId, Month, Value}.
 */
public final class ReportApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mDailyReport/GetTenantTurnoverTotalData", this::turnoverTotal);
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
