/*
 * One salary slip: totals and tax as strings, ActualAmount as a double, and a list of named
 * line-item amounts.
 */
package com.tormerex.cloud.bean.personnel;

import java.util.ArrayList;

public class SalarySlip {
	public String TotalAmount;
	public double ActualAmount;
	/** 扣除个人所得税 */
	public String IncomeTax;
	/** 0 未确认，1 已确认，2 已打回' */
	public int Status;
	public ArrayList<Item> Details;
	public static class Item {
		public String Name;
		public double Amount;
	}
}
