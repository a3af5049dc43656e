package com.tormerex.cloud.bean;

import com.tormerex.cloud.app.App;

import java.io.Serializable;
import java.util.List;

public class LoginInfo implements Serializable {
	
	public String Id;
	public String LoginName;
	public String CompanyId;
	public String CompanyName;
	public String UserName;
	public int UserType;
	public String UserOrganization;
	public int IsAdmin;
	public String HeadIco;
	public String LogoIco;
	public String UserPosition;
	public String Code;
	public String PassWord;
	public boolean IsRealPhone;
	public String dataSource;
	public boolean login;
	public boolean Mandatory;
	public List<String> UserPositionType;
	public String BrandId;
	public String BrandName;
	public String TenantId;
	public String TenantName;
	public int IsVipTenant = 0;
	public int OrgCatgory;
	public String token;
	public int VersionCode;
	public boolean IsExperience;//true 是体验账号，false是正式账号
	public int ExternalUserType;
	public boolean isHeadIconChange;
	public int AllHonorScore;//荣誉积分
	public int HonorCount;//荣誉总数
	public String DefaultHonorPic;//默认荣誉图片
	public int isHas;//1: 已加入机构
	public int hasCStore;//1: 可创建训练营

	/**
	 * Always true; the tenant fields do not affect it.
	 */
	public boolean IsMultiTenant() {
		return true;
	}
	
	/** 服务端版本高于当前版本且要求强制更新 */
	public boolean isForceVersion() {
		return VersionCode > App.getInstance().getVersionCode() && Mandatory;
	}
	
	public boolean isNotInStore() {
		return OrgCatgory == 1;
	}
}
