/*
 * Groups Worklog entries under one date string and its display text.
 */
package com.tormerex.cloud.bean.worklog;

import com.tormerex.cloud.bean.Worklog;

import java.util.List;

public class WorkLogGroup {

    public String Date;
    public String DateText;
    public List<Worklog> worklogs;
}
