/*
 * News article record, extending TimeObject, with plain content fields and a local favorites list
 * kept in CacheStore under the string key "newsfavorite". The static helpers read the list, change
 * it and store the whole list again. equals compares Id alone, which is what lets delFavorate find
 * a cached copy.
 */
package com.tormerex.cloud.bean;

import com.tormerex.cloud.cache.CacheStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DuduNews extends TimeObject implements Serializable{
	
    /**
     * 列表类型，1-精华 从数据接口中无法取得，需自己判断
     */
    public int ListType;
    /**
     *  标题
     */
	public String Title;
	/**
	 * 关键字
	 */
	public String KeyWords;
	/**
	 * 发布时间
	 */
	public String CreateTime;
	/**
	 * 阅读次数
	 */
	public int ReadCount;
	/**
	 * 点赞次数
	 */
	public int AgreeCount;
	/**
	 * 主图
	 */
	public String ImgSrc;
	/**
	 * 内容
	 */
	public String Content;
	/**
	 * 摘要
	 */
	public String Descrption;
	/**
	 * 该id   获取新闻详情用
	 */
	public String Id;
    /**
     * true 点赞
     */
    public boolean IsAgree;
	
	/**
	 * 图片资讯 图片集
	 */
	public List<String> ImgSrcList;
	/**
	 * true 收藏 false未收藏
	 */
    public boolean IsFavorite;
    /**
     * 是否有标签， 类型显示需要
     */
	public int ContentType;
    /**
     * 图片个数 ContentType = 1 正规图片资讯 ，这时候显示
     */
	public int TemplateNumber;
	
	
	public String NewsClassId;
	public String NewsClassName;
	public String NewsSubClassName;
	/**
	 * 来源
	 */
	public String MessageSource;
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
    public static void addFavorate(DuduNews duduNews) {
        // A plain string key rather than a CacheKey constant. It must match delFavorate's key
        // exactly, or the two helpers would work on different lists.
        String key = "newsfavorite";
        List<DuduNews> favorites = CacheStore.getList(key, DuduNews.class);
        if (null == favorites) {
            favorites = new ArrayList<>();
        }
        // Placed at the head, so the list runs newest-first. A missing list starts fresh.
        favorites.add(0, duduNews);
        CacheStore.put(key, favorites);
    }

    /**
     * 取消收藏
     */
    public static void delFavorate(DuduNews duduNews) {
        String key = "newsfavorite";
        List<DuduNews> favorites = CacheStore.getList(key, DuduNews.class);
        // Matching goes through equals, so any entry with the same Id is removed. With no list or
        // no match the stored list is left untouched.
        if (favorites == null || !favorites.remove(duduNews)) {
            return;
        }
        CacheStore.put(key, favorites);
    }

    @Override
    public boolean equals(Object o) {
        // Two articles with null Ids are never equal, so such an article cannot be removed from
        // favorites.
        if (o == null || !(o instanceof DuduNews) || Id == null) return false;
        return Id.equals(((DuduNews) o).Id);
    }
	
}
