/*
 * Groups store check reports under a group name and a description.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class CheckReportByGroup {
	/** 群组名 */
	public String GroupName;
	/** 该组说明 */
	public String Des;
	public List<CheckReport> Groups;

	public CheckReportByGroup() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
