// A stand-in for the app's business server: the daily report.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONObject;

/** mDailyReport/HaveData: "1" when a store of the asking user's company has daily reports (table "dailyReports", with TenantId), else "0". */
public final class ReportApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mDailyReport/HaveData", this::haveData);
    }

    private Object haveData(Call c) {
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", c.company().getString("Id"))) {
            if (!c.state.where("dailyReports", "TenantId", tenant.getString("Id")).isEmpty()) {
                return "1";
            }
        }
        return "0";
    }
}
