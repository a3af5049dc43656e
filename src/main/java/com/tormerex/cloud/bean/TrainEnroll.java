/*
 * Lists one organisation's sign-in and receipt results for a training: tenant and brand, the
 * signed and registered totals, and each user's own state.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 我的-我的培训-我的签到回执
 */
public class TrainEnroll {

    public String tenantName;

    public String tenantId;

    public String brandName;

    public String brandId;

    public int registered;

    public List<TrainUser> users;

    public int signed;

    public TrainEnroll() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * One person's entry, with sign and register states and the times they were recorded.
     */
    public static class TrainUser {

        public int sign;
        public String signTime;
        public int register;
        public String registerTime;
        public String userIco;

        public String userName;

        public String userId;

        public TrainUser() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
