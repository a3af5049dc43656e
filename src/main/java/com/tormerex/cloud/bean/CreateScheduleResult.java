/*
 * Result of creating a schedule, carrying the new record's Id and its creation time as strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class CreateScheduleResult {

    public String Id;
    public String CreateTime;

    public CreateScheduleResult() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
