/*
 * Serializable holder of one user's id, name and avatar.
 */
package com.tormerex.cloud.bean.notice;

import java.io.Serializable;

/**
 * 已读或未读的用户列表bean
 */
public class NoticeUser implements Serializable{
	public String HeadIcon;
	public String Name;
	public String Id;
}
