package com.tormerex.cloud.bean.report;

/**
 * A user in report details, with a phone number and a head icon.
 */
public class User4ReportDetail {
	public String Id;
	public String Name;
	public String TelNum;
	public String HeadIcon;
}
