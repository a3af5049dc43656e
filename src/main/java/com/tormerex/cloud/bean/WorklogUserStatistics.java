/*
 * Serializable per-user work-log statistics: user id, user name, the HeadPortraitAddr string, and
 * a list of per-date send states.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

/**
 * 说明：用户工作日志统计
 */
public class WorklogUserStatistics implements Serializable {
    public String UserId;
    public String UserName;
    public String HeadPortraitAddr;
    //每日发送状态列表
    public List<WorklogDateState> DateAttentionTotalList;

    public WorklogUserStatistics() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
