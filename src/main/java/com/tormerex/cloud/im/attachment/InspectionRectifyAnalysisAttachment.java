/*
 * Carries the time range, sort order, selected dimension and sharer context of a rectification
 * analysis view as a custom IM attachment tagged CustomAttachmentType.InspectionRectifyAnalysis.
 * The six-argument constructor fills the fields for sending, toJson packs them via packData, and
 * fromJson restores them via parseData under identical keys.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

public class InspectionRectifyAnalysisAttachment extends CustomAttachment
{
    public InspectionRectifyAnalysisAttachment()
    {
        super(CustomAttachmentType.InspectionRectifyAnalysis);
    }
    
    /**
     * Parameter names match the field names, so the this. prefix is needed for each assignment to
     * reach the field instead of the parameter.
     */
    public InspectionRectifyAnalysisAttachment(String BeginTime,String EndTime,String OrderString,String SeletedDimension,String ShareFromTenantId,String ShareFromUserId)
    {
    	this();
    	this.BeginTime=BeginTime;
    	this.EndTime=EndTime;
    	this.OrderString=OrderString;
    	this.SeletedDimension=SeletedDimension;
    	this.ShareFromTenantId=ShareFromTenantId;
    	this.ShareFromUserId=ShareFromUserId;
    }

	private String BeginTime;
	private String EndTime;
	private String OrderString;
	private String SeletedDimension;
	private String ShareFromTenantId;
	private String ShareFromUserId;
    
    /**
     * Key names, including the spelling SeletedDimension, must match parseData and whatever reads
     * this payload elsewhere.
     */
    @Override
    protected JSONObject packData()
    {
        JSONObject data = new JSONObject();
        data.put("BeginTime", this.BeginTime);
        data.put("EndTime", this.EndTime);
        data.put("OrderString", this.OrderString);
        data.put("SeletedDimension", this.SeletedDimension);
        data.put("ShareFromTenantId", this.ShareFromTenantId);
        data.put("ShareFromUserId", this.ShareFromUserId);
        return data;
    }

    /**
     * Any absent key leaves its field null, since getString returns null for missing keys.
     */
    @Override
    protected void parseData(JSONObject data)
    {
        this.BeginTime = data.getString("BeginTime");
        this.EndTime = data.getString("EndTime");
        this.OrderString = data.getString("OrderString");
        this.SeletedDimension = data.getString("SeletedDimension");
        this.ShareFromTenantId = data.getString("ShareFromTenantId");
        this.ShareFromUserId = data.getString("ShareFromUserId");
    }

	public String getBeginTime() {
		return BeginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public String getOrderString() {
		return OrderString;
	}

	public String getSeletedDimension() {
		return SeletedDimension;
	}

	public String getShareFromTenantId() {
		return ShareFromTenantId;
	}

	public String getShareFromUserId() {
		return ShareFromUserId;
	}

}
