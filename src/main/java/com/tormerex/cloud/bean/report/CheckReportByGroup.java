/*
 * Named group with a description, holding a list of CheckReport entries.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class CheckReportByGroup {
	public String GroupName;
	public String Des;
	public List<CheckReport> Groups;
}
