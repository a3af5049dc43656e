/*
 * Serializable record of a store that a user created or joined, with its members, limits and
 * creator, plus three Show fields filled only for list display on the create page.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class TasteStore implements Serializable {
	public String Id;
	public String Mobile;
	public String Password;
	public String Name;

	public String LogonName;
	public String JoinName;
	public String CreateTime;
	public String TenantId;
	public String CreatorId;
	public int MemberNum;
	public String CreatorName;
	public int CanInvite;
	public String CompanyId;
	public int UserLimit;
	public int JoinType;// 1代表手动创建，2代表邀请创建

	public boolean isCreate;// 是否为创建者 true 创建者 false 受邀者

	public String ShowCompanyName;// 用于创建页面 ListView显示
	public String ShowStoreName;
	public String ShowLogonName;
}
