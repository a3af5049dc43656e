package com.tormerex.cloud.bean;

/**
 * A calendar mark: a schedule on a date (month 1-12).
 */
public class ScheduleDateTag {

    public int tagId;
    public int year;
    public int month;
    public int day;
    public int scheduleId;

    public ScheduleDateTag(int tagId, int year, int month, int day, int scheduleId) {
        this.tagId = tagId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.scheduleId = scheduleId;
    }
}
