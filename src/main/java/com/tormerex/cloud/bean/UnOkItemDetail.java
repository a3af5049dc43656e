/*
 * One item listed under TenantNoGoodBean, with its name, date, duty and inspecting users, marked
 * score and comments.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class UnOkItemDetail {
	public List<InspectionComment> Comments;
	public String Date;
	public String DutyUserName;
	public String Id;
	public String IspectionUserName;
	public int MarkScore;
	public String Name;

	public UnOkItemDetail() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
