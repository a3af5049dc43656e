/*
 * Sends a training-class enrolment invitation as a TrainEnroll attachment. It carries the class
 * id, title and course text in public fields that have no getters.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

/**
 * 发送培训班报名邀请
 *
 */
public class TrainEnrollAttachment extends CustomAttachment{
	public 	String trainId;

	public String trainTitle;
	/** 培训班 》培训课程 */
	public String trainCase;

	public TrainEnrollAttachment() {
		super(CustomAttachmentType.TrainEnroll);
	}

	public TrainEnrollAttachment(String trainId, String trainTitle, String trainCase){
		this();
		this.trainId=trainId;
		this.trainTitle=trainTitle;
		this.trainCase=trainCase;
	}
	

	@Override
	protected JSONObject packData() {
		JSONObject data=new JSONObject();
	    data.put("trainId", trainId);
	    data.put("trainTitle",trainTitle);
	    data.put("trainCase", trainCase);
		return data;
	}
	
	@Override
	protected void parseData(JSONObject data) {
	    // These keys start with a lower-case letter, and JSON keys are case-sensitive. The
	    // spelling must match in packData and parseData.
	    trainId=data.getString("trainId");
	    trainTitle=data.getString("trainTitle");
	    trainCase=data.getString("trainCase");
	    
	}

}
