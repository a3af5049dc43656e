// A stand-in for the app's business server: news.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** mDuduNews/GetNewDuduNewsClasses: the news classes, rows of the table "newsClasses" {Id, Name, Type (0 news, 1 pictures), SerialNumber}. */
public final class NewsApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mDuduNews/GetNewDuduNewsClasses", this::classes);
    }

    /** The classes in SerialNumber order (DuduNewsClass). */
    private Object classes(Call c) {
        List<JSONObject> rows = new ArrayList<>(c.state.table("newsClasses"));
        rows.sort((a, b) -> Integer.compare(a.getIntValue("SerialNumber"), b.getIntValue("SerialNumber")));
        List<JSONObject> classes = new ArrayList<>();
        for (JSONObject row : rows) {
            classes.add(StartApi.copy(row, "Id", "Name", "Type"));
        }
        return classes;
    }
}
