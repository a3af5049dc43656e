/*
 * Holds one checked item from a question detail: the duty and inspecting users, their dates, the
 * marked score and the item's comments.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class StoreQuestionItem {
	public String Id;
	public String Name;
	public String DutyUserName;
	public String Date;
	public String IspectionDate;
	public String IspectionUserName;
	public int MarkScore;
	public List<InspectionComment> Comments;

	public StoreQuestionItem() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
