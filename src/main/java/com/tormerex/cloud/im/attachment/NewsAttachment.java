/*
 * Shares a news item in chat as a News attachment holding an id, a title, an integer content type
 * and an icon URL. The fields are public and also have getters, and packData and parseData use the
 * same four keys.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

/**
 * 消息类型	104	分享微头条
 */
public class NewsAttachment extends CustomAttachment{
	/** 内容ID**/
	public 	String Id;		
	/** 标题**/
	public 	String Title;
	/** 内容类型**/
	public 	int ContentType;
	/** 图标**/
	public 	String shareIconUrl;
	
	public NewsAttachment() {
		super(CustomAttachmentType.News);
	}
	
	public NewsAttachment(String Id,String Title,int contentType,String shareIconUrl){
	 this();
	 this.Id=Id;
	 this.Title=Title;
	 this.ContentType=contentType;
	 this.shareIconUrl=shareIconUrl;
	}
	
	public int getContentType() {
		return ContentType;
	}
	public String getId() {
		return Id;
	}
	public String getShareIconUrl() {
		return shareIconUrl;
	}
	public String getTitle() {
		return Title;
	}
	
	@Override
	protected JSONObject packData() {
		JSONObject data=new JSONObject();
	    data.put("Id", Id);
	    data.put("Title", Title);
	    data.put("ContentType",ContentType);
	    data.put("shareIconUrl", shareIconUrl);
		return data;
	}
	@Override
	protected void parseData(JSONObject data) {
		Id=data.getString("Id");
	    Title=data.getString("Title");
	    // ContentType falls back to 0 when the key is missing, because getIntValue returns 0 for
	    // absent values.
	    ContentType=data.getIntValue("ContentType");
	    shareIconUrl=data.getString("shareIconUrl");
	}

}
