// A stand-in for the app's business server: personnel (HR) settings.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Personnel/GetConfig: the asking user's HR rights, all of them for a role with the permission "ManageUser".
 * Personnel/GetMyRecord and getMyLeftHoliday: the leave types are rows of "holidayTypes" {Id, Name, Unit, Days
 * (a year's allowance), GenerateRule, LeftRule, ValidDate, Calculation, Code, Enable, TenantId}; a user's balance of one
 * is the row of "holidayBalances" {UserId, HolidayId, LeftTime} where there is one, else the allowance, less his passed
 * leave forms of the type. Leave types, reminders and desk entries kept under a tenant serve its company. The desk's entries are the
 * company's used approval templates of a system code ("00000000-0000-0000-0000-00000000" and four digits: the first
 * 1 人事, 2 假勤, 3 薪资) and the app's own screens, rows of "personnelDesk" {Group, Id, Name, Code, Icon}; salary slips rows of "salarySlips" {UserId, Month (yyyy-MM),
 * IncomeTax, Details [{Name, Amount}], Archived}.
 * Pending and done personnel changes are rows of "personnelChanges" {Id, UserId, Name, TenantId, OrgId, PositionId,
 * RelationType (0 entry, 3 regularization, 5 leave, 6 left), Done, EntryTime, TakeEffectDate, LeavingReason, ApproveId};
 * the reminder settings rows of "reminders" {id, name, status, date}; an employee file's further groups rows of
 * "staffRecordItems" {UserId, Group, and the EditableItem's fields; a submit sets their Values by ItemId}; the entry form links HR hands out rows of
 * "entryFormSecrets" {Id, TenantId, UserId, CreateTime}. The salary filter's items are the names of the company's slips' Details. A hire confirmed becomes a row of "users" (a new one, signing in
 * with the "Mobile" of his change, unless the change names his UserId).
 */
