// A stand-in for the app's business server: the daily report.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mDailyReport/*: the company's report templates are rows of "reportTemplates" (Code, Name, its stores TenantIds, the
 * users who fill and read it UserIds, Items: the template's items; a FillType 2 item is computed, Formula naming the
 * two items it divides). A store's report of a day is a row of "dailyReports": {TemplateId, TenantId, Date,
 * MakeUserName, Values: item id -> text, Records: its changes}. A store's takings of a day are rows of "turnover":
 * {TenantId, Date, Value} (the RB01 report's first item writes them); its target of a month a row of
 * "turnoverTargets": {TenantId, Month, Value}; a store's asked change of it a row of "targetChanges": {TenantId, Month,
 * Value, Status: 0 waiting, 1 agreed, 2 refused}. A reminder to fill in is a row of "reportReminders": {Code, TenantId,
 * Date, UserIds: the store's fillers reminded, ByUserId}; a generated report (ExportDailyReport) a row of "reportExports":
 * {Code, Date, UserId, Rows: each store's name and items}; a user's look at a day's reports of a code (checking them by
 * area or brand) a row of "reportViews": {Code, Date, UserId}.
 */
public final class ReportApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mDailyReport/HaveData", this::haveData);
        routes.user("mDailyReport/GetTenantTurnoverTotalData", this::turnoverTotal);
        routes.user("mDailyReport/GetMultTenantGroupDailyReportListByDate", c -> {
            JSONObject view = new JSONObject();
            view.put("Code", c.param("code"));
            view.put("Date", c.required("targetDate"));
            view.put("UserId", c.user.getString("Id"));
            c.state.table("reportViews").add(view);
            return groupReports(c);
        });
        routes.user("mDailyReport/GetDailyCheckStatus", this::readers);
        routes.user("mDailyReport/GetMakeDailyReportList", this::makeList);
        routes.user("mDailyReport/GetCurrentMonthAllDailyReportMakeRecordList", c -> monthRecords(c, null, null));
        routes.user("mDailyReport/GetCurrentMonthDailyReportMakeRecordList",
                c -> monthRecords(c, c.required("templateId"), tenantOf(c, c.param("targetTenantId"))));
        routes.user("mDailyReport/GetMakeDailyReportDetail", this::makeDetail);
        routes.user("mDailyReport/MakeDailyReport", this::make);
        routes.user("mDailyReport/GetDailyReportTemplateList", this::templateList);
        routes.user("mDailyReport/GetMultTenantDailyReportListByDate", this::multiList);
        routes.user("mDailyReport/GetTenantTotalListByDate", this::totals);
        routes.user("mDailyReport/GetTargetValueUpdateExamineList", this::targetChanges);
        routes.user("mDailyReport/HandleTargetValueUpdateExamine", this::handleTargetChange);
        routes.user("mDailyReport/GetTenantMakeProgress", this::progress);
        routes.user("mDailyReport/ReminderMakeByReportAndTenants", this::remind);
        routes.user("mDailyReport/GetMultTenantTurnoverGroupTotalData", this::turnoverByGroup);
        routes.user("mDailyReport/GetSingleTenantTrendComparisonReportItems", this::keyItems);
        routes.user("mDailyReport/GetMultTenantTurnoverTrendComparison", this::turnoverTrend);
        routes.user("mDailyReport/GetModifyRecordListByDailyReportId", c -> {
            JSONObject made = c.state.find("dailyReports", "Id", c.required("dailyReportId"));
            return made == null || made.getJSONArray("Records") == null ? new JSONArray() : made.getJSONArray("Records");
        });
        routes.user("mDailyReport/GetUsersByDailyReportId", this::fillers);
        routes.user("mDailyReport/ReminderMake", this::remindUsers);
        routes.user("mDailyReport/ExportDailyReport", this::export);
        routes.user("mDailyReport/GetMultTenantTurnoverTotalDataByRange", this::turnoverOfGroup);
        routes.user("mDailyReport/GetMultTenantPreMonthAnalysis", this::monthOnMonth);
        routes.user("mDailyReport/GetDailyReportTemplateDetail", c -> template(c, c.required("templateId")).getJSONArray("Items"));
        routes.user("mDailyReport/GetSingleTenantDailyReportListByDate", this::storeList);
        routes.user("mDailyReport/GetDailyReportListByDate", this::storeDay);
        routes.user("mDailyReport/GetSingleTenantTrendComparisonDetail", this::itemTrend);
        routes.user("mDailyReport/GetMultTenantTrendComparison", this::storesCompare);
        routes.user("mDailyReport/GetTenantListByDailyReportCode", this::reportStores);
        routes.user("mDailyReport/GetMultTenantDailyReportListByDailyReportCode", this::storesReports);
    }

    /** "1" when the user fills or reads a report template, else "0". */
    private Object haveData(Call c) {
        return templatesOf(c).isEmpty() ? "0" : "1";
    }

    /** The templates whose UserIds hold the caller. */
    private static List<JSONObject> templatesOf(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : c.state.table("reportTemplates")) {
            if (t.getJSONArray("UserIds").contains(c.user.getString("Id"))) {
                rows.add(t);
            }
        }
        return rows;
    }

    /** The template's stores the caller reports for: the caller's own store, or all of them from a head office. */
    private static List<String> storesOf(Call c, JSONObject template) {
        List<String> stores = new ArrayList<>();
        JSONObject own = c.state.tenant(c.user.getString("TenantId"));
        for (Object id : template.getJSONArray("TenantIds")) {
            if (own.getIntValue("OrgCatgory") != 2 || State.sameValue(id, own.getString("Id"))) {
                stores.add((String) id);
            }
        }
        return stores;
    }

    private static JSONObject template(Call c, String id) {
        JSONObject t = c.state.find("reportTemplates", "Id", id);
        if (t == null) {
            throw Call.fail("日报不存在");
        }
        return t;
    }

    /** The store asked for, else the caller's. */
    private static String tenantOf(Call c, String asked) {
        return asked.isEmpty() || "null".equals(asked) ? c.user.getString("TenantId") : asked;
    }

    private static JSONObject report(Call c, String templateId, String tenantId, String date) {
        for (JSONObject r : c.state.where("dailyReports", "TemplateId", templateId)) {
            if (State.sameValue(r.get("TenantId"), tenantId) && date.equals(r.getString("Date"))) {
                return r;
            }
        }
        return null;
    }

    /** 1 when every item to fill (FillType 1) holds a value, 3 when some do, 2 when the report holds none. */
    private static int status(JSONObject template, JSONObject report) {
        int filled = 0;
        int needed = 0;
        boolean any = false;
        for (Object o : template.getJSONArray("Items")) {
            JSONObject item = (JSONObject) o;
            String value = report == null ? "" : report.getJSONObject("Values").getString(item.getString("Id"));
            boolean has = value != null && !value.isEmpty();
            any |= has;
            if (item.getIntValue("FillType") == 1) {
                needed++;
                filled += has ? 1 : 0;
            }
        }
        return !any ? 2 : filled == needed ? 1 : 3;
    }

    /** The template's items with the report's values; a computed item divides its Formula's two values. */
    private static JSONArray items(JSONObject template, JSONObject report) {
        JSONObject values = report == null ? new JSONObject() : report.getJSONObject("Values");
        JSONArray items = new JSONArray();
        for (Object o : template.getJSONArray("Items")) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            String value = values.getString(item.getString("Id"));
            JSONArray formula = item.getJSONArray("Formula");
            if (formula != null) {
                BigDecimal[] parts = new BigDecimal[2];
                for (int i = 0; i < 2; i++) {
                    String part = values.getString(formula.getString(i));
                    parts[i] = part == null || part.isEmpty() ? null : new BigDecimal(part);
                }
                value = parts[0] == null || parts[1] == null || parts[1].signum() == 0 ? ""
                        : parts[0].divide(parts[1], 2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            }
            item.put("Value", value == null ? "" : value);
            items.add(item);
        }
        return items;
    }

    /** The caller's stores with the reports each fills on targetDate, as DailyReportGroup. */
    private Object makeList(Call c) {
        String date = c.required("targetDate");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject t : templatesOf(c)) {
            for (String store : storesOf(c, t)) {
                JSONObject group = groups.computeIfAbsent(store, key -> {
                    JSONObject g = new JSONObject();
                    g.put("TenantId", key);
                    g.put("TenantName", c.state.tenant(key).getString("Name"));
                    g.put("Reports", new JSONArray());
                    return g;
                });
                JSONObject made = report(c, t.getString("Id"), store, date);
                JSONObject r = new JSONObject();
                r.put("Id", t.getString("Id"));
                r.put("TemplateId", t.getString("Id"));
                r.put("Name", t.getString("Name"));
                r.put("Code", t.getString("Code"));
                r.put("IsSystem", t.getBooleanValue("IsSystem"));
                r.put("Date", date);
                r.put("Report", status(t, made));
                r.put("MakeUserName", made == null ? "" : made.getString("MakeUserName"));
                group.getJSONArray("Reports").add(r);
            }
        }
        return new JSONArray(new ArrayList<>(groups.values()));
    }

    /**
     * Each day of targetDate's month up to today with its Report status (1 all filled, 3 some, 2 none) over the
     * caller's reports, or over one template's report of one store.
     */
    private Object monthRecords(Call c, String templateId, String tenantId) {
        LocalDate day = LocalDate.parse(c.required("targetDate").substring(0, 7) + "-01");
        LocalDate today = LocalDate.parse(State.today());
        JSONArray days = new JSONArray();
        for (int month = day.getMonthValue(); day.getMonthValue() == month && !day.isAfter(today); day = day.plusDays(1)) {
            int all = 0;
            int filled = 0;
            int none = 0;
            for (JSONObject t : templateId == null ? templatesOf(c) : List.of(template(c, templateId))) {
                for (String store : tenantId == null ? storesOf(c, t) : List.of(tenantId)) {
                    int status = status(t, report(c, t.getString("Id"), store, day.toString()));
                    all++;
                    filled += status == 1 ? 1 : 0;
                    none += status == 2 ? 1 : 0;
                }
            }
            JSONObject row = new JSONObject();
            row.put("Date", day.toString());
            row.put("Report", all == 0 || none == all ? 2 : filled == all ? 1 : 3);
            days.add(row);
        }
        return days;
    }

    /** One store's report of a template and day: its items with values, images and files, as DailyReportResult. */
    private Object makeDetail(Call c) {
        JSONObject t = template(c, c.required("dailyReportTemplateId"));
        JSONObject made = report(c, t.getString("Id"), tenantOf(c, c.param("targetTenantId")), c.required("targetDate"));
        JSONObject result = new JSONObject();
        result.put("Items", items(t, made));
        result.put("Images", made == null ? new JSONArray() : made.getJSONArray("Images"));
        result.put("CloudDisk", made == null ? new JSONArray() : made.getJSONArray("CloudDisk"));
        return result;
    }

    /**
     * Stores the sent item values (makeDailyReportData: MakeDailyReport rows) into the store's report of makeDate,
     * with its images and files, and records the change; the RB01 report's first item is the day's takings.
     */
    private Object make(Call c) {
        JSONObject t = template(c, c.required("dailyReportTemplateId"));
        String store = tenantOf(c, c.param("targetTenantId"));
        String date = c.required("makeDate");
        if (!storesOf(c, t).contains(store)) {
            throw Call.fail("你不是该门店的填报人");
        }
        JSONObject made = report(c, t.getString("Id"), store, date);
        if (made == null) {
            made = new JSONObject();
            made.put("TemplateId", t.getString("Id"));
            made.put("TenantId", store);
            made.put("Date", date);
            made.put("Values", new JSONObject());
            made.put("Records", new JSONArray());
            c.state.insert("dailyReports", made);
        }
        List<String> changed = new ArrayList<>();
        for (Object o : JSONArray.parseArray(c.param("makeDailyReportData").isEmpty() ? "[]" : c.param("makeDailyReportData"))) {
            JSONObject sent = (JSONObject) o;
            String id = sent.getString("dailyReportTemplateItemId");
            String value = sent.getString("makeDailyReportItemValue");
            for (Object i : items(t, null)) {
                if (State.sameValue(((JSONObject) i).get("Id"), id)) {
                    changed.add(((JSONObject) i).getString("Name") + ":" + (value == null ? "" : value));
                }
            }
            made.getJSONObject("Values").put(id, value == null ? "" : value);
        }
        JSONArray images = JSONArray.parseArray(c.param("image").isEmpty() ? "[]" : c.param("image"));
        for (Object o : images) {
            JSONObject image = (JSONObject) o;
            image.put("Url", c.url(FeedApi.stored("dailyReport", image.getString("Url"))));
            image.put("MinUrl", c.url(FeedApi.stored("dailyReport", image.getString("MinUrl"))));
        }
        made.put("Images", images);
        made.put("CloudDisk", CloudDiskApi.files(c, JSONArray.parseArray(c.param("cloudDiskId").isEmpty() ? "[]" : c.param("cloudDiskId"))));
        made.put("MakeUserId", c.user.getString("Id"));
        made.put("MakeUserName", c.user.getString("UserName"));
        JSONObject record = new JSONObject();
        record.put("Date", State.now());
        record.put("Desc", c.user.getString("UserName") + (made.getJSONArray("Records").isEmpty() ? "填报" : "修改"));
        record.put("Items", changed);
        made.getJSONArray("Records").add(record);
        if (TURNOVER.equals(t.getString("Code"))) {
            String takings = made.getJSONObject("Values").getString(t.getJSONArray("Items").getJSONObject(0).getString("Id"));
            c.state.table("turnover").removeIf(r -> State.sameValue(r.get("TenantId"), store) && date.equals(r.getString("Date")));
            if (takings != null && !takings.isEmpty()) {
                JSONObject row = new JSONObject();
                row.put("TenantId", store);
                row.put("Date", date);
                row.put("Value", new BigDecimal(takings));
                c.state.table("turnover").add(row);
            }
        }
        return made.getString("Id");
    }

    /** The caller's reports of targetDate with how many of their stores filled them in, as DailyReportMultiple. */
    private Object multiList(Call c) {
        String date = c.required("targetDate");
        JSONArray reports = new JSONArray();
        for (JSONObject t : templatesOf(c)) {
            int filled = 0;
            List<String> stores = storesOf(c, t);
            for (String store : stores) {
                filled += status(t, report(c, t.getString("Id"), store, date)) == 1 ? 1 : 0;
            }
            JSONObject r = new JSONObject();
            r.put("Date", date);
            r.put("Name", t.getString("Name"));
            r.put("Code", t.getString("Code"));
            r.put("IsSystem", t.getBooleanValue("IsSystem"));
            r.put("AllTenantNum", stores.size());
            r.put("ReportedTenantNum", filled);
            reports.add(r);
        }
        JSONObject result = new JSONObject();
        result.put("Reports", reports);
        return result;
    }

    /** The takings of targetDate and of its month so far, against the month's target, over the caller's RB01 stores, each store's day as a point: Item4Chart. */
    private Object totals(Call c) {
        String date = c.required("targetDate");
        JSONArray charts = new JSONArray();
        for (JSONObject t : templatesOf(c)) {
            if (!TURNOVER.equals(t.getString("Code"))) {
                continue;
            }
            JSONObject data = new JSONObject();
            float day = 0, month = 0, target = 0;
            JSONArray points = new JSONArray();
            for (String store : storesOf(c, t)) {
                float storeDay = 0;
                for (JSONObject row : c.state.where("turnover", "TenantId", store)) {
                    String d = row.getString("Date");
                    storeDay += d.equals(date) ? row.getFloatValue("Value") : 0;
                    month += d.startsWith(date.substring(0, 7)) && d.compareTo(date) <= 0 ? row.getFloatValue("Value") : 0;
                }
                for (JSONObject row : c.state.where("turnoverTargets", "TenantId", store)) {
                    target += date.startsWith(row.getString("Month")) ? row.getFloatValue("Value") : 0;
                }
                day += storeDay;
                JSONObject point = new JSONObject();
                point.put("Name", c.state.tenant(store).getString("Name"));
                point.put("Value", storeDay);
                points.add(point);
            }
            data.put("ReportItemName", "营业额");
            data.put("ReportItemShortName", "营业额");
            data.put("CurDayValue", day);
            data.put("CurMonthValue", month);
            data.put("TargetValue", target);
            data.put("Unit", "元");
            data.put("TurnoverItems", points);
            JSONObject chart = new JSONObject();
            chart.put("Code", TURNOVER);
            chart.put("IsSystem", true);
            chart.put("Data", List.of(data));
            charts.add(chart);
        }
        return charts;
    }

    /** The takings of the stores' areas (GroupType 1) or brands (2) on targetDate, in its month so far and the month's targets, as TurnoverItem. */
    private Object turnoverByGroup(Call c) {
        String date = c.required("targetDate");
        String by = c.intParam("GroupType", 1) == 2 ? "BrandId" : "AreaId";
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", c.company().getString("Id"))) {
            if (tenant.getIntValue("OrgCatgory") != 2) {
                continue;
            }
            JSONObject group = groups.computeIfAbsent(tenant.getString(by), id -> {
                JSONObject g = new JSONObject();
                g.put("ItemId", id);
                g.put("ItemName", c.state.nameOf(by.equals("AreaId") ? "areas" : "brands", id));
                g.put("Unit", "元");
                return g;
            });
            for (JSONObject row : c.state.where("turnover", "TenantId", tenant.getString("Id"))) {
                String d = row.getString("Date");
                group.put("CurDayValue", group.getFloatValue("CurDayValue") + (d.equals(date) ? row.getFloatValue("Value") : 0));
                group.put("CurMonthValue", group.getFloatValue("CurMonthValue")
                        + (d.startsWith(date.substring(0, 7)) && d.compareTo(date) <= 0 ? row.getFloatValue("Value") : 0));
            }
            JSONObject target = target(c, tenant.getString("Id"), date.substring(0, 7));
            group.put("TargetValue", group.getFloatValue("TargetValue") + (target == null ? 0 : target.getFloatValue("Value")));
        }
        return new JSONArray(new ArrayList<>(groups.values()));
    }

    /** The number items of the caller's reports to compare, coded "report_item", as ReportSimpleItem. */
    private Object keyItems(Call c) {
        JSONArray rows = new JSONArray();
        for (JSONObject t : templatesOf(c)) {
            for (Object o : t.getJSONArray("Items")) {
                JSONObject item = (JSONObject) o;
                if (item.getIntValue("ValueType") == 1) {
                    JSONObject row = new JSONObject();
                    row.put("Code", t.getString("Code") + "_" + item.getString("Code"));
                    row.put("Name", item.getString("Name"));
                    row.put("Sort", rows.size());
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Each day's takings of tagertMonth (up to today in this month) of the stores asked (tenantIds), else the five of
     * the caller's RB01 stores with the most (range 1) or least (2) in the month, with each day's average, as
     * BusinessCompareData.
     */
    private Object turnoverTrend(Call c) {
        LocalDate first = LocalDate.parse(c.required("tagertMonth") + "-01");
        LocalDate today = LocalDate.parse(State.today());
        LocalDate last = first.plusMonths(1).minusDays(1);
        last = last.isAfter(today) ? today : last;
        List<Object> asked = c.param("tenantIds").isEmpty() ? new ArrayList<>(storesOf(c, templateByCode(c, TURNOVER)))
                : JSONArray.parseArray(c.param("tenantIds"));
        List<JSONObject> tenants = new ArrayList<>();
        for (Object store : asked) {
            JSONObject tenant = new JSONObject();
            tenant.put("TenantId", store);
            tenant.put("TenantName", c.state.tenant((String) store).getString("Name"));
            JSONArray values = new JSONArray();
            float sum = 0;
            for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
                float value = 0;
                for (JSONObject row : c.state.where("turnover", "TenantId", store)) {
                    value += day.toString().equals(row.getString("Date")) ? row.getFloatValue("Value") : 0;
                }
                JSONObject item = new JSONObject();
                item.put("Date", day.toString());
                item.put("Value", value);
                values.add(item);
                sum += value;
            }
            tenant.put("Values", values);
            tenant.put("Sum", sum);
            tenants.add(tenant);
        }
        tenants.sort((a, b) -> Float.compare(b.getFloatValue("Sum"), a.getFloatValue("Sum")) * (c.intParam("range", 1) == 2 ? -1 : 1));
        tenants = c.param("tenantIds").isEmpty() ? tenants.subList(0, Math.min(5, tenants.size())) : tenants;
        JSONArray averages = new JSONArray();
        float max = 0;
        float min = Float.MAX_VALUE;
        for (int i = 0; !tenants.isEmpty() && i < tenants.get(0).getJSONArray("Values").size(); i++) {
            float sum = 0;
            for (JSONObject tenant : tenants) {
                float value = tenant.getJSONArray("Values").getJSONObject(i).getFloatValue("Value");
                sum += value;
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
            JSONObject average = new JSONObject();
            average.put("Date", tenants.get(0).getJSONArray("Values").getJSONObject(i).getString("Date"));
            average.put("Value", sum / tenants.size());
            averages.add(average);
        }
        JSONObject result = new JSONObject();
        result.put("Unit", "元");
        result.put("MaxValue", max);
        result.put("MinValue", averages.isEmpty() ? 0 : min);
        result.put("TurnoverItems", tenants);
        result.put("AvgItems", averages);
        return result;
    }

    /** Generates the day's report of the code over the company's stores, as checking by area shows it, and keeps it. */
    private Object export(Call c) {
        JSONArray rows = new JSONArray();
        if (c.param("code").isEmpty()) {
            for (Object o : (JSONArray) storeList(c)) {
                JSONObject report = (JSONObject) o;
                List<String> items = new ArrayList<>();
                for (Object i : report.getJSONArray("ReportItems")) {
                    items.add(((JSONObject) i).getString("Name") + ":" + ((JSONObject) i).getString("Value"));
                }
                JSONObject row = new JSONObject();
                row.put("TenantName", c.state.tenant(c.user.getString("TenantId")).getString("Name"));
                row.put("Name", report.getString("Name"));
                row.put("Items", items);
                rows.add(row);
            }
        }
        for (Object group : c.param("code").isEmpty() ? new JSONArray() : (JSONArray) groupReports(c)) {
            for (Object o : ((JSONObject) group).getJSONArray("Groups")) {
                JSONObject store = (JSONObject) o;
                List<String> items = new ArrayList<>();
                for (Object i : store.getJSONArray("ReportItems")) {
                    items.add(((JSONObject) i).getString("Name") + ":" + ((JSONObject) i).getString("Value"));
                }
                JSONObject row = new JSONObject();
                row.put("TenantName", store.getString("TenantName"));
                row.put("Items", items);
                rows.add(row);
            }
        }
        JSONObject export = new JSONObject();
        export.put("Code", c.param("code"));
        export.put("Date", c.required("targetDate"));
        export.put("UserId", c.user.getString("Id"));
        export.put("Rows", rows);
        c.state.insert("reportExports", export);
        return c.param("code").isEmpty() ? "报表已生成，共" + rows.size() + "份日报" : "报表已生成，共" + rows.size() + "家门店";
    }

    /** The template a daily report id names: a store's report of a day, or a template. */
    private static JSONObject templateOfReport(Call c, String id) {
        JSONObject made = c.state.find("dailyReports", "Id", id);
        return template(c, made == null ? id : made.getString("TemplateId"));
    }

    /** The users who fill the report at targetTenantId (not those who left or are frozen), as User4ReportDetail. */
    private Object fillers(Call c) {
        JSONArray users = new JSONArray();
        for (Object id : templateOfReport(c, c.required("dailyReportId")).getJSONArray("UserIds")) {
            JSONObject user = c.state.user((String) id);
            if (user != null && State.isActive(user) && State.sameValue(user.getString("TenantId"), c.param("targetTenantId"))) {
                JSONObject row = new JSONObject();
                row.put("Id", user.getString("Id"));
                row.put("Name", user.getString("UserName"));
                row.put("TelNum", user.getString("LoginName"));
                row.put("HeadIcon", user.getString("HeadIco"));
                users.add(row);
            }
        }
        return users;
    }

    /** Reminds the users of targetUserList to fill in the report of makeDate at targetTenantId. */
    private Object remindUsers(Call c) {
        JSONObject row = new JSONObject();
        JSONObject t = templateOfReport(c, c.required("dailyReportTemplateId"));
        row.put("Code", t.getString("Code"));
        row.put("TenantId", c.required("targetTenantId"));
        row.put("Date", c.required("makeDate"));
        row.put("UserIds", JSONArray.parseArray(c.required("targetUserList")));
        row.put("ByUserId", c.user.getString("Id"));
        c.state.insert("reportReminders", row);
        Notices.card(c.state, row.getJSONArray("UserIds"), "803", "日报提醒", t.getString("Name"),
                c.user.getString("UserName") + "提醒您填写" + row.getString("Date") + "的" + t.getString("Name"),
                "id", t.getString("Id"), "name", t.getString("Name"), "makeDate", row.getString("Date"), "tenantId", row.getString("TenantId"));
        return "已提醒" + row.getJSONArray("UserIds").size() + "人";
    }

    /** A store's takings on date, in its month up to date and its month's target, as TurnoverItem. */
    private static JSONObject takings(Call c, JSONObject tenant, String date) {
        JSONObject item = new JSONObject();
        item.put("ItemId", tenant.getString("Id"));
        item.put("ItemName", tenant.getString("Name"));
        item.put("Unit", "元");
        float day = 0;
        float month = 0;
        for (JSONObject row : c.state.where("turnover", "TenantId", tenant.getString("Id"))) {
            String d = row.getString("Date");
            day += d.equals(date) ? row.getFloatValue("Value") : 0;
            month += d.startsWith(date.substring(0, 7)) && d.compareTo(date) <= 0 ? row.getFloatValue("Value") : 0;
        }
        JSONObject target = target(c, tenant.getString("Id"), date.substring(0, 7));
        item.put("CurDayValue", day);
        item.put("CurMonthValue", month);
        item.put("TargetValue", target == null ? 0 : target.getFloatValue("Value"));
        return item;
    }

    /** The takings of one area (type 1, item its name) or brand (type 2, item its id), with each of its stores', as Turnover. */
    private Object turnoverOfGroup(Call c) {
        String date = c.required("targetDate");
        boolean area = c.intParam("type", 1) == 1;
        JSONObject group = area ? c.state.find("areas", "Name", c.required("item")) : c.state.find("brands", "Id", c.required("item"));
        JSONObject result = new JSONObject();
        JSONArray stores = new JSONArray();
        for (JSONObject tenant : c.state.where("tenants", area ? "AreaId" : "BrandId", group == null ? null : group.getString("Id"))) {
            JSONObject item = takings(c, tenant, date);
            for (String key : new String[] {"CurDayValue", "CurMonthValue", "TargetValue"}) {
                result.put(key, result.getFloatValue(key) + item.getFloatValue(key));
            }
            stores.add(item);
        }
        result.put("Unit", "元");
        result.put("Data", stores);
        return result;
    }

    /** The sum of a number item over a store's reports of the month; the takings item sums the "turnover" rows. */
    private static float monthSum(Call c, JSONObject template, JSONObject item, String store, String month) {
        float sum = 0;
        if (TURNOVER.equals(template.getString("Code")) && item == template.getJSONArray("Items").get(0)) {
            for (JSONObject row : c.state.where("turnover", "TenantId", store)) {
                sum += row.getString("Date").startsWith(month) ? row.getFloatValue("Value") : 0;
            }
            return sum;
        }
        for (JSONObject made : c.state.where("dailyReports", "TemplateId", template.getString("Id"))) {
            String value = State.sameValue(made.get("TenantId"), store) && made.getString("Date").startsWith(month)
                    ? made.getJSONObject("Values").getString(item.getString("Id")) : null;
            sum += value == null || value.isEmpty() ? 0 : Float.parseFloat(value);
        }
        return sum;
    }

    /**
     * Each number item of the caller's reports (codeList, else all) over targetMonth and the month before, by area
     * (groupType 1) or brand (2) and store (tenantIds, else the report's), as ReportCompareData.
     */
    private Object monthOnMonth(Call c) {
        String month = c.required("targetMonth");
        String before = LocalDate.parse(month + "-01").minusMonths(1).toString().substring(0, 7);
        String by = c.intParam("groupType", 1) == 2 ? "BrandId" : "AreaId";
        List<Object> codes = c.param("codeList").isEmpty() ? null : JSONArray.parseArray(c.param("codeList"));
        List<Object> asked = c.param("tenantIds").isEmpty() ? null : JSONArray.parseArray(c.param("tenantIds"));
        JSONArray result = new JSONArray();
        for (JSONObject t : templatesOf(c)) {
            if (codes != null && !codes.contains(t.getString("Code"))) {
                continue;
            }
            for (Object o : t.getJSONArray("Items")) {
                JSONObject item = (JSONObject) o;
                if (item.getIntValue("ValueType") != 1 || item.getIntValue("FillType") == 2) {
                    continue;
                }
                Map<String, JSONObject> groups = new LinkedHashMap<>();
                float cur = 0;
                float pre = 0;
                for (String store : storesOf(c, t)) {
                    if (asked != null && !asked.contains(store)) {
                        continue;
                    }
                    JSONObject tenant = c.state.tenant(store);
                    JSONObject group = groups.computeIfAbsent(tenant.getString(by), id -> {
                        JSONObject g = new JSONObject();
                        g.put("GroupName", c.state.nameOf(by.equals("AreaId") ? "areas" : "brands", id));
                        g.put("TenantDatas", new JSONArray());
                        return g;
                    });
                    JSONObject data = new JSONObject();
                    data.put("TenantName", tenant.getString("Name"));
                    data.put("CurMonthValue", monthSum(c, t, item, store, month));
                    data.put("PreMonthValue", monthSum(c, t, item, store, before));
                    group.getJSONArray("TenantDatas").add(data);
                    group.put("CurMonthValue", group.getFloatValue("CurMonthValue") + data.getFloatValue("CurMonthValue"));
                    group.put("PreMonthValue", group.getFloatValue("PreMonthValue") + data.getFloatValue("PreMonthValue"));
                    cur += data.getFloatValue("CurMonthValue");
                    pre += data.getFloatValue("PreMonthValue");
                }
                JSONObject row = new JSONObject();
                row.put("Code", t.getString("Code") + "_" + item.getString("Code"));
                row.put("ReportItemName", item.getString("Name"));
                row.put("Unit", item.getString("Unit"));
                row.put("FillType", item.getIntValue("FillType"));
                row.put("Desc", "本月" + new BigDecimal(cur).stripTrailingZeros().toPlainString() + item.getString("Unit") + "，上月"
                        + new BigDecimal(pre).stripTrailingZeros().toPlainString() + item.getString("Unit"));
                row.put("Groups", new ArrayList<>(groups.values()));
                result.add(row);
            }
        }
        return result;
    }

    /** The users of the code's report (not those who left or are frozen) who looked at targetDate's reports (type 2) or did not (type 1), as ReportUser. */
    private Object readers(Call c) {
        String code = c.required("code");
        String date = c.required("targetDate");
        JSONArray users = new JSONArray();
        for (Object id : templateByCode(c, code).getJSONArray("UserIds")) {
            boolean looked = false;
            for (JSONObject view : c.state.where("reportViews", "UserId", id)) {
                looked |= code.equals(view.getString("Code")) && date.equals(view.getString("Date"));
            }
            JSONObject user = c.state.user((String) id);
            if (user != null && State.isActive(user) && looked == (c.intParam("type", 1) == 2)) {
                JSONObject row = new JSONObject();
                row.put("UserId", user.getString("Id"));
                row.put("UserName", user.getString("UserName"));
                row.put("ImgUrl", user.getString("HeadIco"));
                users.add(row);
            }
        }
        return c.page(users);
    }

    /** The caller's template of this code. */
    private static JSONObject templateByCode(Call c, String code) {
        for (JSONObject t : templatesOf(c)) {
            if (t.getString("Code").equals(code)) {
                return t;
            }
        }
        throw Call.fail("日报不存在");
    }

    /** The stores of the code's report that filled it in on targetDate (type 2) or did not (type 1), as FillProgressBean. */
    private Object progress(Call c) {
        JSONObject t = templateByCode(c, c.required("code"));
        String date = c.required("targetDate");
        JSONArray rows = new JSONArray();
        for (String store : storesOf(c, t)) {
            JSONObject made = report(c, t.getString("Id"), store, date);
            if ((status(t, made) == 1) == (c.intParam("type", 1) == 2)) {
                JSONObject row = new JSONObject();
                row.put("Id", store);
                row.put("TenantName", c.state.tenant(store).getString("Name"));
                if (made != null) {
                    JSONArray records = made.getJSONArray("Records");
                    row.put("LastMakeTime", records == null || records.isEmpty() ? date : records.getJSONObject(records.size() - 1).getString("Date"));
                    row.put("LastMakeUserId", made.getString("MakeUserId"));
                    row.put("LastMakeUserName", made.getString("MakeUserName"));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Reminds the fillers (still working) of the code's report at each store of targetTenantIds to fill in makeDate's report. */
    private Object remind(Call c) {
        JSONObject t = templateByCode(c, c.required("targetCode"));
        String date = c.required("makeDate");
        int reminded = 0;
        for (Object store : JSONArray.parseArray(c.required("targetTenantIds"))) {
            JSONArray users = new JSONArray();
            for (Object id : t.getJSONArray("UserIds")) {
                JSONObject user = c.state.user((String) id);
                if (user != null && State.isActive(user) && State.sameValue(user.getString("TenantId"), store)) {
                    users.add(id);
                }
            }
            JSONObject row = new JSONObject();
            row.put("Code", t.getString("Code"));
            row.put("TenantId", store);
            row.put("Date", date);
            row.put("UserIds", users);
            row.put("ByUserId", c.user.getString("Id"));
            c.state.insert("reportReminders", row);
            Notices.card(c.state, users, "802", "日报提醒", t.getString("Name"),
                    c.user.getString("UserName") + "提醒您填写" + date + "的" + t.getString("Name"), "makeDate", date);
            reminded += users.size();
        }
        return "已提醒" + reminded + "人";
    }

    private static JSONObject target(Call c, String tenantId, String month) {
        for (JSONObject row : c.state.where("turnoverTargets", "TenantId", tenantId)) {
            if (month.equals(row.getString("Month"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The company's stores by brand with the target changes of targetDate's month (type 0 all, 1 the waiting ones) or
     * (type 2) the stores with no target for it, as TargetCheckBean.
     */
    private Object targetChanges(Call c) {
        String month = c.required("targetDate").substring(0, 7);
        int type = c.intParam("type", 0);
        Map<String, JSONObject> brands = new LinkedHashMap<>();
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", c.company().getString("Id"))) {
            if (tenant.getIntValue("OrgCatgory") != 2) {
                continue;
            }
            List<JSONObject> items = new ArrayList<>();
            if (type == 2) {
                if (target(c, tenant.getString("Id"), month) == null) {
                    JSONObject unset = new JSONObject();
                    unset.put("TenantName", tenant.getString("Name"));
                    unset.put("Desc", month + "未设置目标值");
                    unset.put("Status", 3);
                    items.add(unset);
                }
            } else {
                for (JSONObject change : c.state.where("targetChanges", "TenantId", tenant.getString("Id"))) {
                    if (month.equals(change.getString("Month")) && (type == 0 || change.getIntValue("Status") == 0)) {
                        JSONObject item = (JSONObject) change.clone();
                        item.put("TenantName", tenant.getString("Name"));
                        item.put("Desc", "营业额目标改为" + change.getBigDecimal("Value").stripTrailingZeros().toPlainString() + "元");
                        items.add(item);
                    }
                }
            }
            if (!items.isEmpty()) {
                JSONObject brand = brands.computeIfAbsent(tenant.getString("BrandId"), id -> {
                    JSONObject b = new JSONObject();
                    b.put("BrandId", id);
                    b.put("BrandName", c.state.nameOf("brands", id));
                    b.put("Data", new JSONArray());
                    return b;
                });
                brand.getJSONArray("Data").addAll(items);
            }
        }
        return new JSONArray(new ArrayList<>(brands.values()));
    }

    /** Agrees (type 1: the month's target becomes the asked value) or refuses (2) a waiting target change. */
    private Object handleTargetChange(Call c) {
        JSONObject change = c.state.find("targetChanges", "Id", c.required("recordId"));
        if (change == null || change.getIntValue("Status") != 0) {
            throw Call.fail("该目标已审核");
        }
        int type = c.intParam("type", 0);
        if (type != 1 && type != 2) {
            throw Call.fail("缺少参数 type");
        }
        change.put("Status", type);
        change.put("ExamineUserId", c.user.getString("Id"));
        change.put("ExamineUserName", c.user.getString("UserName"));
        if (type == 1) {
            JSONObject target = target(c, change.getString("TenantId"), change.getString("Month"));
            if (target == null) {
                target = new JSONObject();
                target.put("TenantId", change.getString("TenantId"));
                target.put("Month", change.getString("Month"));
                c.state.table("turnoverTargets").add(target);
            }
            target.put("Value", change.get("Value"));
        }
        return type == 1 ? "已同意" : "已拒绝";
    }

    /** The company's templates, Using when some store reports on it, as DailyReport. */
    private Object templateList(Call c) {
        JSONArray rows = new JSONArray();
        for (JSONObject t : c.state.where("reportTemplates", "CompanyId", c.company().getString("Id"))) {
            JSONObject r = new JSONObject();
            for (String key : new String[] {"Id", "Name", "Code", "IsSystem"}) {
                r.put(key, t.get(key));
            }
            r.put("Using", !t.getJSONArray("TenantIds").isEmpty());
            rows.add(r);
        }
        return rows;
    }

    /** The code of the daily report of takings, whose rows are the "turnover" table. */
    private static final String TURNOVER = "RB01";

    /** The caller's store's reports of targetDate (totalType 0) or of its month up to it (1), as Item4ModuleList. */
    private Object storeList(Call c) {
        LocalDate last = LocalDate.parse(c.required("targetDate"));
        LocalDate first = c.intParam("totalType", 0) == 1 ? last.withDayOfMonth(1) : last;
        JSONObject tenant = c.state.tenant(c.user.getString("TenantId"));
        JSONArray rows = new JSONArray();
        for (JSONObject t : templatesOf(c)) {
            if (!storesOf(c, t).contains(tenant.getString("Id"))) {
                continue;
            }
            JSONObject made = report(c, t.getString("Id"), tenant.getString("Id"), last.toString());
            JSONObject row = storeReport(c, t, tenant, first, last);
            row.put("Id", row.getString("DailyReportId"));
            row.put("Name", t.getString("Name"));
            row.put("Code", t.getString("Code"));
            row.put("IsSystem", t.getBooleanValue("IsSystem"));
            row.put("Date", last.toString());
            row.put("Report", made != null);
            rows.add(row);
        }
        return rows;
    }

    /** The caller's store's reports as storeList gives them, with, over the month (totalType 1), each change made to them as a Hint: DailyReport4AppointDay. */
    private Object storeDay(Call c) {
        String date = c.required("targetDate");
        JSONArray hints = new JSONArray();
        for (JSONObject made : c.intParam("totalType", 0) == 1 ? c.state.where("dailyReports", "TenantId", c.user.getString("TenantId")) : List.<JSONObject>of()) {
            if (made.getString("Date").startsWith(date.substring(0, 7)) && made.getString("Date").compareTo(date) <= 0 && made.getJSONArray("Records") != null) {
                for (Object o : made.getJSONArray("Records")) {
                    JSONObject hint = new JSONObject();
                    hint.put("Date", made.getString("Date"));
                    hint.put("Desc", ((JSONObject) o).getString("Desc") + " " + String.join("，", ((JSONObject) o).getJSONArray("Items").toJavaList(String.class)));
                    hints.add(hint);
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("Reports", storeList(c));
        result.put("HintInfos", hints);
        return result;
    }

    /** One number item's value at a store (targetTenantId, else the caller's) on each day of tagertMonth up to today, as CommonCompareData. */
    private Object itemTrend(Call c) {
        String id = c.required("code");
        LocalDate first = LocalDate.parse(c.required("tagertMonth") + "-01");
        LocalDate today = LocalDate.parse(State.today());
        JSONObject tenant = c.state.tenant(tenantOf(c, c.param("targetTenantId")));
        for (JSONObject t : c.state.where("reportTemplates", "CompanyId", c.company().getString("Id"))) {
            for (Object o : t.getJSONArray("Items")) {
                if (!State.sameValue(((JSONObject) o).get("Id"), id)) {
                    continue;
                }
                JSONArray points = new JSONArray();
                for (LocalDate day = first; day.getMonth() == first.getMonth() && !day.isAfter(today); day = day.plusDays(1)) {
                    String value = valueOf(storeReport(c, t, tenant, day, day), id);
                    if (value != null) {
                        points.add(point(tenant.getString("Id"), day.toString(), value));
                    }
                }
                return List.of(compareData((JSONObject) o, points, 0));
            }
        }
        throw Call.fail("日报项不存在");
    }

    /** One number item (code "report_item") summed over tagertMonth at each store asked (tenantIds, else the report's), as CommonCompareData. */
    private Object storesCompare(Call c) {
        String[] code = c.required("code").split("_", 2);
        JSONObject t = templateByCode(c, code[0]);
        LocalDate first = LocalDate.parse(c.required("tagertMonth") + "-01");
        LocalDate last = first.plusMonths(1).minusDays(1);
        last = last.isAfter(LocalDate.parse(State.today())) ? LocalDate.parse(State.today()) : last;
        List<Object> asked = c.param("tenantIds").isEmpty() ? new ArrayList<>(storesOf(c, t)) : JSONArray.parseArray(c.param("tenantIds"));
        for (Object o : t.getJSONArray("Items")) {
            JSONObject item = (JSONObject) o;
            if (code.length < 2 || !code[1].equals(item.getString("Code"))) {
                continue;
            }
            JSONArray points = new JSONArray();
            for (Object store : asked) {
                JSONObject tenant = c.state.tenant((String) store);
                String value = valueOf(storeReport(c, t, tenant, first, last), item.getString("Id"));
                if (value != null) {
                    points.add(point(tenant.getString("Id"), tenant.getString("Name"), value));
                }
            }
            return List.of(compareData(item, points, 1));
        }
        throw Call.fail("日报项不存在");
    }

    /** The value of an item in a CheckReport, null when not sent. */
    private static String valueOf(JSONObject report, String itemId) {
        for (Object o : report.getJSONArray("ReportItems")) {
            JSONObject item = (JSONObject) o;
            if (State.sameValue(item.get("Id"), itemId) && !item.getString("Value").isEmpty()) {
                return item.getString("Value");
            }
        }
        return null;
    }

    private static JSONObject point(String tenantId, String name, String value) {
        JSONObject point = new JSONObject();
        point.put("TenantId", tenantId);
        point.put("Name", name);
        point.put("Value", new BigDecimal(value));
        return point;
    }

    /** An item's points with their largest, smallest and average value, as CommonCompareData (ReportCode 0 a line, else columns). */
    private static JSONObject compareData(JSONObject item, JSONArray points, int reportCode) {
        BigDecimal max = null, min = null, sum = BigDecimal.ZERO;
        for (Object o : points) {
            BigDecimal value = ((JSONObject) o).getBigDecimal("Value");
            max = max == null || value.compareTo(max) > 0 ? value : max;
            min = min == null || value.compareTo(min) < 0 ? value : min;
            sum = sum.add(value);
        }
        BigDecimal avg = points.isEmpty() ? BigDecimal.ZERO : sum.divide(BigDecimal.valueOf(points.size()), 2, java.math.RoundingMode.HALF_UP);
        JSONObject data = new JSONObject();
        data.put("ReportCode", reportCode);
        data.put("ReportItemCode", item.getString("Code"));
        data.put("ReportItemName", item.getString("Name"));
        data.put("ReportItemShortName", item.getString("Name"));
        data.put("Unit", item.getString("Unit"));
        data.put("FillType", item.getIntValue("FillType"));
        data.put("MaxValue", max == null ? 0 : max);
        data.put("MinValue", min == null ? 0 : min);
        data.put("AvgValue", avg);
        data.put("Des", "平均" + avg.stripTrailingZeros().toPlainString() + (item.getString("Unit") == null ? "" : item.getString("Unit")));
        data.put("IsMake", points.isEmpty() ? 0 : 1);
        data.put("TurnoverItems", points);
        JSONObject result = new JSONObject();
        result.put("IsSystem", true);
        result.put("Data", List.of(data));
        return result;
    }

    /** The stores of the caller's reports of the codes in dailyReportCode (a JSON list; empty: all), as DailyReportStoreInfo. */
    private Object reportStores(Call c) {
        List<Object> codes = c.param("dailyReportCode").isEmpty() ? null : JSONArray.parseArray(c.param("dailyReportCode"));
        List<String> stores = new ArrayList<>();
        for (JSONObject t : templatesOf(c)) {
            for (String store : codes == null || codes.contains(t.getString("Code")) ? storesOf(c, t) : List.<String>of()) {
                if (!stores.contains(store)) {
                    stores.add(store);
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (String store : stores) {
            JSONObject tenant = c.state.tenant(store);
            JSONObject row = new JSONObject();
            row.put("TenantId", store);
            row.put("TenantName", tenant.getString("Name"));
            row.put("Address", tenant.getString("Address"));
            row.put("BrandId", tenant.getString("BrandId"));
            row.put("BrandName", c.state.nameOf("brands", tenant.getString("BrandId")));
            rows.add(row);
        }
        return rows;
    }

    /** The code's report at each store of targetTenantIds for targetDate (totalType 0) or the week ending it (1), as CheckReport. */
    private Object storesReports(Call c) {
        LocalDate last = LocalDate.parse(c.required("targetDate"));
        LocalDate first = c.intParam("totalType", 0) == 1 ? last.minusDays(6) : last;
        JSONObject t = templateByCode(c, c.required("code"));
        List<Object> asked = JSONArray.parseArray(c.required("targetTenantIds"));
        JSONArray rows = new JSONArray();
        for (String store : storesOf(c, t)) {
            if (asked.contains(store)) {
                rows.add(storeReport(c, t, c.state.tenant(store), first, last));
            }
        }
        return rows;
    }

    /**
     * A store's report of a template over first..last, as CheckReport: number items summed over the days, text items
     * the last one sent, computed items from the sums, none when the store sent none; the takings of a day with no
     * RB01 report are its "turnover" rows. A report of one day carries that day's images and files.
     */
    private static JSONObject storeReport(Call c, JSONObject template, JSONObject tenant, LocalDate first, LocalDate last) {
        String store = tenant.getString("Id");
        JSONObject report = new JSONObject();
        report.put("TenantId", store);
        report.put("TenantName", tenant.getString("Name"));
        JSONObject dayReport = template == null ? null : report(c, template.getString("Id"), store, last.toString());
        report.put("DailyReportId", dayReport != null ? dayReport.getString("Id") : template != null ? template.getString("Id") : "");
        report.put("Images", dayReport == null || !first.equals(last) ? new JSONArray() : dayReport.getJSONArray("Images"));
        report.put("CloudDisk", dayReport == null || !first.equals(last) ? new JSONArray() : dayReport.getJSONArray("CloudDisk"));
        JSONObject sums = new JSONObject();
        sums.put("Values", new JSONObject());
        boolean sent = false;
        for (LocalDate day = first; template != null && !day.isAfter(last); day = day.plusDays(1)) {
            JSONObject made = report(c, template.getString("Id"), store, day.toString());
            JSONObject values = made == null ? new JSONObject() : made.getJSONObject("Values");
            if (made == null && TURNOVER.equals(template.getString("Code"))) {
                for (JSONObject row : c.state.where("turnover", "TenantId", store)) {
                    if (day.toString().equals(row.getString("Date"))) {
                        values.put(template.getJSONArray("Items").getJSONObject(0).getString("Id"), row.getString("Value"));
                    }
                }
            }
            for (Object o : template.getJSONArray("Items")) {
                JSONObject item = (JSONObject) o;
                String value = values.getString(item.getString("Id"));
                if (value == null || value.isEmpty() || item.getIntValue("FillType") == 2) {
                    continue;
                }
                sent = true;
                String before = sums.getJSONObject("Values").getString(item.getString("Id"));
                sums.getJSONObject("Values").put(item.getString("Id"), item.getIntValue("ValueType") != 1 || before == null ? value
                        : new BigDecimal(before).add(new BigDecimal(value)).stripTrailingZeros().toPlainString());
            }
        }
        report.put("ReportItems", sent ? items(template, sums) : new JSONArray());
        return report;
    }

    /**
     * The company's stores grouped by area (groupType 1) or brand (2), each with its report of the code for the day
     * (totalType 0) or the week ending that day (1), as CheckReportByGroup: number items summed over the days, text
     * items the last one sent, computed items from the sums; a store that sent none has no items. The takings of a
     * day with no RB01 report are its "turnover" rows.
     */
    private Object groupReports(Call c) {
        LocalDate last = LocalDate.parse(c.required("targetDate"));
        LocalDate first = c.intParam("totalType", 0) == 1 ? last.minusDays(6) : last;
        String by = c.intParam("groupType", 1) == 2 ? "BrandId" : "AreaId";
        String company = c.company() == null ? null : c.company().getString("Id");
        JSONObject template = null;
        for (JSONObject t : c.state.where("reportTemplates", "CompanyId", company)) {
            template = t.getString("Code").equals(c.param("code")) ? t : template;
        }
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", company)) {
            if (tenant.getIntValue("OrgCatgory") != 2) {
                continue;
            }
            JSONObject group = groups.computeIfAbsent(tenant.getString(by), key -> {
                JSONObject g = new JSONObject();
                g.put("GroupName", c.state.nameOf(by.equals("AreaId") ? "areas" : "brands", key));
                g.put("Groups", new JSONArray());
                return g;
            });
            JSONObject report = storeReport(c, template, tenant, first, last);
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

    /** The takings of the day and of its month so far, and the month's target, of the stores asked (all the company's without targetTenantIds, a JSON list), as TurnoverItem. */
    private Object turnoverTotal(Call c) {
        String date = c.required("targetDate");
        String month = date.substring(0, 7);
        List<Object> asked = c.param("targetTenantIds").isEmpty() ? List.of() : JSONArray.parseArray(c.param("targetTenantIds"));
        String company = c.company() == null ? null : c.company().getString("Id");
        float day = 0;
        float monthValue = 0;
        float target = 0;
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", company)) {
            if (!asked.isEmpty() && !asked.contains(tenant.getString("Id"))) {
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
