/*
 * Serializable group statistics: group id and name with two lists of the same Item shape, one for
 * filtering and one for data rows; Tags holds each user's labels.
 */
package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;
import java.util.List;

public class GroupStatistics implements Serializable {

	public String GroupId;
	public String GroupName;

	/**
	 * 筛选列表
	 */
	public List<Item> FilterList;
	
	public List<Item> GroupDataList;
	
	public static class Item implements Serializable {
		public String Id;
		public String Remarks;
		public String[] Tags;// 用户拥有的标签
		public String ImgUrl;
		public String Name;
		public String Status;
		public String PosName;
		public String OrgName;
	}
}
