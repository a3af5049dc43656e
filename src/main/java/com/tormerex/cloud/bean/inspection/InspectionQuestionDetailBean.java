/*
 * Splits question details into key-point and non-key-point groups, each with a count and its
 * per-person items.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class InspectionQuestionDetailBean {

	public QuestionCountBean KeyPoint;
	public QuestionCountBean NoKeyPoint;

	public static class QuestionCountBean {
		public int Count;
		public List<PersonQuestionDetail> Items;
	}

}
