/*
 * Holds one important-data fill reminder: its id, type and message, plus the reporter's id, name,
 * unit, phone number and report time.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * 注释：重要数据填报提醒
 *
 */
public class ImportantDataTip {

	public String Id;
	public String ReportorId;
	public int Type;
	public String Info;
	public String ReportorName;
	public String ReportorTenantName;
	public String ReportorTenantId;
	public String PhoneNo;
	public String ReportTime;

	public ImportantDataTip() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
