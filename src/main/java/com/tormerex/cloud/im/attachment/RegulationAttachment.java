/*
 * Wraps a regulation document's id, file name and introduction text as a Regulation attachment.
 * There is no filling constructor, so senders set the public fields directly before packing.
 */
package com.tormerex.cloud.im.attachment;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

/**
 * 我方的类型~~
 * 微门户 规章制度
 */
public class RegulationAttachment extends CustomAttachment{
	public 	String Id;
	public 	String FileName;
	public 	String Profile;		//PS  介绍文字
	public RegulationAttachment() {
		super(CustomAttachmentType.Regulation);
	}

	@Override
	protected JSONObject packData() {
		JSONObject data=new JSONObject();
	    data.put("Id", Id);
	    data.put("FileName", FileName);
	    data.put("Profile", Profile);
		return data;
	}

	@Override
	protected void parseData(JSONObject data) {
		// Writes the whole incoming payload to the Android error log before the three fields are
		// read.
		Log.e("wewew", data.toJSONString());
		Id=data.getString("Id");
		FileName=data.getString("FileName");
	    Profile=data.getString("Profile");
	}

}
