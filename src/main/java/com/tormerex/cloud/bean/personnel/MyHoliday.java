/*
 * Describes one of the user's leave types; every field, including remaining time and unit, is kept
 * as a string.
 */
package com.tormerex.cloud.bean.personnel;

import java.io.Serializable;

public class MyHoliday implements Serializable {

	public String Name;
	public String Unit;
	public String Id;
	/** 发放方式 **/
	public String GenerateRule;
	/** 统计规则 **/
	public String LeftRule;
	/** 生效时间 **/
	public String ValidDate;
	/** 剩余时间 **/
	public String LeftTime;
	/** 时间计算单位 **/
	public String Calculation;

}
