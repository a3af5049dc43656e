package com.tormerex.cloud.bean.attendance;

/**
 * 员工出勤列表
 *
 */
public class UserScheduling {
	/** 员工id*/
	public String UserId;
	/** 用户的班次列表*/
	public String[] ShiftNames;
}
