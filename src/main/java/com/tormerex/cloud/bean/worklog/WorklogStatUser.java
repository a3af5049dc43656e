/*
 * Serializable overview row for one user's log: id, name, type code, display time, log id,
 * read-permission flag, head icon and position name.
 */
package com.tormerex.cloud.bean.worklog;

import java.io.Serializable;

/**
 * 日志概览
 *
 */
public class WorklogStatUser implements Serializable {
	public String UserId;
	public String Name;
	/** 日志类型：日=0，周=1，月=2 */
	public int Type;
	/** 日志时间，如4月22日 */
	public String LogTime;
	public String LogId;
	/** 是否查看日志权限。返回有权限的用户日志信息 */
	public boolean HasReadRight;

	public String HeadIcon;
	public String PositonName;
}
