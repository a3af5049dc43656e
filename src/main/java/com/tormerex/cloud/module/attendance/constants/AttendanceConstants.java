/*
 * Shared attendance constants: the broadcast action string sent after a sign-in succeeds, and a
 * fixed palette of ten opaque ARGB colors.
 */
package com.tormerex.cloud.module.attendance.constants;

public class AttendanceConstants {
	
	/** 打卡成功广播Action */
	public static String signinSuccessAction = "com.tormerex.dudu.action.signinSuccess";
	
	public static int[] colors = new int[] { 
		0xff5dc6f0, 0xfff3bf82, 0xffff9999, 
		0xff70dfe0, 0xffe4a1f0, 0xffff9c7d, 
		0xff84abf1, 0xff70ccb4, 0xff9ae073, 0xffffa1cf 
	};
	
}
