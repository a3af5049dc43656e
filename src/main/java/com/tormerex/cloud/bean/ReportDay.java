/*
 * Daily report line; target, today, total amounts and percent are all strings, so arithmetic needs
 * parsing first.
 */
package com.tormerex.cloud.bean;

public class ReportDay {
	/**
	 * 工作内容的id
	 */
	public String Id;
	
	/**
	 * 工作内容(或JsonStr)
	 */
	public String Content;

	/**
	 * 名称
	 */
	public String Name;

	public String TargetAmount;

	public String TodayAmount;

	public String Percent;

	public String Amount;

	public String AmountSum;
}
