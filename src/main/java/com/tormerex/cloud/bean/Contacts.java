/*
 * Contact-book payload holding one Store for same-department colleagues and a list of Store
 * entries for companies; both start null.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

/**
 * 通讯录
 *
 */
public class Contacts {
    public Store TenantUsers;//部门内同事
    public ArrayList<Store> Friends;//企业列表

    public Contacts() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
