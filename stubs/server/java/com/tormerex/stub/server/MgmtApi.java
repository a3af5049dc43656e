// A stand-in for the app's business server: the older management screens (enterprise account, ...).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * CompnayAmount/*: the company's account is the records of the table "companyAmountRecords"
 * (Type 1 money in, 2 money out); its balance is what came in less what went out.
 * mUserThings/GetThingsByUser: a person's rewards (Type 2) and punishments (Type 3) of a month, from the table
 * "rewardsAndPunishments" ({AimedUserId, SenderId, Type, Amount, Content, SendTime}).
 * Staff care (the people and greetings are PersonnelApi's Personnel/GetEmploymentCare and mStaffCare/GetImportDayCues):
 * a colleague's birthday or entry anniversary is coming within the next 30 days; the meals of a store and
 * weekday in "staffMeals" ({TenantId, Days: the weekdays 1-7 it is served, name, content}); a wish sent is kept in
 * "importDayPushes" ({Type, UserId, SenderId, Content, Year}), and who got one this year is not offered again.
 * UserReg/*Orgs: the departments of the caller's store or headquarters (its orgs below the store's own), added,
 * renamed and deleted by an administrator; one that still has positions or people is not deleted.
 * ImportData/*: the company's items to report ("importDataItems": {Id, CompanyId, Name, Unit, IsInt}); a store reports
 * each once a month ("importDataReports": {ItemId, TenantId, ReporterId, Value, ReportTime}); last month's statistics
 * count a store's reports of each item and name who sent them. A store's reasonable range of an item is a row of
 * "importDataRanges" {ItemId, TenantId, Min, Max}; -1 for both clears it. A change goes to the store whose ranges the
 * caller opened last (the app sends none).
 * mAttention/mLocation: whom a user follows ("attentionUsers": {UserId, AttentionUserId}); a colleague's location is
 * where the latest clock-in put him (the GPS of his latest "attendancePunches" row that has one).
 * MyWork/*CheckPerson*: who checks a user's work item ("workCheckers": {UserId, WorkId, CheckerIds "a,b"}; the items
 * are PerformanceApi's "workItems").
 * mTasteStore/*: trial stores ("tasteStores": {TenantId, CreatorId, Name, ShowCompanyName, ShowStoreName, UserLimit,
 * CanInvite, LogonName, Password, CreateTime}), created by an administrator, each with its own account; who joined one
 * is in "tasteStoreMembers" ({TenantId, UserId, JoinType}).
 * Foundation/*StoreForms: the company's store information items ("storeFormItems": {ItemId, GroupId, GroupName, Name,
 * Type, Length, IsMust}) in their groups, with what a store filled in ("storeFormValues": {TenantId, ItemId, Value}).
 */
public final class MgmtApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("CompnayAmount/GetCompanyAmount", this::companyAmount);
        routes.user("CompnayAmount/GetCompanyAmountRecords", this::companyAmountRecords);
        routes.user("mUserThings/GetThingsByUser", this::thingsByUser);
        routes.user("UserReg/GetOrgsForEdit", this::orgsForEdit);
        routes.user("ImportData/GetImportDataItemsForReport", this::importDataToReport);
        routes.user("ImportData/SumbitImportData", this::submitImportData);
        routes.user("ImportData/GetLastReportInfo", this::lastImportDataReport);
        routes.user("ImportData/GetImportDataStatistics", this::importDataStatistics);
        routes.user("ImportData/GetImportDataRanges", this::importDataRanges);
        routes.user("mLocation/GetUserLocations", this::followedLocations);
        routes.user("MyWork/GetUnCheckPersonWork", this::itemsWithoutChecker);
        routes.user("MyWork/SetCheckPerson", this::setCheckers);
        routes.user("mAttention/AddAttentionUsers", this::follow);
        routes.user("ImportData/UpdateImportDataRange", this::updateImportDataRange);
        routes.user("UserReg/UpdateOrgs", this::updateOrgs);
        routes.user("UserReg/DeleteOrgs", this::deleteOrgs);
        routes.user("UserReg/GetPositionByOrg", this::positionsOf);
        routes.user("mStaffCare/GetMeals", this::meals);
        routes.user("mStaffCare/GetImportDayUsers", this::importDayUsers);
        routes.user("mStaffCare/PushMessageByImportDayUser", this::pushImportDayMessage);
        routes.user("mTasteStore/GetMyTasteStoreList", this::tasteStores);
        routes.user("mTasteStore/CreateTasteStroe", this::createTasteStore);
        routes.user("mTasteStore/DelTasteStroe", this::deleteTasteStore);
        routes.user("Foundation/GetStoreForms", this::storeForms);
        routes.user("Foundation/SubmitStoreForms", this::submitStoreForms);
    }

    private static List<JSONObject> records(Call c) {
        return c.state.where("companyAmountRecords", "CompanyId", c.company().getString("Id"));
    }

    private Object companyAmount(Call c) {
        BigDecimal balance = BigDecimal.ZERO;
        for (JSONObject record : records(c)) {
            BigDecimal amount = new BigDecimal(record.getString("Amount"));
            balance = record.getIntValue("Type") == 1 ? balance.add(amount) : balance.subtract(amount);
        }
        return balance.toPlainString();
    }

    /** The records of one type ("type"), newest first, paged: {Id, CreateTime, Remark, Amount}. */
    private Object companyAmountRecords(Call c) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records(c)) {
            if (String.valueOf(record.getIntValue("Type")).equals(c.param("type"))) {
                found.add(record);
            }
        }
        found.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        JSONArray page = new JSONArray();
        for (JSONObject record : c.page(found)) {
            page.add(StartApi.copy(record, "Id", "CreateTime", "Remark", "Amount"));
        }
        return page;
    }

    /**
     * The wallet's rewards (type 2) or punishments (3) of a user in the month, which the wallet keeps as Type 1 and 2:
     * {amount (the month's sum, "" without any), type, sanctions: [{sendTime, amount, content, AimedUserId, sender}]}, newest first.
     */
    private Object thingsByUser(Call c) {
        String month = c.required("date").substring(0, 7);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.where("rewardsAndPunishments", "AimedUserId", c.required("targetUserId"))) {
            if (row.getIntValue("Type") == c.intParam("type", 0) - 1 && row.getString("SendTime").startsWith(month)) {
                found.add(row);
            }
        }
        found.sort((a, b) -> b.getString("SendTime").compareTo(a.getString("SendTime")));
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray sanctions = new JSONArray();
        for (JSONObject row : found) {
            sum = sum.add(new BigDecimal(row.getString("Amount")));
            JSONObject item = new JSONObject();
            item.put("sendTime", row.getString("SendTime"));
            item.put("amount", row.getString("Amount"));
            item.put("content", row.getString("Content"));
            item.put("AimedUserId", row.getString("AimedUserId"));
            item.put("sender", c.state.user(row.getString("SenderId")).getString("UserName"));
            sanctions.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("amount", found.isEmpty() ? "" : sum.toPlainString());
        result.put("type", c.intParam("type", 0));
        result.put("sanctions", sanctions);
        return result;
    }

    private static final int COMING_DAYS = 30;

    /** The day's next return from today on (today included), or null without a date. */
    static LocalDate nextReturn(String date, boolean pastYearsOnly) {
        if (date == null || date.length() < 10) {
            return null;
        }
        LocalDate day = LocalDate.parse(date.substring(0, 10));
        LocalDate today = LocalDate.now();
        if (pastYearsOnly && day.getYear() >= today.getYear()) {
            return null;
        }
        LocalDate next = day.withYear(today.getYear());
        return next.isBefore(today) ? day.withYear(today.getYear() + 1) : next;
    }

    static boolean coming(String date, boolean pastYearsOnly) {
        LocalDate next = nextReturn(date, pastYearsOnly);
        return next != null && ChronoUnit.DAYS.between(LocalDate.now(), next) < COMING_DAYS;
    }

    /** The company's working colleagues with a store or department. */
    private static List<JSONObject> staff(Call c) {
        List<JSONObject> staff = new ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (user.getIntValue("IsDimission") == 0 && !user.getString("TenantId").isEmpty()) {
                staff.add(user);
            }
        }
        return staff;
    }

    /** The meals a store (targetTenantId) serves on the date's weekday: [{name, content}]. */
    private Object meals(Call c) {
        String weekday = String.valueOf(LocalDate.parse(c.required("date")).getDayOfWeek().getValue());
        JSONArray meals = new JSONArray();
        for (JSONObject meal : c.state.where("staffMeals", "TenantId", c.required("targetTenantId"))) {
            if (meal.getString("Days").contains(weekday)) {
                meals.add(StartApi.copy(meal, "name", "content"));
            }
        }
        return meals;
    }

    private static boolean wished(Call c, String userId, int type) {
        for (JSONObject push : c.state.where("importDayPushes", "UserId", userId)) {
            if (push.getIntValue("Type") == type && push.getIntValue("Year") == LocalDate.now().getYear()) {
                return true;
            }
        }
        return false;
    }

    /** {BirthdayUsers, EntrydayUsers}: the colleagues whose day is coming, isPush when wished this year. */
    private Object importDayUsers(Call c) {
        JSONArray birthdays = new JSONArray();
        JSONArray entries = new JSONArray();
        for (JSONObject user : staff(c)) {
            for (int type = 1; type <= 2; type++) {
                String day = user.getString(type == 1 ? "Birthday" : "JoinDate");
                if (coming(day, type == 2)) {
                    JSONObject row = new JSONObject();
                    row.put("Id", user.getString("Id"));
                    row.put("Name", user.getString("UserName"));
                    row.put("EntryDay", user.getString("JoinDate"));
                    row.put("date", nextReturn(day, type == 2).toString());
                    row.put("TenantName", c.state.nameOf("tenants", user.getString("TenantId")));
                    row.put("PositionName", c.state.nameOf("positions", user.getString("PositionId")));
                    row.put("isPush", wished(c, user.getString("Id"), type));
                    (type == 1 ? birthdays : entries).add(row);
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("BirthdayUsers", birthdays);
        result.put("EntrydayUsers", entries);
        return result;
    }

    /** Sends the wish (content, type) to each of toUserIds ("a,b,"). */
    private Object pushImportDayMessage(Call c) {
        String content = c.required("content");
        int sent = 0;
        for (String id : c.required("toUserIds").split(",")) {
            if (!id.trim().isEmpty() && c.state.user(id.trim()) != null) {
                JSONObject push = new JSONObject();
                push.put("Type", c.intParam("type", 1));
                push.put("UserId", id.trim());
                push.put("SenderId", c.user.getString("Id"));
                push.put("Content", content);
                push.put("Year", LocalDate.now().getYear());
                c.state.insert("importDayPushes", push);
                sent++;
            }
        }
        if (sent == 0) {
            throw Call.fail("请选择人");
        }
        return sent;
    }

    /** The departments of the caller's store or headquarters. */
    private static List<JSONObject> departments(Call c) {
        JSONObject tenant = c.state.tenant(c.user.getString("TenantId"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject org : c.state.where("orgs", "TenantId", c.user.getString("TenantId"))) {
            if (!State.sameValue(org.getString("Id"), tenant.getString("OrgId"))) {
                found.add(org);
            }
        }
        found.sort((a, b) -> a.getIntValue("Sort") - b.getIntValue("Sort"));
        return found;
    }

    /** [{orgId, orgName, hasPos}]. */
    private Object orgsForEdit(Call c) {
        JSONArray orgs = new JSONArray();
        for (JSONObject org : departments(c)) {
            JSONObject info = new JSONObject();
            info.put("orgId", org.getString("Id"));
            info.put("orgName", org.getString("Name"));
            info.put("hasPos", !c.state.where("positions", "OrgId", org.getString("Id")).isEmpty());
            orgs.add(info);
        }
        return orgs;
    }

    private static void checkAdmin(Call c) {
        if (c.state.role(c.user).getIntValue("IsAdmin") == 0) {
            throw Call.fail("没有权限");
        }
    }

    /** OrgIdsAndNames: [{orgId (none for a new one), orgName}]. */
    private Object updateOrgs(Call c) {
        checkAdmin(c);
        List<JSONObject> departments = departments(c);
        for (Object o : JSON.parseArray(c.required("OrgIdsAndNames"))) {
            JSONObject info = (JSONObject) o;
            String name = info.getString("orgName") == null ? "" : info.getString("orgName").trim();
            if (name.isEmpty()) {
                throw Call.fail("部门名称不能为空");
            }
            JSONObject org = null;
            for (JSONObject department : departments) {
                if (State.sameValue(department.getString("Id"), info.getString("orgId"))) {
                    org = department;
                } else if (department.getString("Name").equals(name)) {
                    throw Call.fail("部门名称不能重复");
                }
            }
            if (org == null && info.getString("orgId") != null && !info.getString("orgId").isEmpty()) {
                throw Call.fail("部门不存在");
            }
            if (org == null) {
                JSONObject tenant = c.state.tenant(c.user.getString("TenantId"));
                org = new JSONObject();
                org.put("ParentId", tenant.getString("OrgId"));
                org.put("CompanyId", tenant.getString("CompanyId"));
                org.put("TenantId", tenant.getString("Id"));
                org.put("OrgCatgory", 1);
                org.put("Sort", c.state.table("orgs").size() + 1);
                c.state.insert("orgs", org);
                departments.add(org);
            }
            org.put("Name", name);
        }
        return "保存成功";
    }

    private Object deleteOrgs(Call c) {
        checkAdmin(c);
        for (JSONObject org : departments(c)) {
            if (State.sameValue(org.getString("Id"), c.required("OrgId"))) {
                if (!c.state.where("positions", "OrgId", org.getString("Id")).isEmpty()
                        || !c.state.where("users", "OrgId", org.getString("Id")).isEmpty()) {
                    throw Call.fail("本部门下存在岗位或人员，不能删除");
                }
                c.state.table("orgs").remove(org);
                return "删除成功";
            }
        }
        throw Call.fail("部门不存在");
    }

    /** The positions of a department (orgId): [{Id, Name}]. */
    private Object positionsOf(Call c) {
        JSONArray positions = new JSONArray();
        for (JSONObject position : c.state.where("positions", "OrgId", c.required("orgId"))) {
            positions.add(StartApi.copy(position, "Id", "Name"));
        }
        return positions;
    }

    private static List<JSONObject> importItems(Call c) {
        return c.state.where("importDataItems", "CompanyId", c.company().getString("Id"));
    }

    /** The store's report of the item in the month (yyyy-MM), or null. */
    private static JSONObject importReport(Call c, String tenantId, String itemId, String month) {
        for (JSONObject report : c.state.where("importDataReports", "ItemId", itemId)) {
            if (State.sameValue(report.getString("TenantId"), tenantId) && report.getString("ReportTime").startsWith(month)) {
                return report;
            }
        }
        return null;
    }

    private static JSONObject importItem(JSONObject item, String value) {
        JSONObject data = StartApi.copy(item, "Id", "Name", "Unit", "IsInt");
        data.put("DataValue", value);
        return data;
    }

    /** The items with the value the caller's store reported this month ("" while not reported). */
    private Object importDataToReport(Call c) {
        String month = State.today().substring(0, 7);
        JSONArray items = new JSONArray();
        for (JSONObject item : importItems(c)) {
            JSONObject report = importReport(c, c.user.getString("TenantId"), item.getString("Id"), month);
            items.add(importItem(item, report == null ? "" : report.getString("Value")));
        }
        return items;
    }

    /** reportData: [{Id, value}]: this month's values of the caller's store, each item once. */
    private Object submitImportData(Call c) {
        String month = State.today().substring(0, 7);
        JSONArray data = JSON.parseArray(c.required("reportData"));
        for (Object o : data) {
            JSONObject entry = (JSONObject) o;
            JSONObject item = c.state.find("importDataItems", "Id", entry.getString("Id"));
            if (item == null || !importItems(c).contains(item)) {
                throw Call.fail("数据项不存在");
            }
            if (importReport(c, c.user.getString("TenantId"), item.getString("Id"), month) != null) {
                throw Call.fail(item.getString("Name") + "本月已上报");
            }
            try {
                new BigDecimal(entry.getString("value").trim());
            } catch (RuntimeException e) {
                throw Call.fail(item.getString("Name") + "请填写数值");
            }
        }
        for (Object o : data) {
            JSONObject entry = (JSONObject) o;
            JSONObject report = new JSONObject();
            report.put("ItemId", entry.getString("Id"));
            report.put("TenantId", c.user.getString("TenantId"));
            report.put("ReporterId", c.user.getString("Id"));
            report.put("Value", entry.getString("value").trim());
            report.put("ReportTime", State.now());
            c.state.insert("importDataReports", report);
        }
        return "上报成功";
    }

    /** The caller's latest report: the items it held, with their values. */
    private Object lastImportDataReport(Call c) {
        List<JSONObject> mine = c.state.where("importDataReports", "ReporterId", c.user.getString("Id"));
        String last = "";
        for (JSONObject report : mine) {
            last = report.getString("ReportTime").compareTo(last) > 0 ? report.getString("ReportTime") : last;
        }
        JSONArray items = new JSONArray();
        for (JSONObject report : mine) {
            if (report.getString("ReportTime").equals(last)) {
                items.add(importItem(c.state.find("importDataItems", "Id", report.getString("ItemId")), report.getString("Value")));
            }
        }
        return items;
    }

    /** Last month's reports of a store (targetTenantId) per item: [{Name, Count, ReportNames}]. */
    private Object importDataStatistics(Call c) {
        String month = LocalDate.now().minusMonths(1).toString().substring(0, 7);
        JSONArray statistics = new JSONArray();
        for (JSONObject item : importItems(c)) {
            int count = 0;
            List<String> names = new ArrayList<>();
            for (JSONObject report : c.state.where("importDataReports", "ItemId", item.getString("Id"))) {
                if (State.sameValue(report.getString("TenantId"), c.required("targetTenantId")) && report.getString("ReportTime").startsWith(month)) {
                    count++;
                    String name = c.state.user(report.getString("ReporterId")).getString("UserName");
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
            JSONObject row = new JSONObject();
            row.put("Name", item.getString("Name"));
            row.put("Count", String.valueOf(count));
            row.put("ReportNames", String.join(",", names));
            statistics.add(row);
        }
        return statistics;
    }

    /** The items with the range the store "targetTenantId" keeps for each ("min-max", " - " while none is set): [{Id, Name, Unit, IsInt, Range}]. */
    private Object importDataRanges(Call c) {
        JSONObject store = c.state.tenant(c.required("targetTenantId"));
        if (store == null || !State.sameValue(store.getString("CompanyId"), c.company().getString("Id"))) {
            throw Call.fail("门店不存在");
        }
        rangeStore(c).put("TenantId", store.getString("Id"));
        JSONArray ranges = new JSONArray();
        for (JSONObject item : importItems(c)) {
            JSONObject range = StartApi.copy(item, "Id", "Name", "Unit", "IsInt");
            JSONObject kept = importRange(c, store.getString("Id"), item);
            range.put("Range", kept == null ? " - " : kept.getString("Min") + "-" + kept.getString("Max"));
            ranges.add(range);
        }
        return ranges;
    }

    /** The caller's row of "importRangeStores" {UserId, TenantId}: the store whose ranges he opened last (his own at first). */
    private static JSONObject rangeStore(Call c) {
        JSONObject row = c.state.find("importRangeStores", "UserId", c.user.getString("Id"));
        if (row == null) {
            row = new JSONObject();
            row.put("UserId", c.user.getString("Id"));
            row.put("TenantId", c.user.getString("TenantId"));
            c.state.insert("importRangeStores", row);
        }
        return row;
    }

    /** The store's range of the item (a row of "importDataRanges" {ItemId, TenantId, Min, Max}), or null. */
    private static JSONObject importRange(Call c, String tenantId, JSONObject item) {
        return c.state.where("importDataRanges", "ItemId", item.getString("Id")).stream()
                .filter(range -> State.sameValue(range.getString("TenantId"), tenantId)).findFirst().orElse(null);
    }

    /** itemId, min, max (min not above max; -1 and -1 clear the range) of the store whose ranges the caller opened last. */
    private Object updateImportDataRange(Call c) {
        checkAdmin(c);
        JSONObject item = c.state.find("importDataItems", "Id", c.required("itemId"));
        if (item == null || !importItems(c).contains(item)) {
            throw Call.fail("数据项不存在");
        }
        String store = rangeStore(c).getString("TenantId");
        JSONObject range = importRange(c, store, item);
        BigDecimal min = new BigDecimal(c.required("min"));
        BigDecimal max = new BigDecimal(c.required("max"));
        if (min.signum() < 0 && max.signum() < 0) {
            c.state.table("importDataRanges").remove(range);
        } else if (min.compareTo(max) > 0 || min.signum() < 0) {
            throw Call.fail("区间不正确");
        } else {
            if (range == null) {
                range = new JSONObject();
                range.put("ItemId", item.getString("Id"));
                range.put("TenantId", store);
                c.state.insert("importDataRanges", range);
            }
            range.put("Min", min.stripTrailingZeros().toPlainString());
            range.put("Max", max.stripTrailingZeros().toPlainString());
        }
        return "修改成功";
    }

    /** The followed colleagues with their last location: [{UserId, UserName, UserHeadAddress, GPS, DateTime, TenantName}]. */
    private Object followedLocations(Call c) {
        JSONArray located = new JSONArray();
        for (JSONObject follow : c.state.where("attentionUsers", "UserId", c.user.getString("Id"))) {
            JSONObject user = c.state.user(follow.getString("AttentionUserId"));
            JSONObject last = null;
            for (JSONObject punch : c.state.where("attendancePunches", "UserId", user.getString("Id"))) {
                if (punch.getString("GPS") != null && !punch.getString("GPS").isEmpty() && punch.getString("ClockTime") != null
                        && (last == null || punch.getString("ClockTime").compareTo(last.getString("ClockTime")) > 0)) {
                    last = punch;
                }
            }
            JSONObject info = new JSONObject();
            info.put("UserId", user.getString("Id"));
            info.put("UserName", user.getString("UserName"));
            info.put("UserHeadAddress", user.getString("HeadIco"));
            info.put("GPS", last == null ? "" : last.getString("GPS"));
            info.put("DateTime", last == null ? "" : last.getString("ClockTime"));
            info.put("TenantName", c.state.nameOf("tenants", user.getString("TenantId")));
            located.add(info);
        }
        return located;
    }

    /** attentionUserIds ("a,b,"): colleagues of the company, the caller and those followed already left out. */
    private Object follow(Call c) {
        int added = 0;
        for (String id : c.required("attentionUserIds").split(",")) {
            JSONObject user = id.trim().isEmpty() ? null : c.state.user(id.trim());
            if (user == null || !c.company().equals(c.state.companyOf(user)) || user == c.user) {
                continue;
            }
            boolean followed = false;
            for (JSONObject follow : c.state.where("attentionUsers", "UserId", c.user.getString("Id"))) {
                followed |= State.sameValue(follow.getString("AttentionUserId"), user.getString("Id"));
            }
            if (!followed) {
                JSONObject follow = new JSONObject();
                follow.put("UserId", c.user.getString("Id"));
                follow.put("AttentionUserId", user.getString("Id"));
                c.state.insert("attentionUsers", follow);
                added++;
            }
        }
        if (added == 0) {
            throw Call.fail("请选择要关注的同事");
        }
        return added;
    }

    /** The caller's work items nobody checks yet: [{Id, Content, Check_man: ""}]. */
    private Object itemsWithoutChecker(Call c) {
        JSONArray items = new JSONArray();
        for (JSONObject item : c.state.table("workItems")) {
            boolean checked = false;
            for (JSONObject checker : c.state.where("workCheckers", "WorkId", item.getString("Id"))) {
                checked |= State.sameValue(checker.getString("UserId"), c.user.getString("Id"));
            }
            if (!checked) {
                JSONObject row = StartApi.copy(item, "Id", "Content");
                row.put("Check_man", "");
                items.add(row);
            }
        }
        return items;
    }

    /** workAndCheckors: [{workId, checkorIds "a,b"}], colleagues of the company each. */
    private Object setCheckers(Call c) {
        JSONArray sent = JSON.parseArray(c.required("workAndCheckors"));
        for (Object o : sent) {
            JSONObject entry = (JSONObject) o;
            if (c.state.find("workItems", "Id", entry.getString("workId")) == null) {
                throw Call.fail("工作项不存在");
            }
            String ids = entry.getString("checkorIds") == null ? "" : entry.getString("checkorIds");
            for (String id : ids.split(",")) {
                JSONObject checker = c.state.user(id.trim());
                if (checker == null || !c.company().equals(c.state.companyOf(checker))) {
                    throw Call.fail("请选择审核人");
                }
            }
        }
        for (Object o : sent) {
            JSONObject entry = (JSONObject) o;
            c.state.table("workCheckers").removeIf(row -> State.sameValue(row.getString("UserId"), c.user.getString("Id"))
                    && State.sameValue(row.getString("WorkId"), entry.getString("workId")));
            JSONObject row = new JSONObject();
            row.put("UserId", c.user.getString("Id"));
            row.put("WorkId", entry.getString("workId"));
            row.put("CheckerIds", entry.getString("checkorIds"));
            c.state.insert("workCheckers", row);
        }
        return "设置成功";
    }

    /** {CreateList: the caller's own trial stores with their member counts, JoinList: those he joined}. */
    private Object tasteStores(Call c) {
        JSONArray created = new JSONArray();
        JSONArray joined = new JSONArray();
        for (JSONObject store : c.state.table("tasteStores")) {
            JSONObject row = (JSONObject) store.clone();
            row.put("CreatorName", c.state.user(store.getString("CreatorId")).getString("UserName"));
            row.put("MemberNum", c.state.where("tasteStoreMembers", "TenantId", store.getString("TenantId")).size());
            if (State.sameValue(store.getString("CreatorId"), c.user.getString("Id"))) {
                created.add(row);
            }
            for (JSONObject member : c.state.where("tasteStoreMembers", "TenantId", store.getString("TenantId"))) {
                if (State.sameValue(member.getString("UserId"), c.user.getString("Id"))) {
                    row.put("JoinType", member.getIntValue("JoinType"));
                    row.put("ShowLogonName", c.user.getString("UserName"));
                    joined.add(row);
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("CreateList", created);
        result.put("JoinList", joined);
        return result;
    }

    private Object createTasteStore(Call c) {
        checkAdmin(c);
        int limit = c.intParam("UserLimit", 0);
        if (limit <= 0) {
            throw Call.fail("人数上限须为正整数");
        }
        JSONObject store = new JSONObject();
        store.put("TenantId", State.newId());
        store.put("CompanyId", c.company().getString("Id"));
        store.put("CreatorId", c.user.getString("Id"));
        store.put("Name", c.required("StoreName"));
        store.put("ShowCompanyName", c.required("ShowCompanyName"));
        store.put("ShowStoreName", c.required("ShowStoreName"));
        store.put("UserLimit", limit);
        store.put("CanInvite", c.intParam("CanInvite", 0));
        store.put("LogonName", "ty" + (10000000 + c.state.table("tasteStores").size()));
        store.put("Password", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
        store.put("CreateTime", State.now());
        c.state.insert("tasteStores", store);
        return "创建成功";
    }

    private Object deleteTasteStore(Call c) {
        String tenantId = c.required("targetTenantId");
        boolean removed = c.state.table("tasteStores").removeIf(store -> State.sameValue(store.getString("TenantId"), tenantId)
                && State.sameValue(store.getString("CreatorId"), c.user.getString("Id")));
        if (!removed) {
            throw Call.fail("训练营不存在");
        }
        c.state.table("tasteStoreMembers").removeIf(member -> State.sameValue(member.getString("TenantId"), tenantId));
        return "删除成功";
    }

    private static JSONObject storeFormValue(Call c, String tenantId, String itemId) {
        for (JSONObject value : c.state.where("storeFormValues", "TenantId", tenantId)) {
            if (State.sameValue(value.getString("ItemId"), itemId)) {
                return value;
            }
        }
        return null;
    }

    /** The groups of the store's (targetTenantId) information items: [{GroupId, GroupName, GroupItem: [{..., Value}]}]. */
    private Object storeForms(Call c) {
        String tenantId = c.required("targetTenantId");
        JSONArray groups = new JSONArray();
        for (JSONObject item : c.state.where("storeFormItems", "CompanyId", c.company().getString("Id"))) {
            JSONObject group = null;
            for (Object o : groups) {
                if (((JSONObject) o).getIntValue("GroupId") == item.getIntValue("GroupId")) {
                    group = (JSONObject) o;
                }
            }
            if (group == null) {
                group = new JSONObject();
                group.put("GroupId", item.getIntValue("GroupId"));
                group.put("GroupName", item.getString("GroupName"));
                group.put("GroupItem", new JSONArray());
                groups.add(group);
            }
            JSONObject row = StartApi.copy(item, "ItemId", "Name", "Type", "Length", "IsMust");
            JSONObject value = storeFormValue(c, tenantId, item.getString("ItemId"));
            String filled = value == null ? "" : value.getString("Value");
            // a picture item (Type 10) holds the uploaded image's name; the app shows it from its address
            row.put("Value", item.getIntValue("Type") == 10 && filled != null && !filled.isEmpty() ? c.url(FeedApi.stored("StoreExpandInfo", filled)) : filled);
            group.getJSONArray("GroupItem").add(row);
        }
        return groups;
    }

    /** items: [{Id, Value}] of one group (groupId) for the store (targetTenantId); a required item stays filled. */
    private Object submitStoreForms(Call c) {
        String tenantId = c.required("targetTenantId");
        JSONArray sent = JSON.parseArray(c.required("items"));
        for (Object o : sent) {
            JSONObject entry = (JSONObject) o;
            JSONObject item = c.state.find("storeFormItems", "ItemId", entry.getString("Id"));
            if (item == null || item.getIntValue("GroupId") != c.intParam("groupId", -1)) {
                throw Call.fail("信息项不存在");
            }
            if (item.getBooleanValue("IsMust") && (entry.getString("Value") == null || entry.getString("Value").trim().isEmpty())) {
                throw Call.fail("请填写" + item.getString("Name") + "项");
            }
        }
        for (Object o : sent) {
            JSONObject entry = (JSONObject) o;
            JSONObject value = storeFormValue(c, tenantId, entry.getString("Id"));
            if (value == null) {
                value = new JSONObject();
                value.put("TenantId", tenantId);
                value.put("ItemId", entry.getString("Id"));
                c.state.insert("storeFormValues", value);
            }
            value.put("Value", entry.getString("Value"));
        }
        return "保存成功";
    }
}
