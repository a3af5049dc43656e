/*
 * Serializable push message for a daily report, made of ids, name, code, date and message text.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

// 日志推送消息实体
public class DailyReportPush implements Serializable {

    public String id;
    public String tenantId;
    public String name;
    public String code;
    public String date;
    public String message;
}
