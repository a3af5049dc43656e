/*
 * Serializable outcome of one exam attempt: time taken, counts of right, wrong and unanswered
 * questions, pass state and pass line, per-question results, questions answered wrongly, and
 * images.
 */
package com.tormerex.cloud.bean.exam;

import com.tormerex.cloud.bean.Image;

import java.io.Serializable;
import java.util.List;

public class ExamResultBean implements Serializable {
	
	public String ExaminationId;
	
	public int ExactLength;
	
	public int CorrectRate;
	
	public int RightNum;
	
	public int NoAnswerNum;
	
	public int ErrorNum;
	
	public int IsPass;
	
	public float PassLine;
	
	public List<AnswerResult> AnswerResultList;
	
	/*是否显示参考答案*/
	public int IsShowAns;
	
	/*是否显示考试分析*/
	public int IsAnalysis;
	
	/** 问答题评分 */
	public float Score;
	public int SuggestionExactLength;
	
	public List<ExaminationQuestion> QuestionErrors;

	/** 图片 */
	public List<Image> ImageList;
	
	/**
	 * Per-question result, tied to its question by PapersQuestionId; it is Serializable so that
	 * AnswerResultList serializes with the outer bean.
	 */
	public static class AnswerResult implements Serializable {
		/*问题ID*/
		public String PapersQuestionId;
		/*对错状态： 0未作答，1错误，2正确*/
		public int AnswerState;
		
		public String IsAnswer;
		
		public String AnswerContent;
	}

}
