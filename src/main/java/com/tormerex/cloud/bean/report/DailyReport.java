/*
 * Plain daily report record: template link, date, an integer report code, display details and its
 * list of DailyReportItem entries.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class DailyReport {
	public String Id;
	public String TemplateId;
	public String Date;
	public int Report;
	public List<DailyReportItem> ReportItems;
	public String Name;
	public String Code;
	public String ImgUrl;
	public boolean IsSystem;
	public String Remark;
	public String MakeUserName;
	public boolean Using;
	public String Key;
}
