/*
 * Holds a day's score together with a history of performance items and a list of evaluated people
 * with their scores and report states.
 */
package com.tormerex.cloud.bean;

import java.util.List;

public class PerformanceOrEvaluation {
	public String Id;
	public String SelDay;
	public String Score;
	public List<PerformanceItem> HistoryList;
	/**
	 * The names cross over: HistoryList holds PerformanceItem entries and PerformanceList holds
	 * EvaluationItem entries.
	 */
	public List<EvaluationItem> PerformanceList;
	
	public static class PerformanceItem{
		public String Score;
		public String Content;
		public int Type;// 0-考核日程，1-工作事项
		public int Status;
		public String workId;
	}
	
	public static class EvaluationItem {
		public String Id;
		public String OrgName;
		public String Name;
		public String WorkContent;
		public String MonthScore;
		public String DateScore;
		public String HeadUrl;
        public int DateType; // 日报状态 1：待提交 2：待审批 3：已通过 4：已否决
        public int MonthType;// 月报状态 1：待提交 2：待审批 3：已通过 4：已否决
	}
	
}
