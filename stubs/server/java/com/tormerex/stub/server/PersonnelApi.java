// A stand-in for the app's business server: personnel (HR) settings.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Personnel/GetConfig: the asking user's HR rights, all of them for a role with the permission "ManageUser".
 * Personnel/GetMyRecord and getMyLeftHoliday: the leave types are rows of "holidayTypes" {Id, Name, Unit, Days
 * (a year's allowance), GenerateRule, LeftRule, ValidDate, Calculation}; a user's balance of one is the row of
 * "holidayBalances" {UserId, HolidayId, LeftTime} where there is one, else the allowance. The desk's entries are
 * rows of "personnelDesk" {Group, Id, Name, Code, Icon}; salary slips rows of "salarySlips" {UserId, Month (yyyy-MM),
 * IncomeTax, Details [{Name, Amount}]}.
 */
public final class PersonnelApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Personnel/GetConfig", this::config);
        routes.user("Personnel/GetMyRecord", this::myRecord);
        routes.user("Personnel/getMyLeftHoliday", c -> holidaysOf(c, c.user));
        routes.user("Personnel/GetPersonnelDesk", this::desk);
        routes.user("Salary/GetSalarySlip", this::salarySlip);
    }

    /** The desk's entries by group (Group {Name, Items}). */
    private Object desk(Call c) {
        JSONArray groups = new JSONArray();
        for (JSONObject entry : c.state.table("personnelDesk")) {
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

    /** SalarySlip of the "month" (yyyy.MM or yyyy-MM) for the caller: its items, their total, and the total less the income tax. */
    private Object salarySlip(Call c) {
        String month = c.required("month").replace('.', '-');
        JSONObject slip = new JSONObject();
        slip.put("Status", 0);
        slip.put("Details", new JSONArray());
        for (JSONObject row : c.state.where("salarySlips", "UserId", c.user.getString("Id"))) {
            if (month.equals(row.getString("Month"))) {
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

    /** MyHoliday of each leave type with the user's balance. */
    static JSONArray holidaysOf(Call c, JSONObject user) {
        JSONArray holidays = new JSONArray();
        for (JSONObject type : c.state.table("holidayTypes")) {
            JSONObject holiday = StartApi.copy(type, "Id", "Name", "Unit", "GenerateRule", "LeftRule", "ValidDate", "Calculation");
            holiday.put("LeftTime", type.getString("Days"));
            for (JSONObject balance : c.state.where("holidayBalances", "UserId", user.getString("Id"))) {
                if (State.sameValue(balance.getString("HolidayId"), type.getString("Id"))) {
                    holiday.put("LeftTime", balance.getString("LeftTime"));
                }
            }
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
