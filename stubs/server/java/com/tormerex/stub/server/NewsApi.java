// A stand-in for the app's business server: news.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * mDuduNews/*. A news item is a row of "news": {Id, NewTitle, ContentType, ReadCount, AgreeUserIds,
 * FavoriteUserIds, Modelist: [{Id, NewTitle, ImageUrl, NewDesc}], RelationModelList}.
 */
public final class NewsApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mDuduNews/GetDuduPicList", this::picList);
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
}
