/*
 * Wrong-answer book entry for one question; getExamQuestion converts it into an
 * ExaminationQuestion.
 */
package com.tormerex.cloud.bean.exam;

import com.tormerex.cloud.bean.Image;

import java.util.List;

public class ExamWrongListBean {

	public String ExecutorId;

	public int TotalCount;

	/**
	 * 问题Id
	 */
	public String PapersQuestionId;

	/**
	 * 问题类型： 1：填空题，2：问答题，3：单选题，4：多选题
	 */
	public int PapersQuestionType;

	/**
	 * 问题描述
	 */
	public String Stem;

	/**
	 * 考生答案
	 */
	public String ErrorAnswerContent;

	public String Answer;

	/*
	 * 选项 仅当选择题才返回 如果是单选题和多选题，根据填入函数的type判断
	 */
	public List<ExaminationQuestion.QuestionOption> PapersQuestionOptionList;

	public String Id;

	public String CreateTime;

	public List<Image> ImageList;

	public int PapersQuestionErrorType;

	/*
	 * 转化为问题实体
	 */
	public static ExaminationQuestion getExamQuestion(ExamWrongListBean bean, String PapersId){
		// Copies the question id, paper id, answer, type, stem, time, options and images, and
		// moves the taker's wrong answer into AnswerContent; the lists are shared by reference,
		// not copied. ExecutorId, TotalCount, this bean's own Id and PapersQuestionErrorType are
		// not carried over, and a null bean throws NullPointerException.
		ExaminationQuestion question = new ExaminationQuestion();
		question.Id = bean.PapersQuestionId;
		question.PapersId = PapersId;
		question.Answer = bean.Answer;
		question.PapersQuestionType = bean.PapersQuestionType;
		question.Stem = bean.Stem;
		question.CreateTime = bean.CreateTime;
		question.PapersQuestionOptionList = bean.PapersQuestionOptionList;
		question.ImageList = bean.ImageList;
		question.AnswerContent = bean.ErrorAnswerContent;
		question.Id = bean.PapersQuestionId;
		return question;
	}

}
