/*
 * Pairs a report type id with a date string, giving the status of one daily report.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * 日报状体
 */
public class ReportStatusBean {
    public int Report;// ":1,//类型ID
    public String Date;// ":"2023-06-13"

    public ReportStatusBean() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
