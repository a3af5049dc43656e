/*
 * Salary summary with a paged per-user list. The top-level TotalAmount and IncomeTax are strings,
 * while each SalaryUser holds them as doubles.
 */
package com.tormerex.cloud.bean.personnel;

import com.tormerex.cloud.bean.PageInfo;

import java.util.ArrayList;

public class SalaryUsers {
	public String TotalAmount;
	public double ActualAmount;
	public String IncomeTax;
	public Result Data;
	public static class Result {
		public ArrayList<SalaryUser> Data;
		public PageInfo PagerInfo;
	}
	public static class SalaryUser {
		public String Id;
		public String Name;
		public double TotalAmount;
		public double ActualAmount;
		public double IncomeTax;
	}
}
