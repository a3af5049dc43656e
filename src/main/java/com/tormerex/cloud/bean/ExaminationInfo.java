/*
 * Holds one exam session: its question list, a Position value, an execution state, a duration and
 * a start time. It implements Serializable so it can be written through Java serialization.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ExaminationInfo implements Serializable {
    public int Position;
    public int ExaminationExecuteState;
    public long Duration;
    public String StartTime;
    public List<ExaminationQuestion> PapersQuestionList;

    public ExaminationInfo() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
