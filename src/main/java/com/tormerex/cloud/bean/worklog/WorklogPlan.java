/*
 * Stores the plan part of a Worklog locally, keyed by user, type and a date string. The
 * constructor copies the plan text and both picture lists, serializes the lists into JSON columns,
 * and derives date and dateTime through getDate. The picture lists are @Transient, so a row loaded
 * from the database has only the JSON strings. The accessor methods of the same names rebuild the
 * lists from those strings and never return null.
 */
package com.tormerex.cloud.bean.worklog;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorklogPlan implements Serializable{
	@Id
	public long Id;

	@Column
	public int type;
	@Column
	public String userId;

	@Column
	public String planContent;
	@Transient
	public List<Image> planContentPictureList;
	@Transient
	public List<SelectImage> planContentPictureLocalList;
	@Column
	public String planContentPictureListString;
	@Column
	public String planContentPictureLocalListString;

	/** 日期(日：YYYY-MM-DD、周：YYYY-MM-DD+YYYY-MM-DD、月：YYYY-MM) */
	@Column
	public String date;
	@Column
	public long dateTime;

	public WorklogPlan(){
	}
	
	public WorklogPlan(Worklog worklog) {
		this.type = worklog.Type;
		this.planContent = worklog.PlanContent;

		this.planContentPictureList = worklog.PlanContentPictureList;
		this.planContentPictureLocalList = worklog.PlanContentPictureLocalList;

		this.planContentPictureListString = JsonUtils.toJson(worklog.PlanContentPictureList);
		this.planContentPictureLocalListString = JsonUtils.toJson(worklog.PlanContentPictureLocalList);

		// dateTime comes from parsing the date key with yyyy-MM for month plans and yyyy-MM-dd for
		// the other types.
		this.date=getDate(worklog.DateTimeNow, type);
		this.dateTime=DateUtil.parseToMillis(date,type == 2 ? "yyyy-MM" : "yyyy-MM-dd");

		// Dereferences the login info, so a user must be logged in when a plan is built.
		this.userId= App.getInstance().getLoginInfo().Id;
	}
	
	/**
	 * Builds the date key from a yyyy-MM-dd HH:mm:ss timestamp. Type 0 yields yyyy-MM-dd and type
	 * 2 yields yyyy-MM. Type 1 yields the week range as begin+end. Any other type returns null.
	 */
	public static String getDate(String dateTimeNow,int type){
		if (type == 0) {// 日
			return DateUtil.convertDateFormat(dateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		} else if (type == 1) {// 周
			// range[0] and range[1] are the week bounds in millis. Each is formatted as yyyy-MM-dd
			// and the two are joined with '+', which matches the week format documented on the
			// date column.
			long[] range=DateUtil.getWeekRangeForMillis(DateUtil.parseToMillis(dateTimeNow, "yyyy-MM-dd HH:mm:ss"));
			long dateTimeBegin=range[0];
			long dateTimeEnd=range[1];
			return DateUtil.formatTime(dateTimeBegin, "yyyy-MM-dd")+"+"+DateUtil.formatTime(dateTimeEnd, "yyyy-MM-dd");
		} else if (type == 2) {// 月
			return DateUtil.convertDateFormat(dateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM");
		}
		return null;
	}

	public List<Image> planContentPictureList(){
		// A loaded row arrives with only the JSON string, so the list is parsed on first access. A
		// null parse result becomes an empty list, which lets toSimpleString call size() with no
		// null check.
		if(planContentPictureList==null){
			planContentPictureList= JsonUtils.toArray(planContentPictureListString, Image.class);
			if(planContentPictureList==null){
				planContentPictureList=new ArrayList<>();
			}
		}
		return planContentPictureList;
	}
	
	public List<SelectImage> planContentPictureLocalList(){
		// Same lazy parse and empty-list fallback, applied to the local picture list.
		if(planContentPictureLocalList==null){
			planContentPictureLocalList=JsonUtils.toArray(planContentPictureLocalListString, SelectImage.class);
			if(planContentPictureLocalList==null){
				planContentPictureLocalList=new ArrayList<>();
			}
		}
		return planContentPictureLocalList;
	}
	
	/**
	 * 只返回主要字段信息
	 */
	public String toSimpleString() {
		// Parts are appended with no separators, giving output like
		// WorklogPlan:type=1date=...planContent=.... The picture counts go through the accessors,
		// so calling this may parse and cache both lists.
		StringBuffer sb = new StringBuffer();
		sb.append("WorklogPlan:");
		sb.append("type="+type);
		sb.append("date="+date);
		sb.append("planContent="+planContent);
		sb.append("planContentPictureList="+planContentPictureList().size());
		sb.append("planContentPictureLocalList="+planContentPictureLocalList().size());
		return sb.toString();
	}
}
