/*
 * Two public string fields, Id and CreateTime, filled from the server reply; no logic.
 */
package com.tormerex.cloud.bean.schedule;

/**
 * 日程创建后，服务器的返回数据
 */
public class CreateScheduleResult {
    public String Id;//日程id
    public String CreateTime;//创建日程的时间
}
