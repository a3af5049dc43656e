/*
 * Holds a date string and an int status, exposed both as public fields and through plain getters
 * and setters.
 */
package com.tormerex.cloud.module.medalTask.bean;

public class CalendarMissionBean {
    public String Date;
    public int status;

    public String getDate() {
        return Date;
    }

    public int getStatus() {
        return status;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
