/*
 * One participant's row with user ids, name, head portrait address, organisation and position
 * names, and executor id. State, score and exact length are all held as strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class ExamSort {
    public String Id;
    public String UserId;
    public String UserName;
    public String HeadPortraitAddr;
    public String OrgName;
    public String PositionsName;
    public String ExecutorId;
    public String State;
    public String Score;
    public String ExactLength;

    public ExamSort() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
