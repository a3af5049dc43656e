/*
 * Serializable monthly summary of head counts with two nested row types: CountItem for a typed,
 * named count, and UserInfo for a per-user entry whose Count is kept as text.
 */
package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;

/**
 * 打卡统计
 *
 */
public class MonthStatistics implements Serializable {

	/**
	 * 应到人数
	 */
	public int TotalUser;
	
	/**
	 * 外勤人员
	 */
	public int FieldPersonnelUser;
	
	public int LateUser;
	public int LeaveEarlyUser;
	public int UnClickUser;
	
	public static class CountItem implements Serializable {
		/**
	     * 记录状态 | 0我打卡，1我请假，2我旷工，3我休息
	     */
		public int Type;
		/**
		 * 名称
		 */
		public String Name;
		
		public int Count;

		/**
		 * Sets all three fields in one call, and CountItem declares no no-argument constructor;
		 * Type uses the 0–3 codes above, e.g. new CountItem(1, name, 4) for four leave records.
		 */
		public CountItem(int type, String name, int count) {
			super();
			Type = type;
			Name = name;
			Count = count;
		}
		
	}
	
	public static class UserInfo implements Serializable {
		public String Id;
		public String TenantName;
		public String Name;
		public String Head;
		public String Count;
		public String Remarks;
	}
}
