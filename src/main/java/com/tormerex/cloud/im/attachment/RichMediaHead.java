/*
 * Holds the head of a rich-media message, a content id and its text. It is either bound by
 * fastjson in RichMediaAttachment or built by parse from a JSONObject.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class RichMediaHead implements Serializable {
	/** 正文Id **/
	public String Id;
	/** 正文 **/
	public String Content;
	
	public RichMediaHead() {}
	
	public static RichMediaHead parse(JSONObject data) {
		RichMediaHead head = new RichMediaHead();
		head.Id = data.getString("Id");
		head.Content = data.getString("Content");
		return head;
	}
}
