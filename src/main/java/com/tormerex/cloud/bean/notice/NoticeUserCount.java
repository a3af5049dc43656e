/*
 * Serializable pair of counters for a notice's unread and read users.
 */
package com.tormerex.cloud.bean.notice;

import java.io.Serializable;

public class NoticeUserCount implements Serializable{
	public int UnReadCount;
	public int ReadCount;
}
