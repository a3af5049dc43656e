/*
 * Describes a checkpoint with its use and problem counts and the list of answered items under it.
 * clone gives a field-by-field copy that does not share the Items list.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.ArrayList;

public class RectifyPoint implements Serializable, Cloneable{
    public String Name;

    public String Id;

    public int UseCount;

    public int ProblemCount;

    public int ScoreType;

    public ArrayList<RectifyItem> Items;

    /**
     * As a non-static inner class, each item keeps a reference to a RectifyPoint, so serializing
     * an item also writes that point.
     */
    public class RectifyItem implements Serializable {
        public int IsOk;

        public String Checkor;

        public String CreateTime;

        public String ItemId;

        public String ItemName; // 题目内容

        public int RestructuredCount; // 整改次数

        public int RestructuredStatus; // 整改状态

        public String ResultId;
        public int Score;
        public int MarkScore;
        public String ItemDutyUser;

        public int KeyPoint; // 重点项
    }

    @Override
    public RectifyPoint clone() {
        try {
            // Object.clone copies every field as is, so String references are shared and int
            // values duplicated.
            RectifyPoint obj = ((RectifyPoint) super.clone());
            // the copy starts with its own empty item list
            obj.Items = new ArrayList<>();
            return obj;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
