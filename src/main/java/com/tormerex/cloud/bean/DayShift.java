/*
 * Serializable shift description for one day, with shift, leave and rest names plus int leave and
 * rest values; all start null or 0.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class DayShift implements Serializable {
    public String Shift;//班次名称
    public String ShiftName;//班次名称
    public String LeaveName;//请假名称
    public String RestName;//休息名称
    public int Leave;//请假
    public int Rest;//休息

    public DayShift() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
