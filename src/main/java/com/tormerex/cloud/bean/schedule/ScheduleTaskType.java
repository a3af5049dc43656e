package com.tormerex.cloud.bean.schedule;

/**
 * 任务类型
 */
public enum ScheduleTaskType {
    /**
     * 添加日程
     */
    ADDSCHEDULE,

    /**
     * 修改日程
     */
    UPDATESCHEDULE,

    /**
     * 删除日程
     */
    DELETESCHEDULE,

}
