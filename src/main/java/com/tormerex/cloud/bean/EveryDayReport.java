/*
 * A daily report holding a list of date and status pairs and an int flag named IsExsitHistoryData.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class EveryDayReport {
	public List<DateAndStatusEntity> DateAndStatus;
	public int IsExsitHistoryData;

	public EveryDayReport() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * One day's entry: the date as a string and its status as an int.
	 */
	public static class DateAndStatusEntity {
		public String CurrentDate;
		public int Statu;

		public DateAndStatusEntity() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
}
