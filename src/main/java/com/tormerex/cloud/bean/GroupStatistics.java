/*
 * Groups people under one group id and name, keeping both the full GroupDataList and a FilterList
 * of the same Item type. Each Item carries a person's avatar, name, position, unit, tags, remarks
 * and employment status.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

/**
 * 管理去，巡检分组统计 班组班次排班
 *
 */
public class GroupStatistics implements Serializable {
	public String GroupId;  //分组ID
	public String GroupName; // 分组名称
	public List<Item> GroupDataList;
	public List<Item> FilterList;

	public GroupStatistics() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	public static class Item implements Serializable {
		public String Id;  //组主ID
		public String ImgUrl; //头像
		public String Name; // 用户名
		public String PosName; // 岗位名称
		public String OrgName; // 单位名称
		public String[] Tags; // 标签
		public String Remarks; //备注
		public String Status;  //在职状态

		public Item() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
}
