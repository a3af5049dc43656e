/*
 * Comparison data with one unit and shared value bounds, a value series for each tenant and a
 * series of averages; Item entries sort by their Date string.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class BusinessCompareData {
    public String Unit;
    public float MaxValue;
    public float MinValue;
    public List<Tenant> TurnoverItems;
    public List<Item> AvgItems;
    
    public static class Item implements Comparable<Item>{
        public float Value;
        public String Date;
        @Override
        public int compareTo(Item o) {
            // Compares Date as plain strings, so order is chronological only when all dates share
            // one zero-padded format such as yyyy-MM-dd; a null Date on either side throws
            // NullPointerException.
            return Date.compareTo(o.Date);
        }
    }
    
    public static class Tenant{
        public String TenantName;
        public String TenantId;
        public List<Item> Values;
    }
}
