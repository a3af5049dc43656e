/*
 * A Serializable set of questions for one paper and examination. Each Content entry keeps an id, a
 * question type, a stem and an error user count held as a string.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ExamQuestionExaminer implements Serializable{
	public String PapersId;
	public String ExaminationId;
	public List<Content> Questions;

	public ExamQuestionExaminer() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public static class Content implements Serializable{
		public String Id;
		public int PapersQuestionType;
		public String Stem;
		public String ErrorUserCount;

		public Content() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
}
