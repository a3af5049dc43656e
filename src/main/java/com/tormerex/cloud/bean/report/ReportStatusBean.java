/*
 * Pairs a date string with an integer report code, the same shape as DailyReport4Month.
 */
package com.tormerex.cloud.bean.report;

public class ReportStatusBean {
	public String Date;
	public int Report;
}
