/*
 * Serializable reply to a notice holding the reply text and time and the replier's id, name, post,
 * tenant and avatar.
 */
package com.tormerex.cloud.bean.notice;

import java.io.Serializable;

public class NoticeReply implements Serializable{

	public String Id;//通知回复Id

	public String CreateTime;//回复时间
	
	public String Content;//回复内容

	public String UserName;//姓名

	public String UserId;//用户Id

	public String PositionName;//岗位名称

	public String TenantName;//租户名称

	public String HeadImg;//头像地址

	/**
	 * Private so outside code must use the full constructor.
	 */
	private NoticeReply() {}

	/**
	 * Sets every field except Id, which stays null until assigned directly; the argument order
	 * differs from the field order, so check it when calling.
	 */
	public NoticeReply(String UserId, String UserName, String Content, String CreateTime, String PositionName, String TenantName, String HeadImg) {
		this.CreateTime = CreateTime;
		this.Content = Content;
		this.UserName = UserName;
		this.UserId = UserId;
		this.PositionName = PositionName;
		this.TenantName = TenantName;
		this.HeadImg = HeadImg;
	}
}
