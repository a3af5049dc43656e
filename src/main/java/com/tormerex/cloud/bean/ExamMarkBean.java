/*
 * Exam marking state: a position int, an execution state, a start time and the list of MarkPaper
 * questions.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class ExamMarkBean {
    public int position;
    public int ExaminationExecuteState;
    public String StartTime;
    public List<MarkPaper> PapersQuestionList;

    public ExamMarkBean() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
