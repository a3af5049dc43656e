/*
 * Lists four kinds of inspection tasks: running an inspection, posting, handling comments, and
 * changing a problem's status.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public enum InspectionTaskType {
	/** 执行具体的巡检 */
	INSPECTIONUPDATEDUTYUSER,
	/** 发表帖子 */
	INSPECTIONPOSTS,
	/** 处理评论/为检查项评论或者回复评论 */
	INSPECTION_COMMENT,
	/** 问题需更改状态 */
	INSPECTION_SUMMARY;

	InspectionTaskType() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
