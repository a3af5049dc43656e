/*
 * Plain holder for one avatar: id, account, name and icon URL; TextHeadView may fill in name and
 * head later.
 */
package com.netease.nim.uikit.common.ui.imageview;

public class HeadUser {
    public String id;

    //显示名称
    public String name;
    //显示头像url
    public String head;
    public String account;

    public HeadUser() {
    }

    public HeadUser(String id, String account, String name, String icon) {
        this.id = id;
        this.name = name;
        this.head = icon;
        this.account = account;
    }
}
