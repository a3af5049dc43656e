/*
 * Summary of one report with its date, display details, and counts of reported tenants against all
 * tenants.
 */
package com.tormerex.cloud.bean.report;

public class DailyReportMultipleItem {
	public String Date;
	public String Name;
	public int ReportedTenantNum;
	public int AllTenantNum;
	public String Code;
	public String ImgUrl;
	public boolean IsSystem;
}
