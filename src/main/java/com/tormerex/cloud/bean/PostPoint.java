/*
 * Plain holder for a named point and its list of items, each item with a name, a key flag and a
 * score; items starts as an empty list so callers can add to it without a null check.
 */
package com.tormerex.cloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 岗位的巡检点
 */
public class PostPoint {
    /**
     * 名称
     */
    public String name;
    /**
     * 巡检项
     */
    public List<PointItem> items = new ArrayList<>();

    public static class PointItem {
        /**
         * 名称
         */
        public String name;
        /**
         * 关键项 1-是 0-否
         */
        public int keyPoint;
        /**
         * 扣分
         */
        public int score;

        public PointItem() {
        }

        public PointItem(String name) {
            this.name = name;
        }

        public PointItem(String name, int keyPoint, int score) {
            this.name = name;
            this.keyPoint = keyPoint;
            this.score = score;
        }
    }
}
