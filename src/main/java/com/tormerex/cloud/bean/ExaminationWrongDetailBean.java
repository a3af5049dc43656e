/*
 * Describes one question as shown in wrong-answer detail: its stem, options, answer, images,
 * score, and the users and answers attached to it. It nests its own QuestionOption, which has no
 * selection or correctness fields, unlike ExaminationQuestion.QuestionOption.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ExaminationWrongDetailBean implements Serializable {
	public String Id; // 试题Id
	public int PapersQuestionType;// 试题类型
	public String ExaminationId; // 考试Id
	public String PapersId;// 试卷Id
	public String Stem;// 题目
	public List<QuestionOption> PapersQuestionOptionList;//选择题答案列表
	public String Answer;// 答案
	public List<Image> ImageList;//图片列表
	public List<UserAnswer> UserAnswers;//答案内容
	public String Score;//得分
	public List<AnswerUser> AnswerUsers;//答错用户信息

	public ExaminationWrongDetailBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * The parameter type is ExaminationQuestion.QuestionOption, not the nested type below. It
	 * returns true once any option has a non-null, non-empty ImageList, and false for a null or
	 * empty list.
	 */
	public static boolean isHasImageInOption(List<ExaminationQuestion.QuestionOption> options) {
		if (options != null && options.size() > 0) {
			for (int j = 0; j < options.size(); j++) {
				if (options.get(j).ImageList != null && options.get(j).ImageList.size() > 0) {
					return true;
				}
			}
		}
		return false;
	}
	public static class QuestionOption implements Serializable {
		public String Id;//题选项ID
		public String PapersQuestionId;//题目ID
		public String OptionContent;//选项内容
		public String Name;//名称
		public List<Image> ImageList;//选项图片列表

		public QuestionOption() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
	
}
