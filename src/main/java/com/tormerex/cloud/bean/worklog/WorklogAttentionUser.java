/*
 * Serializable user entry with id, name and avatar address, plus a follow Type string.
 */
package com.tormerex.cloud.bean.worklog;

import java.io.Serializable;

public class WorklogAttentionUser implements Serializable {
	public String UserId;
	public String UserName;
	public String HeadPortraitAddr;
	/** 1：关注 -1：取消关注 */
	public String Type;
}
