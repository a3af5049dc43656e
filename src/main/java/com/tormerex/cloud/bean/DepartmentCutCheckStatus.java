/*
 * Check-status entry for one department calendar date. The date and the checked flag are both
 * private strings behind getters and setters.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class DepartmentCutCheckStatus {

    private String Date;// 审核日历日期
    private String IsHasChecked;// 是否已审核

    public DepartmentCutCheckStatus() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getIsHasChecked() {
        return IsHasChecked;
    }

    public void setIsHasChecked(String isHasChecked) {
        IsHasChecked = isHasChecked;
    }
}
