/*
 * Holds a user's join date for approval use, kept as a raw string.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

//审批用户信息和入职时间
public class ApprovalUserInfo {
	public String JoinDate;        // 入职时间

	public ApprovalUserInfo() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}
