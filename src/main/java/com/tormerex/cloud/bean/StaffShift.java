/*
 * Shift name, status code and current date for a staff member.
 */
package com.tormerex.cloud.bean;

public class StaffShift {
	/**
	 * 班次名称
	 */
	public String ClassInfo;
	/**
	 *班次状态(0:未设置班次，1:请假,2:继续工作)
	 */
	public int Statu;
	/**
	 *当前班次时间
	 */
	public String CurrentDate;
}
