/*
 * Comparison of one report item, nested by group and then by tenant; each level holds
 * current-month and previous-month values, with a shared unit and type codes.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class ReportCompareData {
    public String Code;
    public String Desc;
    public int IsRatio;
    public int FillType;
    public String Unit;
    public String ReportItemName;
    public List<Group> Groups;
    
    public static class Group{
        public String GroupName;
        /**
         * Group totals are stored as given and are not summed from TenantDatas here.
         */
        public float CurMonthValue;
        public float PreMonthValue;
        public List<TenantInfo> TenantDatas;
    }
    
    public static class TenantInfo{
        public String TenantName;
        public float CurMonthValue;
        public float PreMonthValue;
    }
}
