/*
 * Serializable day-scheduling payload with leave, rest and on-duty percentages and a list of
 * groups, each holding per-employee shift rows; Group also carries filterList and multiMode, and
 * Item a checked flag, which no code in these classes reads or sets.
 */
package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupScheduling implements Serializable {

	public int PersentLeave;// 请假百分比
	public int PersentRest;// 休息百分比
	public int PersentDue;// 到岗百分比
	
	public ArrayList<Group> AttendanceList;// 模块数据
	
	public static class Group implements Serializable {
		/**是否有调整班次权限*/
		public boolean IsCanCharge;
		/**标签id*/
		public String AttendanceGroupId;
		/**标签的名称*/
		public String AttendanceGroupName;
		
		public List<Item> SchedulingOneDetail;// 排班数据
		
		/**
		 * A separate list of the same Item type as SchedulingOneDetail; nothing here keeps the two
		 * lists in step.
		 */
		public ArrayList<Item> filterList;
		public boolean multiMode;
	}
	
	public static class Item implements Serializable {
		public String UserId;
		public String UserName;
		/**岗位*/
		public String Station;
		public String HeadIcon;
		/**班次id*/
		public String ShiftId;
		/**班次名称*/
		public String ShiftName;
		/**标记1请假2休息0到岗*/
		public int LeaveType;
		/**休息标记*/
		public int RestType;
		/**员工班次标记id*/
		public String ShiftArrangementId;
		/**
		 * Per-item selection flag that sits beside the served fields and defaults to false.
		 */
		public boolean checked;
	}
}
