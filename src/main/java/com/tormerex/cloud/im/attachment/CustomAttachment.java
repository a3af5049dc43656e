/*
 * Defines the base for custom IM attachments: each subclass fixes a numeric type, packs its fields
 * into a JSONObject in packData and restores them in parseData.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class CustomAttachment implements MsgAttachment {

	/*
	 * type是子类自定义的消息类型，作为消息数据的一部分，在init时指定。
	 */
	protected int type;

	/**
	 * Package-private, so only subclasses in this package can pick a type.
	 */
	CustomAttachment(int type) {
		this.type = type;
	}

	/**
	 * A null payload skips parseData and leaves the constructor values.
	 */
	public void fromJson(JSONObject data) {
		if (data != null) {
			parseData(data);
		}
	}

	public int getType() {
		return type;
	}

	/**
	 * 打包附件内容,子类需要
	 * 
	 * @return 附件内容
	 */
	protected abstract JSONObject packData();

	/**
	 * 解析附件内容，子类需要
	 * 
	 * @param data 附件内容
	 */
	protected abstract void parseData(JSONObject data);

	/**
	 * The send flag is not consulted; type and packed data go to CustomAttachParser.packData.
	 */
	@Override
	public String toJson(boolean send) {
		return CustomAttachParser.packData(type, packData());
	}
}
