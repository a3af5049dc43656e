/*
 * Lists per-brand completion items for one date range.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

/**品牌和区域巡检完成情况标准*/
public class InspectionAreaAndBrandStandard {

	/**值为负责人完成情况与完成情况子项的*/
	public String StartDate;
	/**
	 * EndDate, like StartDate, is a plain string and is not parsed or checked here.
	 */
	public String EndDate;
	public List<ItemsBean> Items;

	public static class ItemsBean {
		/**Score值为0时显示完好率字眼，大于0时显示对应的title*/
		public int Score;
		public int KeyPoint;
		public int Count;
		/**该字段的值用作于品牌的id*/
		public String TenantId;
		/**该字段的值用作于品牌的名称*/
		public String TenantName;
	}
}
