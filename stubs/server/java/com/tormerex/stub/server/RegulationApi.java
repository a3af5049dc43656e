// A stand-in for the app's business server: regulations (company rules by type).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mRegulation/GetRegulationsTypeList. Types are rows of the table "regulationTypes" {Id, Name, SerialNumber,
 * CreatorId, CreateTime}; regulations rows of "regulations" (the Regulation bean's fields, with TypeId).
 */
public final class RegulationApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mRegulation/GetRegulationsTypeList", this::typeList);
    }

    /** The types in SerialNumber order, each with its regulations whose title holds searchString (RegulationData); a search leaves out types without any. */
    private Object typeList(Call c) {
        String search = c.p("searchString");
        List<JSONObject> types = new ArrayList<>(c.state.table("regulationTypes"));
        types.sort((a, b) -> a.getString("SerialNumber").compareTo(b.getString("SerialNumber")));
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject type : types) {
            JSONArray list = new JSONArray();
            for (JSONObject regulation : c.state.where("regulations", "TypeId", type.getString("Id"))) {
                if (regulation.getString("Title").contains(search)) {
                    list.add(regulation);
                }
            }
            if (search.isEmpty() || !list.isEmpty()) {
                JSONObject data = StartApi.copy(type, "Id", "Name", "SerialNumber", "CreatorId", "CreateTime");
                data.put("list", list);
                result.add(data);
            }
        }
        return c.page(result);
    }
}
