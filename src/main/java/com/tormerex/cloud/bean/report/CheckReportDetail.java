/*
 * Serializable single report row: name, value and unit, an abnormal flag with its mask text, and
 * integer type codes whose meanings are not defined in this class.
 */
package com.tormerex.cloud.bean.report;

import java.io.Serializable;

public class CheckReportDetail implements Serializable {
	public String Id;
	public String Name;
	public String Value;
	public boolean Abnormal;
	public String MaskText;
	public int Up;
	public String Unit;
	public int ValueType;
	public int ReportType;
	public String HitDesc;
	public String HitDate;
	public int FillType;
	public int IsRatio;
}
