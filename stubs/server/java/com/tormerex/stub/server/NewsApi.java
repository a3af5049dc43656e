// A stand-in for the app's business server: news.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mDuduNews/*. The news classes are rows of "newsClasses" {Id, Name, Type (0 news, 1 pictures), SerialNumber}.
 * A news item is a row of "news": {Id, NewTitle, ContentType, ReadCount, AgreeUserIds,
 * FavoriteUserIds, Modelist: [{Id, NewTitle, ImageUrl, NewDesc}], RelationModelList}.
 */
public final class NewsApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mDuduNews/GetDuduPicList", this::picList);
        routes.user("mDuduNews/GetNewDuduNewsClasses", this::classes);
    }

    /** A picture news item, counting this read, as NewsDetailByPic. */
    private Object picList(Call c) {
        JSONObject row = c.state.find("news", "Id", c.required("NewId"));
        if (row == null) {
            throw Call.fail("该资讯已经不存在啦");
        }
        row.put("ReadCount", row.getIntValue("ReadCount") + 1);
        JSONObject detail = StartApi.copy(row, "Id", "NewTitle", "ReadCount", "ImgDesc", "Modelist", "RelationModelList");
        JSONArray agrees = row.getJSONArray("AgreeUserIds") == null ? new JSONArray() : row.getJSONArray("AgreeUserIds");
        JSONArray favorites = row.getJSONArray("FavoriteUserIds") == null ? new JSONArray() : row.getJSONArray("FavoriteUserIds");
        detail.put("AgreeCount", agrees.size());
        detail.put("IsAgree", agrees.contains(c.user.getString("Id")));
        detail.put("IsFavorite", favorites.contains(c.user.getString("Id")));
        detail.put("TotalCount", row.getJSONArray("Modelist").size());
        return detail;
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
