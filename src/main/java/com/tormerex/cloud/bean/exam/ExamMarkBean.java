/*
 * Marking-session state: a position, an execution state, a start time and the questions to mark.
 */
package com.tormerex.cloud.bean.exam;

import java.util.List;

public class ExamMarkBean {

    public int position;
    public int ExaminationExecuteState;
    public String StartTime;
    public List<MarkPaper> PapersQuestionList;
}