public final class PersonnelApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Personnel/GetConfig", this::config);
        routes.user("Personnel/GetMyRecord", this::myRecord);
        routes.user("Personnel/getMyLeftHoliday", c -> holidaysOf(c, c.user));
        routes.user("Personnel/GetPersonnelDesk", this::desk);
        routes.user("Salary/GetSalarySlip", this::salarySlip);
        routes.user("Salary/GetSalaryStatistics", this::salaryStatistics);
        routes.user("Salary/GetUsersSalary", this::usersSalary);
        routes.user("Foundation/GetOrganizationTreeByCompanyId", c -> orgTree(c, ""));
        routes.user("Salary/GetSalaryItems", c -> {
            java.util.Map<String, JSONObject> items = new java.util.LinkedHashMap<>();
            for (JSONObject slip : c.state.table("salarySlips")) {
                JSONObject user = c.state.user(slip.getString("UserId"));
                for (Object detail : user != null && c.company().equals(c.state.companyOf(user)) ? slip.getJSONArray("Details") : new JSONArray()) {
                    String name = ((JSONObject) detail).getString("Name");
                    items.computeIfAbsent(name, key -> StartApi.copy((JSONObject) detail, "Name")).put("Id", name);
                }
            }
            return items.values();
        });
        routes.user("Personnel/GetManageData", this::manageData);
        routes.user("Personnel/getPersonnelChangeList", this::changes);
        routes.user("Personnel/DeleteRelationship", c -> {
            c.state.table(CHANGES).remove(pending(c, c.required("Id"), 0));
            return "删除成功";
        });
        routes.user("Personnel/ProcessRegular", this::regularize);
        routes.user("Personnel/SetUserResignation", this::resign);
        routes.user("Personnel/GetReminderList", c -> ApprovalApi.ofCompany(c, "reminders"));
        routes.user("Personnel/SetReminderSettings", this::setReminder);
        routes.user("Personnel/GetHolidayManageList", this::holidayTypes);
        routes.user("Personnel/SetRemainingVacation", this::enableRemaining);
        routes.user("Personnel/GetUserLeftHolidaysList", this::leftHolidays);
        routes.user("Personnel/GetEmploymentCare", this::care);
        routes.user("Personnel/GetEntryData", c -> {
            JSONObject data = new JSONObject();
            JSONObject template = c.state.find("approvalTemplates", "Code", ENTRY_APPROVAL);
            data.put("EntryTemplateId", template == null ? "" : template.getString("Id"));
            data.put("HasEntryAuthority", c.state.role(c.user).getJSONArray("Permissions").contains("ManageUser"));
            return data;
        });
        routes.user("Personnel/RejectWaitingStaff", c -> {
            JSONObject change = pending(c, c.required("id"), 0);
            change.put("Done", true);
            change.put("Rejected", true);
            return "已拒绝入职";
        });
        routes.user("Personnel/SetApplyforEmployment", PersonnelApi::hire);
        routes.user("mApproval/TransformToApproval", this::toApproval);
        routes.user("Personnel/MakePersonnelEntryFormSecret", c -> {
            JSONObject secret = new JSONObject();
            secret.put("TenantId", c.user.getString("TenantId"));
            secret.put("UserId", c.user.getString("Id"));
            secret.put("CreateTime", State.now());
            return c.state.insert("entryFormSecrets", secret).getString("Id");
        });
        routes.user("Personnel/GetPersonnelRoster", this::roster);
        routes.user("Personnel/GetStaffRecordBasic", this::staffRecord);
        routes.user("Personnel/UpdateBasicInfo", this::updateBasicInfo);
        routes.user("Personnel/Distinguish", this::distinguish);
        routes.user("Personnel/GetStaffRecordGroupDetail", c -> {
            JSONArray items = new JSONArray();
            c.state.where("staffRecordItems", "UserId", c.required("targetUserId")).stream().filter(item -> item.getIntValue("Group") == c.intParam("type", -1)).forEach(item -> {
                // a photo item (Type 10) holds the uploaded image's name; the app shows it from its URL
                JSONObject shown = (JSONObject) item.clone();
                if (item.getIntValue("Type") == 10 && item.getString("Value") != null && !item.getString("Value").isEmpty()) {
                    shown.put("Value", c.url(FeedApi.stored("PERSONNEL", item.getString("Value"))));
                }
                items.add(shown);
            });
            return items;
        });
        routes.user("Personnel/SubmitStaffRecord", c -> {
            java.util.List<JSONObject> items = c.state.where("staffRecordItems", "UserId", c.required("targetUserId"));
            for (Object each : com.alibaba.fastjson.JSON.parseArray(c.required("items"))) {
                items.stream().filter(item -> State.sameValue(item.getString("ItemId"), ((JSONObject) each).getString("Id")))
                        .forEach(item -> item.put("Value", ((JSONObject) each).getString("Value")));
            }
            return "保存成功";
        });
        routes.user("Personnel/GetEmploymentSafety", this::safety);
        routes.user("mStaffCare/GetImportDayCues", c -> {
            JSONObject cue = c.state.find("careCues", "Type", c.intParam("type", 0));
            if (cue == null) {
                throw Call.fail("未设置祝福语");
            }
            return cue.getString("Content");
        });
    }

    /** Days from today to the next yyyy-MM-dd date's day of the year (0 today), or -1 without a date. */
    private static long daysToNext(String date) {
        if (date == null || date.length() < 10) {
            return -1;
        }
        LocalDate today = LocalDate.now();
        LocalDate day = LocalDate.parse(date.substring(0, 10));
        LocalDate next = day.withYear(today.getYear());
        next = next.isBefore(today) ? next.plusYears(1) : next;
        return ChronoUnit.DAYS.between(today, next);
    }

    /** The company's active users in the store or department "nodeId", each as the Care/Safety Item, with its Status codes. */
    private static java.util.List<JSONObject> staff(Call c, java.util.function.BiFunction<JSONObject, JSONArray, Boolean> status) {
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.company())) {
            String node = c.param("nodeId");
            if (State.isActive(user) && (node.isEmpty() || State.sameValue(node, user.getString("TenantId")) || State.sameValue(node, user.getString("OrgId")))) {
                JSONObject item = StartApi.copy(user, "Id", "Birthday", "HealthCertificateDate");
                item.put("Name", user.getString("UserName"));
                item.put("PhotoAddress", user.getString("HeadIco"));
                item.put("TenantName", c.state.nameOf("tenants", user.getString("TenantId")));
                item.put("OrgName", c.state.nameOf("orgs", user.getString("OrgId")));
                item.put("Position", c.state.nameOf("positions", user.getString("PositionId")));
                item.put("EntryDay", user.getString("JoinDate") + " 00:00:00");
                item.put("State", pendingChange(c, user, 5) ? 3 : pendingChange(c, user, 3) ? 2 : 1);
                JSONArray codes = new JSONArray();
                item.put("Status", codes);
                if (status.apply(user, codes)) {
                    rows.add(item);
                }
            }
        }
        return rows;
    }

    /** Whether a change of this type (3 regularization: on probation, 5 leave: leaving) waits for the user. */
    private static boolean pendingChange(Call c, JSONObject user, int type) {
        return c.state.where(CHANGES, "UserId", user.getString("Id")).stream()
                .anyMatch(change -> !change.getBooleanValue("Done") && change.getIntValue("RelationType") == type);
    }

    /** Roster of the company's active staff in "nodeId" of the employment "type" (blank: all) and "state" (1 on probation, 2 regular, 3 leaving; 0 or none: all) whose name or phone holds "keyword", with its count. */
    private Object roster(Call c) {
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject item : staff(c, (user, codes) -> (c.param("type").isEmpty() || c.param("type").equals(String.valueOf(user.getIntValue("EmployType"))))
                && (user.getString("UserName").contains(c.param("keyword")) || user.getString("LoginName").contains(c.param("keyword"))))) {
            JSONObject user = c.state.user(item.getString("Id"));
            JSONObject row = StartApi.copy(item, "Id", "PhotoAddress", "Name", "OrgName", "Position", "EntryDay");
            row.put("Organization", item.getString("TenantName"));
            row.put("Mobile", user.getString("LoginName"));
            row.put("Type", String.valueOf(user.getIntValue("EmployType")));
            row.put("State", pendingChange(c, user, 5) ? 3 : pendingChange(c, user, 3) ? 1 : 2);
            if (c.intParam("state", 0) == 0 || c.intParam("state", 0) == row.getIntValue("State")) {
                rows.add(row);
            }
        }
        return paged(c, rows);
    }

    /** UserBaseInfo: the employee's ("targetUserId") basic record. */
    private Object staffRecord(Call c) {
        JSONObject user = c.state.user(c.required("targetUserId"));
        if (user == null || c.state.companyOf(user) == null || !c.state.companyOf(user).equals(c.company())) {
            throw Call.fail("员工不存在");
        }
        JSONObject info = new JSONObject();
        info.put("UserId", user.getString("Id"));
        info.put("TenantId", user.getString("TenantId"));
        info.put("UserName", user.getString("UserName"));
        info.put("OrgName", c.state.nameOf("tenants", user.getString("TenantId")));
        info.put("DepartmentId", user.getString("OrgId"));
        info.put("Department", c.state.nameOf("orgs", user.getString("OrgId")));
        info.put("PositionId", user.getString("PositionId"));
        info.put("Position", c.state.nameOf("positions", user.getString("PositionId")));
        info.put("PhotoAddress", user.getString("HeadIco"));
        info.put("UserStatus", State.isActive(user) ? 2 : 4);
        info.put("EntryDay", user.getString("JoinDate") + " 00:00:00");
        info.put("EntryLength", ChronoUnit.DAYS.between(LocalDate.parse(user.getString("JoinDate")), LocalDate.now()));
        info.put("Birthday", user.getString("Birthday"));
        info.put("Gender", "男".equals(user.getString("Sex")));
        info.put("GenderStr", user.getString("Sex"));
        info.put("Email", user.getString("Email"));
        info.put("Mobile", user.getString("LoginName"));
        info.put("ContractEndDay", user.getString("ContractEndDate"));
        info.put("HealthDay", user.getString("HealthCertificateDate"));
        return info;
    }

    /** Saves the employee's ("targetUserId") name, email, store, department, position, phone and entry day. */
    private Object updateBasicInfo(Call c) {
        JSONObject user = c.state.user(c.required("targetUserId"));
        if (user == null || !c.company().equals(c.state.companyOf(user))) {
            throw Call.fail("员工不存在");
        }
        user.put("UserName", c.required("name"));
        user.put("Email", c.param("email"));
        user.put("TenantId", c.required("tenantId"));
        user.put("OrgId", c.param("departmentId"));
        user.put("PositionId", c.param("positionId"));
        user.put("LoginName", c.required("phone"));
        user.put("JoinDate", c.required("entryDay"));
        return "保存成功";
    }

    /**
     * Reads the card photo uploaded to the personnel folder (its name "file") as the lines printed on the card, each a
     * label and its value. An ID card ("type" 0): 姓名, 民族, 住址 and the 18-character 公民身份号码, which gives the
     * birthday (yyyyMMdd) and the gender (an odd 17th digit 男); a photo without that number answers only a msg. A bank
     * card (1): 卡号 (16 to 19 digits) and 银行.
     */
    private Object distinguish(Call c) {
        String name = c.required("file");
        Oss.Obj photo = !name.matches("\\d{8}.*") ? null
                : c.state.oss.get("dudufile", "PERSONNEL/" + name.substring(0, 4) + "/" + name.substring(4, 6) + "/" + name.substring(6, 8) + "/" + name);
        if (photo == null) {
            throw Call.fail("图片不存在");
        }
        java.util.Map<String, String> lines = new java.util.HashMap<>();
        for (String line : new String(photo.data, java.nio.charset.StandardCharsets.UTF_8).split("\\R")) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2) {
                lines.put(parts[0], parts[1].trim());
            }
        }
        JSONObject card = new JSONObject();
        card.put("fileName", name);
        if (c.intParam("type", 0) == 1) {
            String number = lines.getOrDefault("卡号", "").replace(" ", "");
            if (!number.matches("\\d{16,19}")) {
                throw Call.fail("未识别到银行卡号");
            }
            card.put("bank_card_number", number);
            card.put("bank_name", lines.get("银行"));
            return card;
        }
        String number = lines.getOrDefault("公民身份号码", "");
        if (!number.matches("\\d{17}[\\dX]")) {
            card.put("msg", "未识别到身份证信息，请重新拍摄");
            return card;
        }
        card.put("id_no", number);
        card.put("name", lines.get("姓名"));
        card.put("race", lines.get("民族"));
        card.put("address", lines.get("住址"));
        card.put("birthday", number.substring(6, 14));
        card.put("gender", (number.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        return card;
    }

    /** Care: staff with a birthday (Status 4) or a work anniversary (7) in the next 30 days, all of them for "type" 8, with both counts. */
    private Object care(Call c) {
        int[] coming = new int[8];
        java.util.List<JSONObject> rows = staff(c, (user, codes) -> {
            long birthday = daysToNext(user.getString("Birthday"));
            long anniversary = daysToNext(user.getString("JoinDate"));
            if (birthday >= 0 && birthday <= 30) {
                codes.add("4");
            }
            if (anniversary > 0 && anniversary <= 30) {
                codes.add("7");
            }
            codes.forEach(code -> coming[Integer.parseInt((String) code)]++);
            return c.intParam("type", 8) == 8 || codes.contains(c.param("type"));
        });
        JSONObject result = new JSONObject();
        result.put("Records", paged(c, rows));
        result.put("ComingBirthday", coming[4]);
        result.put("ComingAnnual", coming[7]);
        return result;
    }

    /**
     * Safety: each user's labour contract ("ContractEndDate": 1 expired, 5 ending within 10 days, 2 none) and health
     * certificate ("HealthCertificateDate": 3 expired, 6 expiring within 30 days), and the dates his file's items hold:
     * "身份证到期日期" (9 expired, 8 within 30 days) and "食品安全知识合格证到期日期" (10 expired, 11 within 30 days).
     * "type" 0 lists all, another its code; the screen asks for 9 to 12 by the code one above.
     */
    private Object safety(Call c) {
        int[] counts = new int[12];
        String today = State.today();
        String inTen = LocalDate.now().plusDays(10).toString();
        String inThirty = LocalDate.now().plusDays(30).toString();
        java.util.List<JSONObject> rows = staff(c, (user, codes) -> {
            String contract = user.getString("ContractEndDate");
            String health = user.getString("HealthCertificateDate");
            codes.add(contract == null ? "2" : contract.compareTo(today) < 0 ? "1" : contract.compareTo(inTen) <= 0 ? "5" : null);
            codes.add(health == null ? null : health.compareTo(today) < 0 ? "3" : health.compareTo(inThirty) <= 0 ? "6" : null);
            String idCard = fileDate(c, user, "身份证到期日期");
            String food = fileDate(c, user, "食品安全知识合格证到期日期");
            codes.add(idCard == null ? null : idCard.compareTo(today) < 0 ? "9" : idCard.compareTo(inThirty) <= 0 ? "8" : null);
            codes.add(food == null ? null : food.compareTo(today) < 0 ? "10" : food.compareTo(inThirty) <= 0 ? "11" : null);
            codes.removeIf(java.util.Objects::isNull);
            codes.forEach(code -> counts[Integer.parseInt((String) code)]++);
            int type = c.intParam("type", 0);
            return type == 0 || codes.contains(String.valueOf(type < 9 ? type : type - 1));
        });
        JSONObject result = new JSONObject();
        result.put("Records", paged(c, rows));
        result.put("ContractExpired", counts[1]);
        result.put("UnContract", counts[2]);
        result.put("HealthCertificate", counts[3]);
        result.put("ComingContract", counts[5]);
        result.put("ComingHealth", counts[6]);
        result.put("IdentityCard", counts[8]);
        result.put("UnIdentityCard", counts[9]);
        result.put("FoodSecurity", counts[10]);
        result.put("FoodSecurityComing", counts[11]);
        return result;
    }

    /** The yyyy-MM-dd date that the item of this name in the user's file holds, or null. */
    private static String fileDate(Call c, JSONObject user, String name) {
        for (JSONObject item : c.state.where("staffRecordItems", "UserId", user.getString("Id"))) {
            String value = item.getString("Value");
            if (name.equals(item.getString("Name")) && value != null && value.length() >= 10) {
                return value.substring(0, 10);
            }
        }
        return null;
    }

    private static final String CHANGES = "personnelChanges";

    /** PageInfo and Data of the rows, paged. */
    private static JSONObject paged(Call c, java.util.List<JSONObject> rows) {
        JSONObject pager = new JSONObject();
        pager.put("TotalRowCount", rows.size());
        JSONObject result = new JSONObject();
        result.put("PagerInfo", pager);
        result.put("Data", c.page(rows));
        return result;
    }

    /** ManageResult: the pending changes by type, the company's active staff, and their count by employment type ("EmployType", 0 full time). */
    private Object manageData(Call c) {
        int[] waiting = new int[7];
        for (JSONObject change : c.state.table(CHANGES)) {
            waiting[change.getIntValue("RelationType")] += change.getBooleanValue("Done") ? 0 : 1;
        }
        int[] types = new int[4];
        int staff = 0;
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (State.isActive(user)) {
                staff++;
                types[user.getIntValue("EmployType")]++;
            }
        }
        JSONObject result = new JSONObject();
        result.put("WaitingEntry", waiting[0]);
        result.put("WaitingRegular", waiting[3]);
        result.put("WaitingLeave", waiting[5]);
        result.put("ContractExpired", c.state.usersOf(c.company()).stream().filter(user -> State.isActive(user) && user.getString("ContractEndDate") != null
                && user.getString("ContractEndDate").compareTo(State.today()) < 0).count());
        result.put("OnTheJob", String.valueOf(staff));
        JSONArray counts = new JSONArray();
        for (int type = 0; type < types.length; type++) {
            JSONObject item = new JSONObject();
            item.put("Id", String.valueOf(type));
            item.put("Value", String.valueOf(types[type]));
            counts.add(item);
        }
        result.put("Type", counts);
        return result;
    }

    /** Todo rows of the changes of the "type"s (a JSON list) that are done ("status" true) or pending, in the store or department "nodeId" and of "positionId". */
    private Object changes(Call c) {
        JSONArray types = com.alibaba.fastjson.JSON.parseArray(c.required("type"));
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject change : c.state.table(CHANGES)) {
            if (types.contains(change.getString("RelationType")) && change.getBooleanValue("Done") == c.boolParam("status")
                    && (c.param("nodeId").isEmpty() || State.sameValue(c.param("nodeId"), change.getString("TenantId")) || State.sameValue(c.param("nodeId"), change.getString("OrgId")))
                    && (c.param("positionId").isEmpty() || State.sameValue(c.param("positionId"), change.getString("PositionId")))) {
                JSONObject todo = StartApi.copy(change, "Id", "UserId", "Name", "TenantId", "OrgId", "PositionId", "RelationType", "EntryTime", "TakeEffectDate", "LeavingReason", "ApproveId");
                todo.put("TenantName", c.state.nameOf("tenants", change.getString("TenantId")));
                todo.put("OrgName", c.state.nameOf("orgs", change.getString("OrgId")));
                todo.put("Position", c.state.nameOf("positions", change.getString("PositionId")));
                rows.add(todo);
            }
        }
        return paged(c, rows);
    }

    /** The pending change of this type. */
    private static JSONObject pending(Call c, String id, int type) {
        JSONObject change = c.state.find(CHANGES, "Id", id);
        if (change == null || change.getBooleanValue("Done") || change.getIntValue("RelationType") != type) {
            throw Call.fail("该事项已处理");
        }
        return change;
    }

    /** The code of the entry approval's template. */
    static final String ENTRY_APPROVAL = "EntryApproval";

    /**
     * The hire's parameters go to a waiting approval of the entry template, by the caller, with the name, entry date,
     * store, department and position as its fields; the change is in approval until it passes, which hires him.
     */
    private Object toApproval(Call c) {
        JSONObject change = pending(c, c.required("id"), 0);
        JSONObject template = c.state.find("approvalTemplates", "Code", ENTRY_APPROVAL);
        JSONArray fields = new JSONArray();
        String[][] shown = {{"name", c.required("name")}, {"entryTime", c.required("entryTime")}, {"tenantId", c.state.nameOf("tenants", c.required("tenantId"))},
                {"departmentId", c.state.nameOf("orgs", c.required("departmentId"))}, {"positionId", c.state.nameOf("positions", c.required("positionId"))}};
        for (String[] field : shown) {
            JSONObject value = new JSONObject();
            value.put("requestItemId", field[0]);
            value.put("value", field[1]);
            fields.add(value);
        }
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("templateId", template.getString("Id"));
        params.put("content", fields.toJSONString());
        String id = (String) new ApprovalApi().create(new Call(c.name, params, c.state, c.user, c.base));
        c.state.find("approvals", "Id", id).put("Hire", new JSONObject(new java.util.HashMap<>(c.params)));
        change.put("ApproveId", id);
        change.put("InApproval", true);
        return "已提交审批";
    }

    /**
     * The pending hire "id" ("name") joins the store "tenantId", the "departmentId" and the "positionId" on "entryTime" as an
     * active user of the role of "userType", of the employment "type", regular from "positiveDate".
     */
    static Object hire(Call c) {
        JSONObject change = pending(c, c.required("id"), 0);
        JSONObject role = c.state.find("roles", "UserType", c.intParam("userType", 4));
        JSONObject user = change.getString("UserId") == null ? null : c.state.user(change.getString("UserId"));
        if (user == null) {
            user = new JSONObject();
            user.put("LoginName", change.getString("Mobile"));
            user.put("Password", "123456");
            user.put("HeadIco", "");
            c.state.insert("users", user);
        }
        user.put("UserName", c.required("name"));
        user.put("TenantId", c.required("tenantId"));
        user.put("OrgId", c.required("departmentId"));
        user.put("PositionId", c.required("positionId"));
        user.put("RoleId", role == null ? "employee" : role.getString("Id"));
        user.put("EmployType", c.intParam("type", 0));
        user.put("JoinDate", c.required("entryTime"));
        user.put("RegularDate", c.required("positiveDate"));
        user.put("IsFreeze", 0);
        user.put("IsDimission", 0);
        change.put("UserId", user.getString("Id"));
        change.put("TenantId", user.getString("TenantId"));
        change.put("OrgId", user.getString("OrgId"));
        change.put("PositionId", user.getString("PositionId"));
        change.put("EntryTime", c.required("entryTime") + " 00:00:00");
        change.put("Done", true);
        return "入职办理成功";
    }

    /** The employee becomes regular from the date "data". */
    private Object regularize(Call c) {
        JSONObject change = pending(c, c.required("id"), 3);
        change.put("Done", true);
        change.put("TakeEffectDate", c.required("data") + " 00:00:00");
        c.state.user(change.getString("UserId")).put("RegularDate", c.required("data"));
        return "转正成功";
    }

    /** The employee leaves (the change becomes type 6, left); his work goes to "userId" when one is given. */
    private Object resign(Call c) {
        JSONObject change = pending(c, c.required("id"), 5);
        change.put("Done", true);
        change.put("RelationType", 6);
        change.put("HandoverUserId", c.param("userId"));
        c.state.user(change.getString("UserId")).put("IsDimission", 1);
        return "离职办理成功";
    }

    /** Turns the reminder "Id" on ("status") "date" days ahead, or off. */
    private Object setReminder(Call c) {
        JSONObject reminder = ApprovalApi.ofCompany(c, "reminders").stream().filter(r -> State.sameValue(r.getString("id"), c.required("Id"))).findFirst().orElse(null);
        if (reminder == null) {
            throw Call.fail("提醒不存在");
        }
        reminder.put("status", c.boolParam("status"));
        reminder.put("date", c.param("date"));
        return "设置成功";
    }

    /** Holiday (the manage list) of each leave type: Id its Code, Unit 0 days 1 hours, HolidayType 0 working days 1 natural days. */
    private Object holidayTypes(Call c) {
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject type : ApprovalApi.ofCompany(c, "holidayTypes")) {
            JSONObject holiday = StartApi.copy(type, "Code", "Name", "LeftRule", "Enable");
            holiday.put("Id", type.getIntValue("Code"));
            holiday.put("Unit", "小时".equals(type.getString("Unit")) ? 1 : 0);
            holiday.put("HolidayType", type.getString("Calculation").contains("自然日") ? 1 : 0);
            rows.add(holiday);
        }
        return paged(c, rows);
    }

    /** Turns the remaining leave of the type with Code "id" on or off ("enable"). */
    private Object enableRemaining(Call c) {
        JSONObject type = ApprovalApi.ofCompany(c, "holidayTypes").stream().filter(t -> t.getIntValue("Code") == c.intParam("id", -1)).findFirst().orElse(null);
        if (type == null) {
            throw Call.fail("假期不存在");
        }
        type.put("Enable", c.boolParam("enable"));
        return "设置成功";
    }

    /**
     * UserLeftHoliday of each active user of the company in the store or department "targetTenantId", whose name holds "keyword",
     * with each balance and its unit; "dayRange" / "hourRange" keep those with at most that many days / hours left of each such type.
     */
    private Object leftHolidays(Call c) {
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.company())) {
            String node = c.param("targetTenantId");
            if (!State.isActive(user) || !user.getString("UserName").contains(c.param("keyword"))
                    || !(node.isEmpty() || State.sameValue(node, user.getString("TenantId")) || State.sameValue(node, user.getString("OrgId")))) {
                continue;
            }
            JSONArray items = new JSONArray();
            boolean inRange = true;
            for (Object each : holidaysOf(c, user)) {
                JSONObject holiday = (JSONObject) each;
                String range = c.param("小时".equals(holiday.getString("Unit")) ? "hourRange" : "dayRange");
                inRange &= range.isEmpty() || holiday.getDoubleValue("LeftTime") <= Double.parseDouble(range);
                JSONObject item = new JSONObject();
                item.put("Name", holiday.getString("Name"));
                item.put("Time", holiday.getString("LeftTime") + holiday.getString("Unit"));
                items.add(item);
            }
            if (inRange) {
                JSONObject row = new JSONObject();
                row.put("Id", user.getString("Id"));
                row.put("Name", user.getString("UserName"));
                row.put("Department", c.state.nameOf("orgs", user.getString("OrgId")));
                row.put("EntryTime", user.getString("JoinDate"));
                row.put("Data", items);
                rows.add(row);
            }
        }
        return paged(c, rows);
    }

    private static final String SYSTEM_CODE = "00000000-0000-0000-0000-00000000";
    private static final String[] DESK_GROUPS = {"人事", "假勤", "薪资"};

    /** The desk's entries by group (Group {Name, Items}): the templates of a system code, then the app's screens. */
    private Object desk(Call c) {
        java.util.List<JSONObject> entries = new java.util.ArrayList<>();
        for (JSONObject template : ApprovalApi.ofCompany(c, "approvalTemplates")) {
            String code = template.getString("Code");
            int group = code.startsWith(SYSTEM_CODE) && code.length() == SYSTEM_CODE.length() + 4 ? code.charAt(SYSTEM_CODE.length()) - '1' : -1;
            if (template.getBooleanValue("IsUsed") && group >= 0 && group < DESK_GROUPS.length) {
                JSONObject entry = StartApi.copy(template, "Id", "Name", "Code");
                entry.put("Group", DESK_GROUPS[group]);
                entry.put("Icon", c.url(template.getString("iconUrl")));
                entries.add(entry);
            }
        }
        entries.sort(java.util.Comparator.comparingInt(entry -> java.util.Arrays.asList(DESK_GROUPS).indexOf(entry.getString("Group"))));
        entries.addAll(ApprovalApi.ofCompany(c, "personnelDesk"));
        JSONArray groups = new JSONArray();
        for (JSONObject entry : entries) {
            JSONObject group = groups.stream().map(g -> (JSONObject) g).filter(g -> g.getString("Name").equals(entry.getString("Group"))).findFirst().orElse(null);
            if (group == null) {
                group = new JSONObject();
                group.put("Name", entry.getString("Group"));
                group.put("Items", new JSONArray());
                groups.add(group);
            }
            group.getJSONArray("Items").add(StartApi.copy(entry, "Id", "Name", "Code", "Icon"));
        }
        return groups;
    }

    /** SalarySlip of the "month" (yyyy.MM or yyyy-MM) for the employee "targetUserId" (none: the caller), if archived with "archived" true: its items, their total, and the total less the income tax. */
    private Object salarySlip(Call c) {
        String month = c.required("month").replace('.', '-');
        JSONObject slip = new JSONObject();
        slip.put("Status", 0);
        slip.put("Details", new JSONArray());
        for (JSONObject row : c.state.where("salarySlips", "UserId", c.param("targetUserId").isEmpty() ? c.user.getString("Id") : c.param("targetUserId"))) {
            if (month.equals(row.getString("Month")) && (!c.boolParam("archived") || row.getBooleanValue("Archived"))) {
                java.math.BigDecimal total = java.math.BigDecimal.ZERO;
                for (Object item : row.getJSONArray("Details")) {
                    total = total.add(((JSONObject) item).getBigDecimal("Amount"));
                }
                slip.put("Status", 1);
                slip.put("Details", row.getJSONArray("Details"));
                slip.put("TotalAmount", total.toPlainString());
                slip.put("IncomeTax", row.getString("IncomeTax"));
                slip.put("ActualAmount", total.subtract(row.getBigDecimal("IncomeTax")));
            }
        }
        return slip;
    }

    /** Whether the user works in one of the stores or organizations "nodes" (empty: all), or under one of them. */
    private static boolean within(Call c, JSONObject user, JSONArray nodes) {
        if (nodes.isEmpty() || nodes.contains(user.getString("TenantId"))) {
            return true;
        }
        for (JSONObject org = c.state.find("orgs", "Id", user.getString("OrgId")); org != null; org = c.state.find("orgs", "Id", org.getString("ParentId"))) {
            if (nodes.contains(org.getString("Id"))) {
                return true;
            }
        }
        return false;
    }

    /** OrgNodes of the company's organizations under "parent" ("" the top), each with its Children. */
    private static JSONArray orgTree(Call c, String parent) {
        JSONArray nodes = new JSONArray();
        for (JSONObject org : c.state.where("orgs", "CompanyId", c.company().getString("Id"))) {
            if (parent.equals(java.util.Objects.toString(org.getString("ParentId"), ""))) {
                JSONObject node = StartApi.copy(org, "Id", "Name");
                node.put("Catgory", org.getIntValue("OrgCatgory"));
                node.put("Children", orgTree(c, org.getString("Id")));
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** The slips of the "months" (JSON list of yyyy-MM) of the company's staff in the stores or departments "nodeIds" and positions "postIds" (empty lists: all), only the archived ones with "archived" true. */
    private static java.util.List<JSONObject> slips(Call c) {
        JSONArray months = com.alibaba.fastjson.JSON.parseArray(c.required("months"));
        JSONArray nodes = com.alibaba.fastjson.JSON.parseArray(c.param("nodeIds").isEmpty() ? "[]" : c.param("nodeIds"));
        JSONArray posts = com.alibaba.fastjson.JSON.parseArray(c.param("postIds").isEmpty() ? "[]" : c.param("postIds"));
        java.util.List<JSONObject> slips = new java.util.ArrayList<>();
        for (JSONObject slip : c.state.table("salarySlips")) {
            JSONObject user = c.state.user(slip.getString("UserId"));
            if (user != null && c.company().equals(c.state.companyOf(user)) && months.contains(slip.getString("Month"))
                    && within(c, user, nodes) && (posts.isEmpty() || posts.contains(user.getString("PositionId"))) && (!c.boolParam("archived") || slip.getBooleanValue("Archived"))) {
                slips.add(slip);
            }
        }
        return slips;
    }

    /**
     * SalaryUsers: each employee's total, total less income tax and income tax over the slips that "slips" picks, sorted by
     * "order" (1/2 total, 3/4 actual, 5/6 tax; odd ascending, even descending), a page of them, and the sums of all.
     */
    private Object usersSalary(Call c) {
        java.util.Map<String, JSONObject> users = new java.util.LinkedHashMap<>();
        for (JSONObject slip : slips(c)) {
            JSONObject row = users.computeIfAbsent(slip.getString("UserId"), id -> {
                JSONObject user = new JSONObject();
                user.put("Id", id);
                user.put("Name", c.state.user(id).getString("UserName"));
                user.put("TotalAmount", java.math.BigDecimal.ZERO);
                user.put("IncomeTax", java.math.BigDecimal.ZERO);
                return user;
            });
            for (Object detail : slip.getJSONArray("Details")) {
                row.put("TotalAmount", row.getBigDecimal("TotalAmount").add(((JSONObject) detail).getBigDecimal("Amount")));
            }
            row.put("IncomeTax", row.getBigDecimal("IncomeTax").add(slip.getBigDecimal("IncomeTax")));
            row.put("ActualAmount", row.getBigDecimal("TotalAmount").subtract(row.getBigDecimal("IncomeTax")));
        }
        int order = c.intParam("order", 1);
        String column = order <= 2 ? "TotalAmount" : order <= 4 ? "ActualAmount" : "IncomeTax";
        java.util.List<JSONObject> rows = new java.util.ArrayList<>(users.values());
        rows.sort((a, b) -> (order % 2 == 1 ? 1 : -1) * a.getBigDecimal(column).compareTo(b.getBigDecimal(column)));
        java.math.BigDecimal[] sums = {java.math.BigDecimal.ZERO, java.math.BigDecimal.ZERO};
        for (JSONObject row : rows) {
            sums[0] = sums[0].add(row.getBigDecimal("TotalAmount"));
            sums[1] = sums[1].add(row.getBigDecimal("IncomeTax"));
        }
        JSONObject result = new JSONObject();
        result.put("TotalAmount", sums[0].toPlainString());
        result.put("IncomeTax", sums[1].toPlainString());
        result.put("ActualAmount", sums[0].subtract(sums[1]));
        result.put("Data", paged(c, rows));
        return result;
    }

    /**
     * SalaryStatistics of the slips that "slips" picks, counting the items named in "salaryItems" (empty: all): the
     * total, the total less income tax, and the total by store (Chart Type 0, Id its organisation, the head office's its tenant), by position (1) and by item (2), with rates.
     */
    private Object salaryStatistics(Call c) {
        JSONArray items = com.alibaba.fastjson.JSON.parseArray(c.param("salaryItems").isEmpty() ? "[]" : c.param("salaryItems"));
        java.util.List<java.util.Map<String, java.math.BigDecimal>> sums = new java.util.ArrayList<>();
        for (int type = 0; type < 3; type++) {
            sums.add(new java.util.LinkedHashMap<>());
        }
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        java.math.BigDecimal tax = java.math.BigDecimal.ZERO;
        for (JSONObject slip : slips(c)) {
            JSONObject user = c.state.user(slip.getString("UserId"));
            tax = tax.add(slip.getBigDecimal("IncomeTax"));
            for (Object each : slip.getJSONArray("Details")) {
                JSONObject detail = (JSONObject) each;
                if (items.isEmpty() || items.contains(detail.getString("Name"))) {
                    java.math.BigDecimal amount = detail.getBigDecimal("Amount");
                    total = total.add(amount);
                    String[] keys = {user.getString("TenantId"), user.getString("PositionId"), detail.getString("Name")};
                    for (int type = 0; type < 3; type++) {
                        sums.get(type).merge(keys[type], amount, java.math.BigDecimal::add);
                    }
                }
            }
        }
        JSONArray charts = new JSONArray();
        String[] names = {"门店薪资", "岗位薪资", "薪资项"};
        for (int type = 0; type < 3; type++) {
            JSONArray rows = new JSONArray();
            for (java.util.Map.Entry<String, java.math.BigDecimal> sum : sums.get(type).entrySet()) {
                JSONObject row = new JSONObject();
                // A store's row is its organisation, which holds its staff alone; the head office's organisation is the top,
                // which holds every store, so its row is the tenant itself (whose staff "within" picks by TenantId).
                JSONObject org = type == 0 ? c.state.find("orgs", "Id", c.state.tenant(sum.getKey()).getString("OrgId")) : null;
                row.put("Id", org != null && !java.util.Objects.toString(org.getString("ParentId"), "").isEmpty() ? org.getString("Id") : sum.getKey());
                row.put("Name", type == 0 ? c.state.nameOf("tenants", sum.getKey()) : type == 1 ? c.state.nameOf("positions", sum.getKey()) : sum.getKey());
                row.put("Amount", sum.getValue());
                row.put("Rate", sum.getValue().doubleValue() / total.doubleValue());
                rows.add(row);
            }
            JSONObject chart = new JSONObject();
            chart.put("Type", type);
            chart.put("Name", names[type]);
            chart.put("Items", rows);
            charts.add(chart);
        }
        JSONObject statistics = new JSONObject();
        statistics.put("TotalAmount", total);
        statistics.put("ActualAmount", total.subtract(tax));
        statistics.put("Chart", charts);
        return statistics;
    }

    /** MyHoliday of each leave type of the company with the user's balance (the leave form's too, ApprovalApi). */
    static JSONArray holidaysOf(Call c, JSONObject user) {
        JSONArray holidays = new JSONArray();
        for (JSONObject type : ApprovalApi.ofCompany(c, "holidayTypes")) {
            JSONObject holiday = StartApi.copy(type, "Id", "Name", "Unit", "GenerateRule", "LeftRule", "ValidDate", "Calculation", "Enable");
            String left = type.getString("Days");
            for (JSONObject balance : c.state.where("holidayBalances", "UserId", user.getString("Id"))) {
                if (State.sameValue(balance.getString("HolidayId"), type.getString("Id"))) {
                    left = balance.getString("LeftTime");
                }
            }
            holiday.put("LeftTime", new java.math.BigDecimal(left).subtract(ApprovalApi.taken(c, user, type.getString("Name"))).stripTrailingZeros().toPlainString());
            holidays.add(holiday);
        }
        return holidays;
    }

    /** MyInfo: the caller's record, days since joining, leave balances and the entry as first growth step. */
    private Object myRecord(Call c) {
        JSONObject user = c.user;
        JSONObject info = new JSONObject();
        info.put("UserId", user.getString("Id"));
        info.put("UserName", user.getString("UserName"));
        info.put("PhotoAddress", user.getString("HeadIco"));
        info.put("OrgName", c.state.tenant(user.getString("TenantId")).getString("Name"));
        info.put("Department", c.state.nameOf("orgs", user.getString("OrgId")));
        info.put("Position", c.state.nameOf("positions", user.getString("PositionId")));
        info.put("Email", user.getString("Email"));
        String joined = user.getString("JoinDate");
        info.put("EntryDay", joined + " 00:00:00");
        info.put("EntryLength", ChronoUnit.DAYS.between(LocalDate.parse(joined), LocalDate.now()));
        info.put("State", user.getIntValue("IsDimission") == 1 ? 4 : 2);
        info.put("Holidays", holidaysOf(c, user));
        JSONObject entry = new JSONObject();
        entry.put("Time", joined + " 00:00:00");
        entry.put("Type", "入职");
        entry.put("Status", c.state.nameOf("positions", user.getString("PositionId")));
        JSONArray growth = new JSONArray();
        growth.add(entry);
        info.put("Growth", growth);
        return info;
    }

    private Object config(Call c) {
        boolean manage = c.state.role(c.user).getJSONArray("Permissions").contains("ManageUser");
        JSONObject config = new JSONObject();
        for (String right : new String[] {"EditPermission", "HolidayPermission", "RegularPermission", "ManagePermission",
                "WarnPermission", "LeavePermission", "SalaryManagement", "ConfirmPosition"}) {
            config.put(right, manage);
        }
        return config;
    }
}
