package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;

/**
 * 我的申请详情
 *
 */
public class MyApplyInfo implements Serializable {
	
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
	public int CodeStastus;
	
	/**
	 * 申请时间
	 */
	public String CreateTime;
	
	/**
	 * 申请理由
	 */
	public String Reason;
	
	/**
	 * 审核时间
	 */
	public String CheckTime;
	
	/**
	 * 审批人名字
	 */
	public String CheckorName;
	
	/**
	 * 审批人登陆名
	 */
	public String LoginName;
	
	/**
	 * 审批人组织结构
	 */
	public String CheckorOrgName;
	
	/**
	 * 审批人岗位
	 */
	public String CheckorPosName;
}
