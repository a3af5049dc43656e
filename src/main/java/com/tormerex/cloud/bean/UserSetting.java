/*
 * Holds one int flag controlling whether others can find the user.
 */
package com.tormerex.cloud.bean;

public class UserSetting {
    /**
     * 是否可供其他人可检索
     */
    public int VisibleToOthersEnable;
}
