package com.tormerex.cloud.bean.worklog;

/**
 * 日志类型
 *
 */
public enum WorklogTaskType {
	/**
	 * 日志任务
	 */
	WORKLOG,

	/** 日志任务文件夹 */
	WORKLOG_FILE

}
