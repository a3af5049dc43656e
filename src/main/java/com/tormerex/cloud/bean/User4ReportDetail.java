/*
 * Holds a user's name, id, head icon and phone number for a report detail.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class User4ReportDetail {
	public String Name;
	public String Id;
	public String HeadIcon;
	public String TelNum;

	public User4ReportDetail() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
