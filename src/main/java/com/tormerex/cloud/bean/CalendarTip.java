/*
 * Holds one calendar cell: the report date and the user's report status for that day.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class CalendarTip {
	private String CurrentDate;//报告某一天（日历小方格点击时候的W时间）
	/**
	 * Status codes as given in the note: 1 filled, 2 not filled, 3 and 4 no permission.
	 */
	private int Statu;//自己的报告状态（1已填 ，2未填， 3，4，没有权限）

	public CalendarTip() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public String getCurrentDate() {
		return CurrentDate;
	}

	public int getStatu() {
		return Statu;
	}

	public void setCurrentDate(String currentDate) {
		CurrentDate = currentDate;
	}

	public void setStatu(int statu) {
		Statu = statu;
	}
}
