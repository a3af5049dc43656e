/*
 * Rich-media message body: an attachment plus the code saying video or file.
 */
package com.tormerex.cloud.bean;

import com.tormerex.cloud.im.attachment.RichMediaAttachment;

public class RichMedia {
	/**
	 * 图文消息类型，1：视频；2：文件	
	 */
	public int type;
	/**
	 * 图文消息内对应的视频或者文件
	 */
	public RichMediaAttachment data;
}
