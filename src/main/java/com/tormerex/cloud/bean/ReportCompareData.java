/*
 * Holds comparison data for one report item: its name, unit, description and code, plus groups
 * that each carry previous- and current-month values and per-tenant values.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 报表对比数据bean
 */
public class ReportCompareData {
    public List<Group> Groups;
    public String ReportItemName;// "工作事项",
    public String Unit;
    public String Desc;
    public String Code;

    public ReportCompareData() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * One group's previous- and current-month totals, together with the tenant rows that make them
     * up.
     */
    public static class Group {
        public List<TenantInfo> TenantDatas;
        public float PreMonthValue;
        public float CurMonthValue;
        public String GroupName;// "第二组"

        public Group() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    /**
     * Previous- and current-month values for a single tenant, stored as floats.
     */
    public static class TenantInfo {
        public float CurMonthValue;//7,
        public float PreMonthValue;//":7,
        public String TenantName;

        public TenantInfo() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
