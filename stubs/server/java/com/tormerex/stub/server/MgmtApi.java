// A stand-in for the app's business server: the older management screens (enterprise account, ...).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * CompnayAmount/*: the company's account is the records of the table "companyAmountRecords"
 * (Type 1 money in, 2 money out); its balance is what came in less what went out.
 * mUserThings/GetThingsByUser: a person's rewards (Type 2) and punishments (Type 3) of a month, from the table
 * "rewardsAndPunishments" ({AimedUserId, SenderId, Type, Amount, Content, SendTime}).
 */
public final class MgmtApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("CompnayAmount/GetCompanyAmount", this::companyAmount);
        routes.user("CompnayAmount/GetCompanyAmountRecords", this::companyAmountRecords);
        routes.user("mUserThings/GetThingsByUser", this::thingsByUser);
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
            if (String.valueOf(record.getIntValue("Type")).equals(c.p("type"))) {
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

    /** {amount (the month's sum, "" without any), type, sanctions: [{sendTime, amount, content, AimedUserId, sender}]}, newest first. */
    private Object thingsByUser(Call c) {
        String month = c.required("date").substring(0, 7);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : c.state.where("rewardsAndPunishments", "AimedUserId", c.required("targetUserId"))) {
            if (String.valueOf(row.getIntValue("Type")).equals(c.p("type")) && row.getString("SendTime").startsWith(month)) {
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
        result.put("type", c.i("type", 0));
        result.put("sanctions", sanctions);
        return result;
    }
}
