/*
 * Serializable bundle of the day, week and month work logs plus the date.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class MyWorkLog implements Serializable{
    public Worklog dateLog;//当天日志 
    public Worklog weekLog;//本周日志 
    public Worklog monthLog;//本月日志
    public String logDate;// 当前日期
}
