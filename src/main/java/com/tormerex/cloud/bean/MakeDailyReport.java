/*
 * Pairs a daily report template item id with the value entered for it.
 */
package com.tormerex.cloud.bean;

public class MakeDailyReport {
    public String dailyReportTemplateItemId;
    public String makeDailyReportItemValue;
	
    public MakeDailyReport(){}
}
