/*
 * Carries a scheduling overview: a list of attendance groups plus rest, leave and attendance
 * percentages held as whole ints. Each Group holds its members' Item records twice: the full
 * SchedulingOneDetail list and filterList, a filtered set kept for display. Each Item ties a user
 * to a shift and carries the RestType and LeaveType codes.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupScheduling implements Serializable {

	public ArrayList<Group> AttendanceList;// 班组列表
	public int PersentRest;  //休息占比
	public int PersentLeave;  // 请假占比
	public int PersentDue;   // 出勤占比

	public GroupScheduling() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	public static class Group implements Serializable {
		public String AttendanceGroupId; // 班组ID
		public String AttendanceGroupName; // 班组名称
		public List<Item> SchedulingOneDetail;// 班组人员信息列表
		
		public List<Item> filterList; //过滤后的考勤数据 为了方便展示数据

		public Group() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
		
	}
	
	public static class Item implements Serializable {
		public String HeadIcon;
		public String UserName; // 用户名
		public String UserId; // 用户ID
		public String Station; // 工位
		public boolean IsCanCharge;
		public String ShiftArrangementId; // 班次安排ID
		public String ShiftName; // 班次名称
		public String ShiftId; // 班次ID
		public int RestType; // 如果请假为0;则休息天数为1天or半天;当休息天数超过1天;请假不需要审核 则为-1
		public int LeaveType; // 如果休息为0;则请假天数为1天or半天;当请假天数超过1天;请假不需要审核 则为-1

		public Item() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
}
