/*
 * Shift settings payload holding separate lists of shift groups, rest types and leave types;
 * unlike most beans here it is not Serializable. Item flattens any of the three into one id, name
 * and type entry so a single list can mix them, with type 0 for shifts, 1 for leave and 2 for
 * rest.
 */
package com.tormerex.cloud.bean.attendance;

import java.util.List;

/**
 * 班次设置
 */
public class ShiftGroup {

	public List<Group> ShiftList;
	public List<Rest> RestType;
	public List<Leave> LeaveType;
	
	public static class Group {
		public String GroupId;
		public String GroupName;
		public List<Shift> ShiftDetail;
	}
	public static class Shift {
		public String ShiftId;
		public String ShiftName;
		/**班次次数，一次还是二次*/
		public int ShiftTimes;
	}
	public static class Rest {
		public int RestId;
		public String RestName;
	}
	public static class Leave {
		public int LeaveId;
		public String LeaveName;
	}
	
	public static class Item {
		/** 班次为 id 休息/假期树的id*/
		public String id;
		/** 名称 */
		public String name;
		/** 默认为0，假期是1，休息是2*/
		public int type;
		/** 多次班次*/
		public boolean multiShift;

		public Item() {}
		public Item(String id, String name, int type) {
			this.id = id;
			this.name = name;
			this.type = type;
		}
		/**
		 * multiShift is true only when ShiftTimes exceeds 1, so 2 gives true while 0 or 1 give
		 * false.
		 */
		public Item(Shift shift) {
			this.id = shift.ShiftId;
			this.name = shift.ShiftName;
			this.type = 0;
			this.multiShift = shift.ShiftTimes > 1;
		}
		public Item(Rest rest) {
			// The integer id becomes a string by concatenation, e.g. RestId 3 gives id "3"; leave
			// ids are converted the same way.
			this.id = rest.RestId + "";
			this.name = rest.RestName;
			this.type = 2;
		}
		public Item(Leave leave) {
			this.id = leave.LeaveId + "";
			this.name = leave.LeaveName;
			this.type = 1;
		}
	}
}
