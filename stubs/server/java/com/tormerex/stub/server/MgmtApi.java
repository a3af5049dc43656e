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
 */
public final class MgmtApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("CompnayAmount/GetCompanyAmount", this::companyAmount);
        routes.user("CompnayAmount/GetCompanyAmountRecords", this::companyAmountRecords);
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
}
