/*
 * One user's identity and department, with rows of leave-type name and remaining time, all as
 * strings.
 */
package com.tormerex.cloud.bean.personnel;

import java.util.List;

/**
 * 用户的剩余假期时间
 * */
public class UserLeftHoliday {
	public String Id;
	public String Name;
	public String Department;;
	public String EntryTime;
	public List<Item> Data;
	public static class Item{
		public String Name;
		public String Time;
	}
}
