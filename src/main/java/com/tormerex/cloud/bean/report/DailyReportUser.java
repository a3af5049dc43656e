/*
 * Plain user record with an id, a name, a phone number and a head icon.
 */
package com.tormerex.cloud.bean.report;

public class DailyReportUser {
	public String Id;
	public String Name;
	public String TelNum;
	public String HeadIcon;
}
