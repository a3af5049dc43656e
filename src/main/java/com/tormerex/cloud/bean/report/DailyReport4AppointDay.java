/*
 * Nested holders for the reports of one chosen day: dated hint texts, and reports that each carry
 * a report flag, a system marker and their own item list.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class DailyReport4AppointDay {
	public List<Hint> HintInfos;
	public List<Report> Reports;

	public static class Hint {
		public String Date;
		public String Desc;
	}

	public static class Report {
		public String Id;
		public String Name;
		public String imgUrl;
		/**
		 * Report is a boolean here, while DailyReport and DailyReport4Month keep Report as an int.
		 */
		public boolean Report;
		public boolean IsSystem;
		public String Date;
		public List<ReportItem> ReportItems;
	}

	public static class ReportItem {
		public String Id;
		public String Name;
		public String Value;
		public String Unit;
		public boolean Abnormal;
		public String MaskText;
		public int ValueType;
		public int Up;
		public int ReportType;
	}
}
