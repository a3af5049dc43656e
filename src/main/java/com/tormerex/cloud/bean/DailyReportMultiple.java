/*
 * Wrapper for the multi-brand daily report list; Reports is null until filled.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * Title: DailyReportMultiple<br/>
 * Description: 获取多品牌日包基本信息
 */

public class DailyReportMultiple {
    public List<DailyReportMultipleItem> Reports; //日报集合

    public DailyReportMultiple() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
