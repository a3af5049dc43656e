/*
 * Item definition with a unit, a value type, a text length, integer min and max bounds and mask
 * text; DailyReportItem keeps its bounds as floats instead.
 */
package com.tormerex.cloud.bean.report;

public class Item4ModuleDetail {
	public String Id;
	public String Name;
	public String Unit;
	public int ValueType;
	public int TextLength;
	public int NumMin;
	public int NumMax;
	public String MaskText;
}
