// A stand-in for the app's business server: news.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mDuduNews/*. The news classes are rows of "newsClasses" {Id, Name, Type (0 news, 1 pictures), SerialNumber}.
 * A news item is a row of "news": {Id, NewTitle, Title, NewsClassId, ListType, CreateTime, ContentType (1 web,
 * 2 morning briefing with its banner picture ImageUrl, 3 pictures), ReadCount, AgreeUserIds, FavoriteUserIds, and for pictures
 * Modelist: [{Id, NewTitle, ImageUrl, NewDesc}], RelationModelList}.
 */
public final class NewsApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mDuduNews/GetDuduPicList", this::picList);
        routes.user("mDuduNews/GetNewDuduNewsClasses", this::classes);
        routes.user("mDuduNews/GetNewDuduNewsListByType", this::listByType);
        routes.user("mDuduNews/GetFavoriteList", this::favorites);
        routes.user("mDuduNews/GetDuduInfoByNewId", this::info);
        routes.user("mDuduNews/GetDuduMorningNewsList", c -> mornings(c, false));
        routes.user("mDuduNews/GetDuduMorningFavoriteNewsList", c -> mornings(c, true));
        routes.user("mDuduNews/AddDuduNewsPageLogs", this::pageLog);
        routes.user("mDuduNews/AddDuduPageAgree", this::agree);
        routes.user("mDuduNews/AddFavorite", c -> favorite(c, true));
        routes.user("mDuduNews/CancelFavorite", c -> favorite(c, false));
        routes.user("mDuduNews/DuduNewsLog", this::shareLog);
    }

    private static JSONArray ids(JSONObject row, String key) {
        if (row.getJSONArray(key) == null) {
            row.put(key, new JSONArray());
        }
        return row.getJSONArray(key);
    }

    private static JSONObject row(Call c) {
        JSONObject row = c.state.find("news", "Id", c.required("NewId"));
        if (row == null) {
            throw Call.fail("该资讯已经不存在啦");
        }
        return row;
    }

    /** A news item as the list's bean DuduNews reads it. */
    private static JSONObject item(Call c, JSONObject row) {
        JSONObject item = StartApi.copy(row, "Id", "Title", "ListType", "ContentType", "CreateTime", "ReadCount",
                "Descrption", "Content", "ImgSrc", "PageUrl", "NewsClassId");
        item.put("DataTime", row.getString("CreateTime"));
        item.put("AgreeCount", ids(row, "AgreeUserIds").size());
        item.put("IsAgree", ids(row, "AgreeUserIds").contains(c.user.getString("Id")));
        item.put("IsFavorite", ids(row, "FavoriteUserIds").contains(c.user.getString("Id")));
        item.put("NewsClassName", c.state.nameOf("newsClasses", row.getString("NewsClassId")));
        return item;
    }

    private static Object items(Call c, boolean favorites) {
        List<JSONObject> rows = new ArrayList<>();
        String word = c.param("keywords");
        for (JSONObject row : c.state.table("news")) {
            if (favorites ? ids(row, "FavoriteUserIds").contains(c.user.getString("Id"))
                    : word.isEmpty() ? State.sameValue(row.getString("NewsClassId"), c.param("newsClassId"))
                    : row.getString("Title").contains(word)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject row : c.page(rows)) {
            items.add(item(c, row));
        }
        return items;
    }

    /** A page of the news of the class newsClassId, newest first; a search's (keywords): those whose title holds the word. */
    private Object listByType(Call c) {
        return items(c, false);
    }

    /** A page of the news the asking user keeps as favorites. */
    private Object favorites(Call c) {
        return items(c, true);
    }

    /**
     * The morning briefings (ContentType 2) as DuduMorning, newest first: the "rows" sent before DateTime,
     * only the asking user's favorites when asked for those.
     */
    private Object mornings(Call c, boolean favorites) {
        String me = c.user.getString("Id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.table("news")) {
            if (row.getIntValue("ContentType") == 2 && (!favorites || ids(row, "FavoriteUserIds").contains(me))
                    && (c.param("DateTime").isEmpty() || row.getString("CreateTime").compareTo(c.param("DateTime")) < 0)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        List<JSONObject> mornings = new ArrayList<>();
        for (JSONObject row : rows.subList(0, Math.min(rows.size(), c.intParam("rows", rows.size())))) {
            JSONObject morning = StartApi.copy(row, "Id", "PageUrl", "CreateTime", "ReadCount");
            morning.put("BunnerUrl", c.url(row.getString("ImageUrl")));
            morning.put("NewTitle", row.getString("Title"));
            morning.put("NewDesc", row.getString("Descrption"));
            morning.put("DataTime", row.getString("CreateTime"));
            morning.put("AgreeCount", ids(row, "AgreeUserIds").size());
            morning.put("IsAgree", ids(row, "AgreeUserIds").contains(me));
            morning.put("IsFavorite", ids(row, "FavoriteUserIds").contains(me));
            mornings.add(morning);
        }
        return mornings;
    }

    /** A news item, counting this read. */
    private Object info(Call c) {
        pageLog(c);
        return item(c, row(c));
    }

    /** One more read of the news item. */
    private Object pageLog(Call c) {
        JSONObject row = row(c);
        row.put("ReadCount", row.getIntValue("ReadCount") + 1);
        return "";
    }

    /** One share of the news item: who, ActionType (1 news, 2 morning briefing), ShareType (1 WeChat chat, 2 Moments). */
    private Object shareLog(Call c) {
        JSONObject log = new JSONObject();
        log.put("UserId", c.user.getString("Id"));
        log.put("ActionType", c.intParam("ActionType", 1));
        log.put("ShareType", c.intParam("ShareType", 1));
        log.put("CreateTime", State.now());
        ids(row(c), "ShareLogs").add(log);
        return "";
    }

    /** The asking user likes the news item (once). */
    private Object agree(Call c) {
        JSONArray agrees = ids(row(c), "AgreeUserIds");
        if (!agrees.contains(c.user.getString("Id"))) {
            agrees.add(c.user.getString("Id"));
        }
        return "点赞成功";
    }

    private Object favorite(Call c, boolean add) {
        JSONArray favorites = ids(row(c), "FavoriteUserIds");
        favorites.remove(c.user.getString("Id"));
        if (add) {
            favorites.add(c.user.getString("Id"));
        }
        return add ? "收藏成功" : "已取消收藏";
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
