/*
 * Pairs a template item id with the value entered for it.
 */
package com.tormerex.cloud.bean.report;

public class MakeDailyReport {
	public String dailyReportTemplateItemId;
	public String makeDailyReportItemValue;
}
