/*
 * Serializable statistics record for one date: the date string, the number of users who have not
 * sent a log, the list of those attention users, and an end date string.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明：日期关注统计
 */
public class WorklogDateStatistics implements Serializable{

    //["2016-06-05"]
    public String Date;
    //未发送人员数
    public int NoSendUserNum;
    //用户列表
    public ArrayList<WorklogAttentionUser> UserList;

    public String EndDate;

    public WorklogDateStatistics() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
