/*
 * Serializable exam question that joins the server's stem, options and answer data with
 * client-side answer, selection and display state. isHasImageInOption scans a list of options for
 * images, and dealAnswerContent picks which stored answer text to show. QuestionOption holds each
 * option with its own images and selection flags.
 */
package com.tormerex.cloud.bean.exam;

import android.text.TextUtils;

import com.tormerex.cloud.bean.Image;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExaminationQuestion implements Serializable {
	
	public String PapersId;
	
	public String Id;/* 问题Id */
	
	public String Stem;
	
	public int PapersQuestionType;
	
	public List<QuestionOption> PapersQuestionOptionList; /* 问题有四个对应填空、问答、单选、多选 */
	
	/* 创建时间 */
	public String CreateTime;

	public boolean isSubmitAnswer;
	
	public String AnswerContent;/* 上一次提交问答和填空问题的结果 */

	public String readName; /*　当前问答和填空的用户　*/

	public boolean isRight; /*　判断是否正确，true:正确　，false:错误*/

	public int IsRightAndWrong;
	
	/** 考试人ID */
	public String ExecutorId;

	/**
	 * 用于提交答案的返回结果（目前用于错题本提交答案的比较）
	 * 
	 */
	public int Score;
	/** 答案 */
	public String Answer;
	public String SerialNumber;
	public String subjectAnswer;
	/**提示*/
	public String AnswerMap;
	public int FullScore;
	
	/** 错误类型 */
	public int PapersQuestionErrorType;
	/** 错误题目ID */
	public String PapersQuestionId;
	
	/** 总错误人数 */
	public int TotalCount;
	/** 错误答案 */
	public String ErrorAnswerContent;

	/**
	 * 问答显示内容, AnswerContent
	 */
	public List<CommentUser> questionCommentList;
	
	// 单选、多选问题（暂存）
	public String selectAnswer;
	public HashMap<String, String> localShowToRealOptionNameMap;
	public List<String> localShowOptionNameList;
	// 单选、多选问题（提交答案返回）
	public Set<String> multiSelect = new HashSet<String>();
	
	/** 图片 */
	public List<Image> ImageList;
	
	/** 自定义：问答显示提示*/
	public boolean isShowAnswerHint;

	/** 检查问题是否有图片 */
	public static boolean isHasImageInOption(List<ExaminationQuestion.QuestionOption> options) {
		// A null or empty list gives false; otherwise the scan returns true at the first option
		// whose ImageList is non-empty, so a list where only the third option has images gives
		// true. A null element in the list throws.
		if (options != null && options.size() > 0) {
			for (int i=0;i<options.size();i++) {
				if (options.get(i).ImageList != null && options.get(i).ImageList.size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** 获得答案内容 */
	public String dealAnswerContent() {
		// Prefers AnswerContent, then ErrorAnswerContent, and falls back to an empty string;
		// TextUtils.isEmpty treats null and "" alike, so an AnswerContent of "" with an
		// ErrorAnswerContent of "B" yields "B". The local variable shadows the field, which is why
		// the reads go through this.
		String AnswerContent = "";
		if (!TextUtils.isEmpty(this.AnswerContent)) {
			AnswerContent = this.AnswerContent;
		} else if (!TextUtils.isEmpty(this.ErrorAnswerContent)) {
			AnswerContent = this.ErrorAnswerContent;
		}
		return AnswerContent;
	}

	public static class QuestionOption implements Serializable {

		public String PapersQuestionId; /* 问题ID */

		public String OptionContent;

		public String Name; /* 选项的名称（如果是填空和问答的话，name为空） */

		public String Id;
		
		public List<Image> ImageList;
		
		/*选择与否*/
		public boolean Select;

		// 单选、多选问题，其它界面与服务器交互传递数据
		public String selectAnswer;

		public boolean isRight;
		
	}

}
