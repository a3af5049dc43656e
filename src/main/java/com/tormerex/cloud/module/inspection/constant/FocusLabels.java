/*
 * Holds two constant arrays of Chinese focus-category labels, one for stores and one for
 * inspections.
 */
package com.tormerex.cloud.module.inspection.constant;

public class FocusLabels {
	public final static String[] storeFocusLabels =new String[] { "门店聚焦", "人员聚焦", "不合格项目聚焦", "区域聚焦", "品牌聚焦" };
    public final static String[] inspectionFocusLabels =new String[] { "巡检聚焦", "人员聚焦", "不合格项目聚焦" };
}
