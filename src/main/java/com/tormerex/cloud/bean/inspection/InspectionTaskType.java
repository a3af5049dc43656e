/*
 * Lists four inspection background task kinds, such as forum posts and comments.
 */
package com.tormerex.cloud.bean.inspection;

public enum InspectionTaskType {

	INSPECTIONUPDATEDUTYUSER, //修改检查点负责人
	INSPECTIONPOSTS, //巡检论坛发布动态
	INSPECTION_COMMENT,//点评
	INSPECTION_SUMMARY,

}
