/*
 * Shares a daily report as a custom IM attachment tagged CustomAttachmentType.everyDayReport,
 * carrying its name, code, target date, the sharing tenant and user, and two flags. Sending code
 * builds it through either constructor or the setters, and toJson serializes it through packData;
 * received messages start from the no-argument constructor and fromJson overwrites every field
 * through parseData.
 */
package com.tormerex.cloud.im.attachment;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

/**
 * 每日报告分享自定义消息体
 *
 */
public class EveryDayReportAttachment extends CustomAttachment{
	
	/**
	 * Fields start as empty strings and false so an attachment built with the five-argument
	 * constructor still packs both flags as false.
	 */
	String Name = "";
	String Code = "";
	String TargetDate = "";
	String ShareFromTenantId = "";
	String ShareFromUserId = "";
	Boolean isExperience = false;
	Boolean fromNoDataActivity = false;
	
	public EveryDayReportAttachment() {
		super(CustomAttachmentType.everyDayReport);
	}
	
	/**
	 * Leaves isExperience and fromNoDataActivity at their false defaults.
	 */
	public EveryDayReportAttachment(String name,String code,String targetDate,String tenantId,String userId) {
		this();
		this.Name = name;
		this.Code = code;
		this.TargetDate = targetDate;
		this.ShareFromTenantId = tenantId;
		this.ShareFromUserId = userId;
	}

	/**
	 * Flags are Boolean objects, so a caller passing null stores null and packData sends it as
	 * such.
	 */
	public EveryDayReportAttachment(String name,String code,String targetDate,String tenantId,String userId,Boolean fromNoDataActivity,Boolean isExperience) {
		this();
		this.Name = name;
		this.Code = code;
		this.TargetDate = targetDate;
		this.ShareFromTenantId = tenantId;
		this.ShareFromUserId = userId;
		this.fromNoDataActivity = fromNoDataActivity;
		this.isExperience = isExperience;
	}
	
	public String getCode() {
		return Code;
	}



	public Boolean getExperience() {
		return isExperience;
	}



	public Boolean getFromNoDataActivity() {
		return fromNoDataActivity;
	}



	public String getName() {
		return Name;
	}



	public String getShareFromTenantId() {
		return ShareFromTenantId;
	}



	public String getShareFromUserId() {
		return ShareFromUserId;
	}



	public String getTargetDate() {
		return TargetDate;
	}



	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		data.put("Name", Name);
		data.put("Code", Code);
		data.put("TargetDate", TargetDate);
		data.put("ShareFromTenantId", ShareFromTenantId);
		data.put("ShareFromUserId", ShareFromUserId);
		data.put("isExperience", isExperience);
		data.put("fromNoDataActivity", fromNoDataActivity);
		return data;
	}

	/**
	 * Every field is overwritten, even when its key is absent: getString then yields null instead
	 * of the empty default, and getBoolean yields null, so getExperience and getFromNoDataActivity
	 * can return null after parsing.
	 */
	@Override
	protected void parseData(JSONObject data) {
		Log.e("wewew", data.toJSONString());
		this.Name = data.getString("Name");
		this.Code = data.getString("Code");
		this.TargetDate = data.getString("TargetDate");
		this.ShareFromTenantId = data.getString("ShareFromTenantId");
		this.ShareFromUserId = data.getString("ShareFromUserId");
		this.isExperience = data.getBoolean("isExperience");
		this.fromNoDataActivity = data.getBoolean("fromNoDataActivity");
	}

	public void setCode(String code) {
		Code = code;
	}

	public void setExperience(Boolean isExperience) {
		this.isExperience = isExperience;
	}

	public void setFromNoDataActivity(Boolean fromNoDataActivity) {
		this.fromNoDataActivity = fromNoDataActivity;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setShareFromTenantId(String shareFromTenantId) {
		ShareFromTenantId = shareFromTenantId;
	}

	public void setShareFromUserId(String shareFromUserId) {
		ShareFromUserId = shareFromUserId;
	}

	public void setTargetDate(String targetDate) {
		TargetDate = targetDate;
	}

}
