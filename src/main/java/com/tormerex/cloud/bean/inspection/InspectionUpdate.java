/*
 * Submits one check point's item results for a template, a checker and a check time.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class InspectionUpdate {
	public String TemplateId;
	public String Checkor;
	/**Json 参数：动态创建的四个名字（分别属于4个集团）*/
	public String TenantId;
	public String PointId;
	/**检查项*/
	public List<Item> Items;
	public String CheckTime;

	/**
	 * Item is a non-static inner class, so creating one needs an enclosing InspectionUpdate
	 * instance.
	 */
	public class Item{
		//        1、合格   2、不合格
		public int Status;
		public String ItemId;
		public int Score;

	}
}
