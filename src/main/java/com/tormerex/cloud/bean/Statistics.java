/*
 * Holds attendance counts for a group (total, clocked in, not clocked in, late, left early, field
 * staff) plus a detail block for the user's own monthly statistics, all Serializable.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class Statistics implements Serializable {

    public int TotalUser;
    public int ClickUser;
    public int UnClickUser;
    public int LateUser;
    public int LeaveEarlyUser;
    public int FieldPersonnelUser;
    public Detail MyMonthStatistics;

    public Statistics() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Detail carries a title, a user id, an image url and remarks.
     */
    public static class Detail implements Serializable {

        public String Title;//整体自愈面曝光率
        public String UserId;
        public String ImgUrl;
        public String Remarks;

        public Detail() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

    }

}
