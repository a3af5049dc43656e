/*
 * Enum naming the two notice tasks: creating a notice and updating one.
 */
package com.tormerex.cloud.bean.notice;

public enum NoticeTaskType{
	/**新建*/
	ADD_NOTICE
	/**修改*/
	,UPDATE_NOTICE;
	
}
