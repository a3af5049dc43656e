package com.tormerex.cloud.bean;

public class PersonProblemFocusBean {
	public int FullScore;// 满分
	public String PositionName; // 岗位
	public int LoseScore;// 扣分
	/**
	 * LoseRate is an int, so it has no fractional part.
	 */
	public int LoseRate;// 扣分率
	public String HeadImg;// 头像
	public String TenantName;// 单位
	public String Name;// 姓名
	public String Id;
}
