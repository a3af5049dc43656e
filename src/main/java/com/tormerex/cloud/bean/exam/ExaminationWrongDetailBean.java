/*
 * Serializable detail of one question's wrong answers: per-user answers with comments for essay
 * questions, per-choice user groups for choice questions, plus stem, answer, score, options and
 * images.
 */
package com.tormerex.cloud.bean.exam;

import com.tormerex.cloud.bean.Image;

import java.io.Serializable;
import java.util.List;

public class ExaminationWrongDetailBean implements Serializable {
	
	/** 问答 */
	public List<AnswerUser> AnswerUsers;
	
	/** 选择题 */
	public List<UserAnswer> UserAnswers;

	public String PapersId;
	
	public String ExaminationId;
	
	public String Id;
	
	public String Stem;
	
	public int PapersQuestionType;
	
	public String Answer;

	/** 图片 */
	public List<Image> ImageList;
	
	/** 分数 */
	public String Score;
	
	public List<QuestionOption> PapersQuestionOptionList;
	
	public static class QuestionOption implements Serializable {
		public String PapersQuestionId;
		public String OptionContent;
		public String Name;
		public String Id;
		public List<Image> ImageList;
	}
	
	/** 检查问题是否有图片 */
	public static boolean isHasImageInOption(List<ExaminationQuestion.QuestionOption> options) {
		// Runs the same scan as ExaminationQuestion.isHasImageInOption and takes that class's
		// QuestionOption, so this bean's own PapersQuestionOptionList, built from the nested
		// QuestionOption, cannot be passed to it.
		if (options != null && options.size() > 0) {
			for (int i=0;i<options.size();i++) {
				if (options.get(i).ImageList != null && options.get(i).ImageList.size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

}
