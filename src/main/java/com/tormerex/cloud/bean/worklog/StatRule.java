/*
 * Log statistics rule holding the log type, an active flag, and a send window with a flag that
 * moves its end to the next day. It also carries start and end numbers, the users being watched
 * and the creator details.
 */
package com.tormerex.cloud.bean.worklog;

import com.tormerex.cloud.bean.SUser;

import java.io.Serializable;
import java.util.List;

/**
 * 日志设置 -- 日志统计
 * 
 *
 */
public class StatRule implements Serializable {
	public String Id;
	/** 日志类型：日=0，周=1 */
	public int LogType;
	/** 是否生效 */
	public boolean IsActive;
	/** 是否发送时间到次日 */
	public boolean IsEndSendTimeTomorrow;
	public String BeginSendTime;
	public String EndSendTime;
	public int StartNumber;
	public int ENdNumber;
	/** 关注人员 */
	public List<SUser> AttentionUsers;
	public String CreateUser;
	public String CreateTime;
}
