/*
 * Daily-report data for one chosen day: a list of hint entries and a list of reports, each report
 * holding its own ReportItem list. The nested classes are plain public-field holders with no
 * behaviour beyond construction, so every list and string starts null until filled.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * Title: DailyReport4AppointDay<br/>
 */

public class DailyReport4AppointDay {
    public List<Hint> HintInfos;
    public List<Report> Reports;

    public DailyReport4AppointDay() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * One dated hint shown for the chosen day.
     */
    public static class Hint {
        public String Date;//  日期(yyyy-MM-dd)
        public String Desc;

        public Hint() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    public static class Report {
        public String Id;
        public String Name;
        public String Date;
        public String imgUrl;
        /**
         * Kept as a boolean here, while DailyReport4Month stores the same kind of flag as an int.
         */
        public boolean Report;
        public boolean IsSystem;
        public List<ReportItem> ReportItems; //日报项集合

        public Report() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    /**
     * One item line of a report. Value is kept as a String whatever ValueType says, so the caller
     * must parse numeric items.
     */
    public static class ReportItem{
        public String Id;//日报项Id
        public String  Name;//  日报项名称
        public String  Value;//   填报值
        public String  Unit;//  单位
        public String  MaskText;//   提示 空值
        public int Up;//  涨跌趋势0不变，1上升，2下降
        public int  ReportType;//  填报每天类型 0=不限，1=必填（每天），2=限制最少一个；
        public int ValueType;//   填报值类型 0通用 1数字 2文本
        public boolean Abnormal;//  是否异常

        public ReportItem() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
