/*
 * Log draft stored in the xUtils database, with the Worklog saved as JSON in worklogString and
 * rebuilt lazily by worklog(). The constructor derives a date key and a sort time from the log
 * type and tags the draft with the logged-in user's id, so login info must be present when it
 * runs.
 */
package com.tormerex.cloud.bean.worklog;

import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

public class WorklogDraft {
	@Id
	public long id;
	
	@Column
	public String userId;
	
	public enum DraftType{
		DAY,WEEK,MONTH
	}
	
	public WorklogDraft() {
	}
	
	public WorklogDraft(Worklog worklog) {
		// A Type 0 log that has DateTimeNow is keyed on its yyyy-MM-dd part and on the millis
		// parsed from that day string. Any Type other than 0, 1 or 2 leaves date null and dateTime
		// 0.
		if(worklog.Type==0){
			if(!TextUtils.isEmpty(worklog.DateTimeNow)){
				date=DateUtil.convertDateFormat(worklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				dateTime=DateUtil.parseToMillis(date, "yyyy-MM-dd");
			}else {
				// Undated day logs, and all week and month logs, share one date key per type, and
				// Long.MAX_VALUE puts them after every dated draft in ascending dateTime order.
				date=DraftType.DAY.name();
				dateTime=Long.MAX_VALUE;
			}
		}else if(worklog.Type==1){
			date=DraftType.WEEK.name();
			dateTime=Long.MAX_VALUE;
		}else if(worklog.Type==2){
			date=DraftType.MONTH.name();
			dateTime=Long.MAX_VALUE;
		}
		// The constructor does not set the transient worklog field, so the first worklog() call
		// parses this string back.
		worklogString=JsonUtils.toJson(worklog);
		userId=App.getInstance().getLoginInfo().Id;
	}
	
	@Column
	public String date;
	@Column
	public long dateTime;
	
	@Column
	public String worklogString;
	
	@Transient
	public Worklog worklog;
	
	/**
	 * 草稿中保存的日志
	 * @return
	 */
	public Worklog worklog(){
		// The parsed object is cached; if parsing yields null, the next call parses again.
		if(worklog==null){
			worklog=JsonUtils.toObject(worklogString, Worklog.class);
		}
		return worklog;
	}
}
