/*
 * Splits the problems at one inspection point into key and non-key groups. Each group is a
 * QuestionCountBean with a count and its StoreQuestionDetail items.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/** 某一巡检点的某一个巡检点的问题 */
public class InspectionQuestionDetailBean {
	public static class QuestionCountBean {
		/**
		 * Count arrives as its own field and is not derived from Items.size() here.
		 */
		public int Count;
		public List<StoreQuestionDetail> Items;

		public QuestionCountBean() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}

	public QuestionCountBean KeyPoint;
	public QuestionCountBean NoKeyPoint;

	public InspectionQuestionDetailBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
