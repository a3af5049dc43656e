/*
 * A Serializable duty record holding an id, a name and a head image. It is filled field by field,
 * or all at once through the three-argument constructor.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class DutyUser implements Serializable {
    public String DutyId;
    public String DutyName;
    public String HeadImg;

    public DutyUser() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public DutyUser(String dutyId, String dutyName, String headImg) {
        DutyId = dutyId;
        DutyName = dutyName;
        HeadImg = headImg;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
