package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * Title: DailyReport4Month<br/>
 * Description: 日结填报统计日历数据
 */

public class DailyReport4Month {
    /**
     * Only one day of the month calendar is held per object.
     */
    public String Date;//  日期(yyyy-MM-dd)
    public int Report; //当天是否填报你结 0 已填报，1　未填报

    public DailyReport4Month() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
