/*
 * Three work counters returned together: monthly, daily and awaiting review.
 */
package com.tormerex.cloud.bean;

public class MyWork{
    public int MonthWorkCount;//按月查询工作统计数
    public int DayWorkCount;//按日查询工作统计数
    public int CheckWorkCount;//待点评工作统计数
}
