/*
 * Two static strings shared across the whole process; each stays null until it is assigned.
 */
package com.tormerex.cloud.bean.inspection;

/**用于保存巡检论坛动态*/
public class InspectionDataHolder {

	public static String Json;
	public static String Params;
}
