package com.tormerex.cloud.module.medalTask.bean;

/**
 * One task of a day in the "tasks" list sent to Honor/HandleUserTasks.
 */
public class MissionRequestBean {

    /** Day of the task, "yyyy-MM-dd". */
    public String Day;
    public String Id;

    public MissionRequestBean(String Day, String Id) {
        this.Day = Day;
        this.Id = Id;
    }
}
