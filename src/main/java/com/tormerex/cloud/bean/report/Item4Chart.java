/*
 * Chart data under one code: for each report item, its day, month and target values with a unit,
 * and a list of named values.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class Item4Chart {
	public String Code;
	public boolean IsSystem;
	public List<Chart> Data;

	public static class Chart {
		public int ReportCode;
		public String ReportItemName;
		public String ReportItemShortName;
		public float CurDayValue;
		public float CurMonthValue;
		public float TargetValue;
		public String Unit;
		public List<Value4Chart> TurnoverItems;
	}

	public static class Value4Chart {
		public String Name;
		public float Value;
	}

	@Override
	public String toString() {
		// Only Code appears in the text, after fixed padding: Code "A1" prints as "Code
		// A1".
		return "Code        "+Code;
	}
}
