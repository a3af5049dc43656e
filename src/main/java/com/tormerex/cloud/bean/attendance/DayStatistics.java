/*
 * Serializable daily clock-in summary with head counts per outcome as public ints, plus a nested
 * Detail holding the user's monthly status text; nothing here computes or checks the counts.
 */
package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;

/**
 * 打卡统计
 *
 */
public class DayStatistics implements Serializable {

	/**
	 * 应到人数
	 */
	public int TotalUser;
	
	/**
	 * 外勤人员
	 */
	public int FieldPersonnelUser;
	
	/**
	 * 打卡人数
	 */
	public int ClickUser;
	
	public int LateUser;
	public int LeaveEarlyUser;
	public int LeaveUser;
	public int RestUser;
	public int UnClickUser;
	
	// 本月统计信息
	public Detail MyMonthStatistics;
	
	public static class Detail implements Serializable {
		public String UserId;
		public String Title;// 状态
		public String Remarks;// 统计状态信息
		public String ImgUrl;
	}
}
