/*
 * Serializable detail of another user's device-binding request: current and target devices and
 * codes, status, reason, times, the reviewer's details, and the applicant's identity and record
 * id.
 */
package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;

/**
 * 绑定申请详情
 *
 */
public class OtherApplyInfo implements Serializable {
	
	/**
	 * 当前绑定设备名称
	 */
	public String CurrentDeviceName;
	
	/**
	 * 目标绑定设备名称
	 */
	public String TargetDeviceName;
	
	/**
	 * 当前绑定码（设备识别码）
	 */
	public String CodeBind;
	
	/**
	 * 历史绑定码（设备识别码）
	 */
	public String HistoryCodeBind;

	/**
	 * 绑定状态：0申请，1驳回，2通过
	 */
	public int CodeStatus;
	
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
	
	public String UserName;
	public String OrgName;
	public String PosName;
	public String UserId;
	/**
	 * Spelled Imgurl, with a lowercase u unlike ImgUrl elsewhere in this package, so any code
	 * reading it must use this exact name.
	 */
	public String Imgurl;
	public String RecordId;

}
