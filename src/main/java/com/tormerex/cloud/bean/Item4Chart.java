/*
 * Holds chart data for one tab: its code, its system flag and a list of Chart entries. Each Chart
 * is a report item with a unit, current month and day values, a target, and a named series of
 * Value4Chart points.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class Item4Chart {
	public String Code;//tab编号
	public boolean IsSystem;// 是否系统默认tab
	public static class Value4Chart {
		
		public String Name;
		public float Value;

		public Value4Chart() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
	public static class Chart {
		
		public String ReportItemName;
		public int ReportCode;
		public String Unit;
		public String ReportItemShortName;
		public float CurMonthValue;
		public float CurDayValue;
		public float TargetValue;
		public List<Value4Chart> TurnoverItems;

		public Chart() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
	
	public List<Chart> Data;

	public Item4Chart() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	/**
	 * The result shows only the code, for example "Code        A1", and includes no other fields.
	 */
	@Override
	public String toString() {
		return "Code        " + Code;
	}
	
}
