/*
 * Serializable answer submission for one question: text in AnswerContent and, for choice
 * questions, AnswerMap.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;

public class QuentionAnswer implements Serializable {

	public QuentionAnswer() {
		super();
	}

	/**
	 * @param PapersQuestionId 问题的id
	 * @param AnswerContent 问答的内容回答以及填空
	 */
	public QuentionAnswer(String PapersQuestionId, String AnswerContent) {
		// The two-argument form leaves AnswerMap null, and the no-argument form leaves all three
		// fields null.
		super();
		this.PapersQuestionId = PapersQuestionId;
		this.AnswerContent = AnswerContent;
	}
	
	public QuentionAnswer(String PapersQuestionId, String AnswerContent, String AnswerMap) {
		super();
		this.PapersQuestionId = PapersQuestionId;
		this.AnswerContent = AnswerContent;
		this.AnswerMap = AnswerMap;
	}
	
	/* 问题Id */
	public String PapersQuestionId;
	
	/* 答案内容 */
	public String AnswerContent;

	/**
	 * 选择题的答案
	 */
	public String AnswerMap;

}
