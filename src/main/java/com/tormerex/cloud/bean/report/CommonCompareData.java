/*
 * Comparison result marked as system or not, holding one Data block per report item with its
 * bounds, its average and a list of values for each tenant.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class CommonCompareData {
    public boolean IsSystem;
    public List<Data> Data;
    
    public static class Data{
        public int ReportCode;
        public String ReportItemCode;
        public String ReportItemName;
        public String ReportItemShortName;
        public String Unit;
        public int IsRatio;
        public int FillType;
        public float MaxValue;
        public float MinValue;
        public float AvgValue;
        public String Des;
        public List<Item> TurnoverItems;
        public int IsMake;
    }
    
    public static class Item implements Comparable<Item>{
        public String TenantId;
        public String Name;
        public float Value;
        @Override
        public int compareTo(Item o) {
            // Orders items by Name in plain String order, which is case-sensitive, so "B" sorts
            // before "a"; a null Name on either side throws NullPointerException.
            return Name.compareTo(o.Name);
        }
    }
}
