/*
 * Plain record holding a user id, a create time and a head id.
 */
package com.tormerex.cloud.bean;

public class AddRecoder {
	public String UserId;
	public String CreateTime;
	public String HeadId;
}
