/*
 * A list of ExamSort rows plus an int total, kept apart from the list size.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class ExamSortBean {
    public List<ExamSort> list;
    public int total;

    public ExamSortBean() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
