/*
 * Pairs a date string with an integer report code.
 */
package com.tormerex.cloud.bean.report;

public class DailyReport4Month {
	public String Date;
	public int Report;
}
