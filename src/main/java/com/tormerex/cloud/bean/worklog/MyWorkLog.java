/*
 * Serializable holder of a day, a week and a month Worklog, plus a logDate string.
 */
package com.tormerex.cloud.bean.worklog;

import com.tormerex.cloud.bean.Worklog;

import java.io.Serializable;

public class MyWorkLog implements Serializable {
    /**日志*/
    public Worklog dateLog;

    public Worklog weekLog;

    public Worklog monthLog;

    public String logDate;

}
