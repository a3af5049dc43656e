/*
 * Points a chat message at one user's training growth as a TrainingGrowth attachment, holding that
 * user's id and name in public fields that also have getters.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

public class TrainingGrowthAttachment extends CustomAttachment{
	public String TargetUserId;
	public String TargetUserName;
	
	public TrainingGrowthAttachment() {
		super(CustomAttachmentType.TrainingGrowth);
	}
	
	public TrainingGrowthAttachment(String TargetUserId,String TargetUserName){
		this();
		this.TargetUserId=TargetUserId;
		this.TargetUserName=TargetUserName;
	}
	public String getTargetUserId() {
		return TargetUserId;
	}
	
	public String getTargetUserName() {
		return TargetUserName;
	}

	@Override
	protected JSONObject packData() {
		JSONObject data=new JSONObject();
		data.put("TargetUserId", TargetUserId);
		data.put("TargetUserName", TargetUserName);
		return data;
	}
	
	@Override
	protected void parseData(JSONObject data) {
	    // packData and parseData use the same two keys, so a round trip keeps both values. A field
	    // becomes null when its key is absent from the payload.
	    TargetUserId=data.getString("TargetUserId");
	    TargetUserName=data.getString("TargetUserName");
	}

}
