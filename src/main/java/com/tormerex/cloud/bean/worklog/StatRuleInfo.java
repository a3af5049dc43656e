/*
 * Display form of a statistics rule: type name, summary, time window, next-day flag, interval
 * bounds, with watched users and rule times as strings.
 */
package com.tormerex.cloud.bean.worklog;

import java.io.Serializable;

public class StatRuleInfo implements Serializable {
    public String Id;
    public int LogType;
    public String LogTypeName;
    public String Summary;
    public String StartTime;
    public boolean IsNext;
    public String EndTime;
    public int StartInterval;
    public int EndInterval;
    public String AttentionUsers;
    public String RuleTimes;

}
