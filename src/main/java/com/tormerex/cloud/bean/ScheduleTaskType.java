/*
 * Lists the three kinds of schedule task: adding, updating and deleting a schedule entry.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public enum ScheduleTaskType {
    /**
     * 添加日程
     */
    ADDSCHEDULE,
    /**
     * 更新日程
     */
    UPDATESCHEDULE,
    /**
     * 删除日程
     */
    DELETESCHEDULE;

    ScheduleTaskType() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
