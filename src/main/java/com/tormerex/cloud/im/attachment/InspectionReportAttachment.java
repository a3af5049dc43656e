/*
 * Carries an inspection report as an InspectionReport chat attachment made of thirteen string
 * fields. They are filled either by the full constructor or by parseData, and packData writes them
 * back under keys spelled exactly like the fields. Both methods use the same thirteen keys, so an
 * object from packData fed to parseData restores every field. All values, including the date, the
 * filter and the selected store ids, stay plain strings that nothing here parses or checks.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.im.CustomAttachmentType;

public class InspectionReportAttachment extends CustomAttachment{
	private String InpectionId;
	private String InpectionName;
	private String InpectionType;
	private String InpectionStoreName;
	private String InpectionStoreId;
	private String InpectionResult;
	private String Date;
	private String FilterString;
	/**
	 * Held as one string; no ids are split out of it here.
	 */
	private String SelectedStoreIds;
	private String ShareFromTenantId;
	private String ShareFromUserId;
	private String QSCType;
	private String DutyUserName;
	
	public InspectionReportAttachment() {
		super(CustomAttachmentType.InspectionReport);
	}
	
	/**
	 * The argument order differs from the field order: the result comes before the store id. Match
	 * arguments to this signature, not to the field list.
	 */
	public InspectionReportAttachment(String InpectionId,String InpectionName,String InpectionType,String InpectionStoreName,
			String InpectionResult,String inpectionStoreId,String date,String filterString,
			String selectedStoreIds,String shareFromTenantId,String shareFromUserId,String qscType,String dutyUserName){
		// Chaining to the no-argument constructor passes the InspectionReport type to the base
		// class, so both construction paths set the same type.
		this();
		// Writes the arguments at debug level through LogManager before any field is assigned.
		LogManager.debug("InpectionId---"+InpectionId+"---InpectionType---"+InpectionType+"---InpectionStoreName---"+InpectionStoreName+
				"---InpectionResult----"+InpectionResult+"-inpectionStoreId---"+inpectionStoreId+"---date----"+date+"---FilterString---"+filterString+
				"-SelectedStoreIds---"+selectedStoreIds+"---ShareFromTenantId----"+shareFromTenantId+"---ShareFromUserId---"+shareFromUserId+
				"---QSCType---"+qscType);
		this.InpectionId=InpectionId;
		this.InpectionName=InpectionName;
		this.InpectionType=InpectionType;
		this.InpectionStoreName=InpectionStoreName;
		this.InpectionStoreId=inpectionStoreId;
		this.InpectionResult=InpectionResult;
		this.Date=date;
		this.FilterString=filterString;
		this.SelectedStoreIds=selectedStoreIds;
		this.ShareFromTenantId=shareFromTenantId;
		this.ShareFromUserId=shareFromUserId;
		this.QSCType=qscType; 
		this.DutyUserName=dutyUserName;
	}
	
	public String getDate() {
		return Date;
	}
	
	public String getDutyUserName() {
		return DutyUserName;
	}
	
	public String getFilterString() {
		return FilterString;
	}
	
	public String getInpectionId() {
		return InpectionId;
	}
	
	public String getInpectionName() {
		return InpectionName;
	}
	
	public String getInpectionResult() {
		return InpectionResult;
	}
	
	public String getInpectionStoreId() {
		return InpectionStoreId;
	}
	
	public String getInpectionStoreName() {
		return InpectionStoreName;
	}
	
	public String getInpectionType() {
		return InpectionType;
	}
	
	public String getQSCType() {
		return QSCType;
	}
	
	public String getSelectedStoreIds() {
		return SelectedStoreIds;
	}
	
	public String getShareFromTenantId() {
		return ShareFromTenantId;
	}
	
	public String getShareFromUserId() {
		return ShareFromUserId;
	}
	
	@Override
	protected JSONObject packData() {
		// A new object is built on each call, so changes made to the returned object do not alter
		// this attachment's fields.
		JSONObject data=new JSONObject();
		data.put("InpectionId", InpectionId);
		data.put("InpectionName", InpectionName);
		data.put("InpectionType", InpectionType);
		data.put("InpectionStoreName", InpectionStoreName);
		data.put("InpectionStoreId", InpectionStoreId);
		data.put("InpectionResult", InpectionResult);
		data.put("Date", Date);
		data.put("FilterString", FilterString);
		data.put("SelectedStoreIds", SelectedStoreIds);
		data.put("ShareFromTenantId", ShareFromTenantId);
		data.put("ShareFromUserId", ShareFromUserId);
		data.put("QSCType", QSCType);
		data.put("DutyUserName", DutyUserName);
		return data;
	}
	@Override
	protected void parseData(JSONObject data) {
		// fastjson's getString returns null for a missing key, so a payload without any one of
		// these keys leaves that field null instead of failing.
		InpectionId=data.getString("InpectionId");
		InpectionName=data.getString("InpectionName");
		InpectionType=data.getString("InpectionType");
		InpectionStoreName=data.getString("InpectionStoreName");
		InpectionStoreId=data.getString("InpectionStoreId");
		InpectionResult=data.getString("InpectionResult");
		Date=data.getString("Date");
		FilterString=data.getString("FilterString");
		SelectedStoreIds=data.getString("SelectedStoreIds");
		ShareFromTenantId=data.getString("ShareFromTenantId");
		ShareFromUserId=data.getString("ShareFromUserId");
		QSCType=data.getString("QSCType");
		DutyUserName=data.getString("DutyUserName");
	}

}
