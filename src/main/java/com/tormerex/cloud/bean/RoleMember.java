package com.tormerex.cloud.bean;

/**
 * A user listed under a role, with tenant, contact and position details.
 */
public class RoleMember {
	/**
	 * 租户名称
	 */
	public String TenantName; 
	/**
	 * 用户id
	 */
	public String UserId;
	/**
	 * 用户姓名
	 */
	public String UserName;
	/**
	 *用户头像
	 */
	public String HeadAddr;   
	/**
	 *手机号码
	 */
	public String Moblie;
	/**
	 *职位名称
	 */
	public String PositonName;


}
