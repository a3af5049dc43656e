/*
 * Carries only a user's join date, kept as an unparsed string.
 */
package com.tormerex.cloud.bean.approval;

public class SimpleUserInfo {

    /**
     * 加入时间
     */
    public String JoinDate;

}
