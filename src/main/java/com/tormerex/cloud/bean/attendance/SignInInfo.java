/*
 * Serializable sign-in record for one shift, with name, id, overtime flag, status code and a list
 * of SignInItem rows. canWorkOverTime is true only when IsWorkOverTime is 1 and StatusCode is 1 or
 * 3, so 1 with status 2 gives false; hasShift inspects ShiftId alone.
 */
package com.tormerex.cloud.bean.attendance;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义的签到、签退显示格式，即第一行显示时间，第二行显示对应的结果
 *
 */
public class SignInInfo implements Serializable{
	
	/**
	 * 班次名称
	 */
	public String ShiftName;
	public boolean IsChangedDate;
	public String ShiftId;
	
	public int IsWorkOverTime;
	public List<SignInItem> Details;
	
	/**0未打卡，1加班中，2下班，3加班到下班*/
	public int StatusCode;
	
	/**
	 * 是否可以上班时间加班
	 */
	public boolean canWorkOverTime() {
		// 等于1 && 状态为 1或3
		return IsWorkOverTime == 1 && (StatusCode == 1 || StatusCode == 3);
	}
	
	public boolean hasShift() {
		// 全零的id表示没有班次
		return !TextUtils.isEmpty(ShiftId) && !TextUtils.equals("00000000-0000-0000-0000-000000000000", ShiftId);
	}

}
