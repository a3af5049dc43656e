package com.tormerex.cloud.bean.attendance;

/**
 * 设置班次的返回结果
 *
 */
public class ShiftSetResult {


	/**-5:休息时间不能早于上班时间，-4:批量记录为空
	 -3:班次已经设置外勤，不能设置营业时间
	 -3:不能清楚班次、假期，班次已经设置外勤、加班
	-2:已经设置其他班次，必须先清除后在设置 
	 -1:此人外勤中不能设置营业时间 
	1:正常，需要提示，
	2：/正常，不需要提示
	 */
	public int result;
	/**
	 * Returned next to result and message as an int.
	 */
	public int isShowMessage;
	public String message;
}
