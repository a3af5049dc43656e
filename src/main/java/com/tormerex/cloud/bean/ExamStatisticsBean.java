/*
 * Serializable exam statistics that group ExamUser lists by state: handing, not examined, in exam,
 * and finished. Finished users are split into Over and Wait inside OverExamUserBean, and IsAnswer
 * is an int flag.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ExamStatisticsBean implements Serializable {
    public int IsAnswer;
    public List<ExamUser> Handing;
    public List<ExamUser> NotExamUser;
    public OverExamUserBean OverExamUser;
    public List<ExamUser> InExamUser;//考试中人员

    public ExamStatisticsBean() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Nested holder, so finished users arrive as one object with two lists.
     */
    public static class OverExamUserBean implements Serializable {
        public List<ExamUser> Over;
        public List<ExamUser> Wait;

        public OverExamUserBean() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
