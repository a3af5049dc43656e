/*
 * Records the latest make time for a tenant, and the id, name and image URL of the user who made
 * it.
 */
package com.tormerex.cloud.bean.report;

public class FillProgressBean {
	public String Id;
	public String TenantName;
	public String LastMakeTime;
	public String LastMakeUserId;
	public String LastMakeUserName;
	public String LastMakeUserImgUrl;
}
