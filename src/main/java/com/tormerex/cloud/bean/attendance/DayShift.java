package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;

/**
 * 当前日期的班次信息
 *
 */
public class DayShift implements Serializable {

	/**
	 * 班次
	 */
	public String Shift;
	
	/**
	 * 是否休息
	 */
	public int Rest;
	
	/**
	 * 休息类型
	 */
	public String RestName;
	
	/**
	 * 是否有假期
	 */
	public int Leave;
	
	/**
	 * 假期名称
	 */
	public String LeaveName;
	
	/**
	 * 班次名称
	 */
	public String ShiftName;
}
