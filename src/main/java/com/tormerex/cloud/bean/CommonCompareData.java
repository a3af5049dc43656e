/*
 * Holds report comparison data as plain public fields: a system flag and a list of report items.
 * Each item carries its min, max and average values and a list of named, tenant-tagged values.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 描述：经营报表数据对比bean
 */

public class CommonCompareData {
    public boolean IsSystem;
    public List<Data> Data;

    public CommonCompareData() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static class Data {
        public String ReportItemCode;
        public String ReportItemName;
        public String ReportItemShortName;
        public String Unit;
        public String Des;
        public int ReportCode;
        public float MinValue;
        public float MaxValue;
        public float AvgValue;
        public int IsMake;
        public List<Item> TurnoverItems;

        public Data() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    /**
     * One named value inside a report item, tagged with a tenant id.
     */
    public static class Item implements Comparable<Item> {
        public String Name;
        public String TenantId;
        public float Value;

        public Item() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * Orders by Name alone, in String.compareTo order, so "A" sorts before "B" and "B" before
         * "a". Name must be non-null on both items or this throws NullPointerException.
         */
        @Override
        public int compareTo(Item another) {
            return Name.compareTo(another.Name);
        }
    }

}
