/*
 * Serializable holder for one contact-book change, pairing a list of organisation nodes with a
 * position, a Store and a User; every field starts null until filled.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录_变动BEAN
 *
 */
public class ContactChange implements Serializable{

    public List<SimpleObject> Org;//组织结构
    public SimpleObject Position;//岗位
    public Store Tenant;//部门
    public User User;//用户

    public ContactChange() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
