/*
 * Serializable per-user statistics: a name line, remarks, and rows that each carry only a remarks
 * string.
 */
package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;
import java.util.List;

public class UserStatistics implements Serializable {

	/**
	 * 用户名称，月份
	 */
	public String Name;
	public String Remarks;

	public List<Item> DataList;

	public static class Item implements Serializable {
		public String Remarks;
	}
}
