package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;

/**
 * 设备绑定申请列表
 *
 */
public class BindApply implements Serializable{

	/**
	 * 当前绑定设备名称
	 */
	public String CurrentDeviceName;
	
	/**
	 * 目标绑定设备名称
	 */
	public String TargetDeviceName;

	/**
	 * 绑定状态：0申请，1驳回，2通过
	 */
	public int CodeStatus;
	
	/**
	 * 用户名字
	 */
	public String UserName;
	
	/**
	 * 用户头像地址
	 */
	public String ImgUrl;
	
	/**
	 * 组织结构
	 */
	public String OrgName;
	
	/**
	 * 岗位
	 */
	public String PosName;
	
	/**
	 * 申请时间
	 */
	public String CreateTime;
	
	/**
	 * 申请id
	 */
	public String RecordId;
	
	/**
	 * 申请userId
	 */
	public String UserId;
}
