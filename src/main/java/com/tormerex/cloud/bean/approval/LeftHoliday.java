package com.tormerex.cloud.bean.approval;

public class LeftHoliday {

	public String Id;
	public String Name;
	/**
	 * Value is in the unit named by Unit: 1.5 with Unit 1 is 1.5 days.
	 */
	public float Value;
	public int Unit; // 单位 1 天 2 小时
	public int Enable; // 是否可用 1 可用 2 不可用
}
