/*
 * Log screen summary: counts of copied, commented, uncommented and sent logs, plus the sent logs
 * and the user's own logs as ArrayLists.
 */
package com.tormerex.cloud.bean.worklog;

import com.tormerex.cloud.bean.Worklog;

import java.util.ArrayList;

public class WorkLogResult {
    /**
     * 抄送我的数量
     */
    public int CCtoMeCount;
    /**
     * 已点评日志数
     */
    public int IsCommentCount;
    /**
     * 未点评日志数
     */
    public int IsNoCommentCount;
    /**
     * 我发表日志数
     */
    public int LogCount;
    /**
     * 我发表的日志
     */
    public ArrayList<Worklog> LogSent;
    /**
     * 我的日志
     */
    public ArrayList<Worklog> MyLogList;
}
