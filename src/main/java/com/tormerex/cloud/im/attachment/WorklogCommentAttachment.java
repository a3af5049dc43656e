/*
 * Shares a comment on a work log as a WorklogComment attachment. It holds the same five log values
 * as the Worklog attachment plus the comment text, all copied from a WorklogComment bean by the
 * constructor. packData and parseData carry all six values under matching keys, and getTypeString
 * labels the log the same way as the plain work log.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.bean.WorklogComment;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.im.CustomAttachmentType;

public class WorklogCommentAttachment extends CustomAttachment{
	public 	String Id;
	public 	int LogType;
	public 	String CreatorName;
	public 	String WorkContent;		
	public 	String DateTimeNow;
	public String	WorklogCommentContent;
	
	public WorklogCommentAttachment() {
		super(CustomAttachmentType.WorklogComment);
	}
	
	public WorklogCommentAttachment(WorklogComment worklog){
	  this();
	  this.Id=worklog.Id;
	  // The bean's Type field is stored as LogType and travels under the key LogType.
	  this.LogType=worklog.Type;
	  this.CreatorName=worklog.CreatorName;
	  this.WorkContent=worklog.WorkContent;
	  this.DateTimeNow=worklog.DateTimeNow;
	  this.WorklogCommentContent=worklog.worklogCommentContent;
	  // Writes the copied comment text at warn level through LogManager.
	  LogManager.warn("WorklogCommentContent="+WorklogCommentContent);
	}
	
	public String getTypeString() {
		if(LogType==1){
			return "周志";
		}else if(LogType==2){
			return "月志";
		}else{
			return "日志";
		}
	}

	@Override
	protected JSONObject packData() {
		JSONObject data=new JSONObject();
	    data.put("Id", Id);
	    data.put("LogType", LogType);
	    data.put("CreatorName", CreatorName);
	    data.put("WorkContent", WorkContent);
	    data.put("WorklogCommentContent", WorklogCommentContent);
	    data.put("DateTimeNow", DateTimeNow);
		return data;
	}

	@Override
	protected void parseData(JSONObject data) {
		Id=data.getString("Id");
		LogType=data.getIntValue("LogType");
		CreatorName=data.getString("CreatorName");
		WorkContent=data.getString("WorkContent");
		DateTimeNow=data.getString("DateTimeNow");
		WorklogCommentContent=data.getString("WorklogCommentContent");
	}

}
