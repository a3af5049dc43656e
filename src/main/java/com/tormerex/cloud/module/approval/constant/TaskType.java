/*
 * Names the two approval background task types, keyed by their name() strings.
 */
package com.tormerex.cloud.module.approval.constant;

public enum TaskType {
	/** 处理审批 */
	ADDAPPROVALCOMMENT,
	/** 创建审批 */
	ADDAPPROVAL
}
