/*
 * Statistics holder for a tag: its name, item count, key count, id and a list of ItemDetail rows.
 * Each row carries a name, a lost score, counts, an id, a score type and an isTitle flag.
 */
package com.tormerex.cloud.bean;

import java.util.List;

/**
 * 巡检项统计实体
 */
public class QSCProFcoItem {
    /**
     * 对应的标签名字
     */
    public String name;
    /**
     * 检查项总数
     */
    public int Count;
    /**
     * 关键点
     */
    public int KeyPoint;


    public String Id;
    /**
     * 巡检项
     */
    public List<ItemDetail> ItemList;

    public static class ItemDetail {
        /**
         * 分类名字
         */
        public String ItemName;
        /**
         * 扣分数
         */
        public int LoseScore;

        /**
         * 检查项个数
         */
        public int Count;
        /**
         * 关键点个数
         */
        public int KeyPoint;

        /**
         * 分类Id
         */
        public String Id;

        /**
         * 分数类型 0：状态
         */
        public int ScoreType;

        /**
         * 是不是title
         */
        public boolean isTitle;
    }
}
