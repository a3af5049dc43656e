/*
 * Serializable state of an exam sitting: duration in milliseconds, exam and plan ids, question
 * total, current position, answer state, the question list, start and end times, and a title.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;
import java.util.List;

public class ExaminationInfo implements Serializable {

    public long Duration; /*持续时间，毫秒为单位*/
    public String examId; /** 采用Planid的时候传入 */
    public String RelationId; // 考试计划ID
    public int PapersQuestionAllCount;
    public int Position;/*当前的问题记录*/
    public int ExaminationExecuteState; /*试卷答题的状态*/
    public List<ExaminationQuestion> PapersQuestionList;/*User计划类型("考试计划")问题记录*/
    public String StartTime;
	public String EndTime;
	public String title;
	
}
