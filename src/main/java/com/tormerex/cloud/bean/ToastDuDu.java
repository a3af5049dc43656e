/*
 * Request content, creator and time, plus the reply, replier and reply time.
 */
package com.tormerex.cloud.bean;

public class ToastDuDu {
	/**
	 * id
	 */
	public String Id;
	/**
	 * 各类请假申请
	 */
	public String Content;
	public String CreatTime;
	public String ReplyUser;
	public String Creator;
	/**
	 *批复内容 
	 */
	public String Reply;
	public String ReplyTime;
}
