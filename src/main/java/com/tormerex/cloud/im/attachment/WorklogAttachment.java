/*
 * Shares a work log entry as a Worklog attachment. The constructor copies the id, type, creator,
 * content and time from a Worklog bean, and packData and parseData move the same five values
 * through JSON. getTypeString turns the integer type into a label.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.im.CustomAttachmentType;

public class WorklogAttachment extends CustomAttachment{
	public 	String Id;
	public 	int LogType;
	public 	String CreatorName;
	public 	String WorkContent;		
	public 	String DateTimeNow;
	
	public WorklogAttachment() {
		super(CustomAttachmentType.Worklog);
	}
	
	public WorklogAttachment(Worklog worklog){
	  this();
	  this.Id=worklog.Id;
	  this.LogType=worklog.Type;
	  this.CreatorName=worklog.CreatorName;
	  this.WorkContent=worklog.WorkContent;
	  this.DateTimeNow=worklog.DateTimeNow;
	}
	
	/**
	 * Maps LogType 1 to 周志 (weekly log) and 2 to 月志 (monthly log). Any other value, including the
	 * 0 that parseData leaves for a missing key, gives 日志 (daily log).
	 */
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
	}

}
