/*
 * Carries a training report for one task and one target user as a TrainingReport attachment. The
 * three public fields are set by the constructor or by parseData, and packData writes them under
 * keys named like the fields.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

public class TrainingReportAttachment extends CustomAttachment{
	public String TaskId;
	public String TargetUserId;
	public String TargetUserName;
	
	public TrainingReportAttachment() {
		super(CustomAttachmentType.TrainingReport);
	}

	public TrainingReportAttachment(String TaskId,String TargetUserId,String TargetUserName){
		this();
		this.TaskId=TaskId;
		this.TargetUserId=TargetUserId;
		this.TargetUserName=TargetUserName;
	}
	public String getTargetUserId() {
		return TargetUserId;
	}
	
	public String getTargetUserName() {
		return TargetUserName;
	}
	public String getTaskId() {
		return TaskId;
	}
	
	@Override
	protected JSONObject packData() {
		JSONObject data=new JSONObject();
		data.put("TaskId", TaskId);
		data.put("TargetUserId", TargetUserId);
		data.put("TargetUserName", TargetUserName);
		return data;
	}
	
	@Override
	protected void parseData(JSONObject data) {
	    // An absent key leaves its field null, because getString returns null for missing keys.
	    TaskId=data.getString("TaskId");
	    TargetUserId=data.getString("TargetUserId");
	    TargetUserName=data.getString("TargetUserName");
	}
	

}
