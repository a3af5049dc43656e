/*
 * Holds counts of focused problems for the current user across all their organizations: two
 * integer tallies, with the user and organization focus kept as strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/** 当前用户关注问题数量封装了所有所在机构的数量 */
public class InspectionProbleFocusBean {
	public int ChangeFocus;// 需要更新的问题数量
	public int UnOkFocus;// 为公司的问题数量
	public String UserFocus;// 用户关注的问题
	public String Tenant;// 机构关注的问题

	public InspectionProbleFocusBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
