/*
 * Salary totals plus chart series; each Chart has a type, a name and items that pair an amount
 * with a rate.
 */
package com.tormerex.cloud.bean.personnel;

import java.util.ArrayList;

public class SalaryStatistics {
	public double TotalAmount;
	public double ActualAmount;
	public ArrayList<Chart> Chart;
	public static class Chart {
		public int Type;
		public String Name;
		public ArrayList<Item> Items;
	}
	public static class Item {
		public String Id;
		public String Name;
		public double Amount;
		public double Rate;
	}
}
