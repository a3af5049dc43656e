/*
 * Holds one brand's daily report: today's amount, the percent, the running sum and the target, all
 * as strings, plus per-day entries.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class BrandReportDay {
	
	public String TodayAmount;
	public String Percent;
	public String AmountSum;
	public String TargetAmount;
	public List<ReportDay> ReportList;

	public BrandReportDay() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
}
