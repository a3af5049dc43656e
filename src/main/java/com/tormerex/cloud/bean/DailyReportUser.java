package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * Title: DailyReportUser<br/>
 * Description:新版运营日报 用户
 */

public class DailyReportUser {
    /**
     * Holds only display and contact fields for a user.
     */
    public String Id;//用户ID
    public String Name;//  用户昵称
    public String HeadIcon;//  用户头像地址
    public String TelNum;//  移动电话

    public DailyReportUser() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
