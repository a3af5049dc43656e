/*
 * Carries a question detail as a chat attachment made of tenant, inspection, point, item and
 * comment ids, an item name, an integer status and a QSCType string. Both constructors pass the
 * literal type code 105 to the base class, and packData and parseData share the same eight keys.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.util.LogManager;

/**
 * 问题详情
 */
public class MissionAttachment extends CustomAttachment{
	private String InspectionId;
	private String PointId;
	private String ItemId;
	private String ItemName;
	private String commentId;
	private String TenantId;
	private int Status;
	private String QSCType;
	public MissionAttachment() {
		super(105);
	}
	
	/**
	 * The parameters run tenant, inspection, point, item, comment, item name, status, QSCType,
	 * which is not the field order. Match arguments to this order.
	 */
	public MissionAttachment(String tenantId,String inpectionId,String pointId,String itemId,String commentId,String itemName,int status,String qSCType){
		this();
		LogManager.debug("pointId---"+pointId+"---itemId---"+itemId+"---commentId---"+commentId);
		this.Status=status;
		this.ItemId=itemId;
		this.PointId=pointId;
		this.InspectionId=inpectionId;		
		this.ItemName=itemName;
		this.TenantId=tenantId;
		this.commentId=commentId;
		this.QSCType=qSCType;
	}
	
	public String getInspectionId() {
		return InspectionId;
	}
	
	public String getItemId() {
		return ItemId;
	}
	
	public String getItemName() {
		return ItemName;
	}
	
	public String getPointId() {
		return PointId;
	}
	
	public String getQSCType() {
		return QSCType;
	}
	
	public int getStatus() {
		return Status;
	}
	
	public String getTenantId() {
		return TenantId;
	}
	
	public String getcommentId() {
		return commentId;
	}
	
	@Override
	protected JSONObject packData() {
		JSONObject data=new JSONObject();
		data.put("Status", Status);
		data.put("ItemId", ItemId);
		data.put("PointId", PointId);
		data.put("InspectionId", InspectionId);
		data.put("ItemName", ItemName);
		data.put("TenantId", TenantId);
		data.put("commentId", commentId);
		data.put("QSCType", QSCType);
		return data;
	}
	@Override
	protected void parseData(JSONObject data) {
		// getIntValue yields 0 when Status is absent, so a missing status reads the same as an
		// explicit 0.
		Status=data.getIntValue("Status");
		ItemId=data.getString("ItemId");
		PointId=data.getString("PointId");
		InspectionId =data.getString("InspectionId");
		ItemName=data.getString("ItemName");
		TenantId=data.getString("TenantId");
		// This key is the lower-case commentId. JSON keys are case-sensitive, so packData and
		// parseData must keep this exact spelling.
		commentId=data.getString("commentId");
		QSCType=data.getString("QSCType");
	}

}
