/*
 * Receives a rich-media message as a RichMedia attachment; parseData binds the nested JSON to one
 * RichMediaHead and a list of RichMediaItem.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

import java.util.List;

/**
 * 我方的类型~~
 * 富媒体， 类似于图文混排~~
 *
 */
public class RichMediaAttachment extends CustomAttachment {

	public RichMediaHead head;
	public List<RichMediaItem> data;
	
	
	public RichMediaAttachment() {
		super(CustomAttachmentType.RichMedia);
	}

	@Override
	protected JSONObject packData() {
		return null;
	}

	@Override
	protected void parseData(JSONObject data) {
		head=data.getObject("head", RichMediaHead.class);
		String _data = data.getString("data");
		// The field named data is hidden by the parameter of the same name, so this.data is needed
		// to store the parsed list.
		this.data=JSON.parseArray(_data, RichMediaItem.class);
	}

}
