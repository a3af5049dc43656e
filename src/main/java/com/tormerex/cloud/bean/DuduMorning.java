/*
 * Morning-reading article record, extending TimeObject, that is also saved in a local favorites
 * list. The two static helpers read that list from CacheStore under DUDUMORNING_FAVORITE, change
 * it and write the whole list back. equals compares Id alone, and removal from the list relies on
 * it.
 */
package com.tormerex.cloud.bean;

import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.util.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 晨读实体
 *
 */
public class DuduMorning extends TimeObject implements Serializable {
    /**
     * 商务头图
     */
    public String BunnerUrl;
    /**
     * 主图
     */
    public String ImageUrl;
    /**
     * 缩略图 精确 w*560 h*320
     */
    public String SubImageUrl;
    /**
     * 精简描述
     */
    public String NewDesc;
    /**
     * 标题
     */
    public String NewTitle;
    /**
     * true点赞
     */
    public boolean IsAgree;
    /**
     * id 接口查询
     */
    public String Id;
    /**
     * 点赞数量
     */
    public int AgreeCount;
    /**
     * 是否收藏
     */
    public boolean IsFavorite;
    /**
     * 阅读量
     */
    public int ReadCount;
    /**
     * 创建时间
     */
    public String CreateTime;
    /**
     * h5跳转地址
     */
    public String PageUrl;
    /**
     * 分享图标
     */
    public String ShareIconImage;

    /**
     * 收藏
     */
    public static void addFavorite(DuduMorning duduMorning) {
        // Both helpers use the same key, so they always work on the same stored list.
        CacheStore.CacheKey key = CacheStore.CacheKey.DUDUMORNING_FAVORITE;
        List<DuduMorning> favorites = CacheStore.getList(key, DuduMorning.class);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // Inserted at index 0, so the newest favorite comes first. A missing cache starts a new
        // one-item list.
        favorites.add(0, duduMorning);
        CacheStore.put(key, favorites);
    }

    /**
     * 取消收藏
     */
    public static void delFavorite(DuduMorning duduMorning) {
        CacheStore.CacheKey key = CacheStore.CacheKey.DUDUMORNING_FAVORITE;
        List<DuduMorning> favorites = CacheStore.getList(key, DuduMorning.class);
        // remove uses equals, so it drops the first cached entry with the same Id even if it is a
        // different instance. If there is no cached list or no match, the cache is not rewritten.
        if (favorites == null || !favorites.remove(duduMorning)) {
            return;
        }
        LogManager.debug("MorningFavorite ----delete ---- true");
        CacheStore.put(key, favorites);
    }

    @Override
    public boolean equals(Object o) {
        // A null Id on this object makes the result false for every argument.
        if (o == null || !(o instanceof DuduMorning) || Id == null) return false;
        return Id.equals(((DuduMorning) o).Id);
    }
}
