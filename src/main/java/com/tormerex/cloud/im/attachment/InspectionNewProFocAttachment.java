/*
 * Carries the time range, tenant and user context and filters of an inspection view as a custom IM
 * attachment tagged CustomAttachmentType.InspectionNewProFoc. A sender fills it through the
 * eleven-argument constructor and toJson packs thirteen keys via packData; a receiver starts from
 * the no-argument constructor and fromJson restores all thirteen via parseData.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

public class InspectionNewProFocAttachment extends CustomAttachment
{
    public InspectionNewProFocAttachment()
    {
        super(CustomAttachmentType.InspectionNewProFoc);
    }
    
    /**
     * Parameter names match the field names, so the this. prefix is what makes each line assign
     * the field instead of the parameter. Range is stored twice, in Range and in TenantIds, and no
     * parameter sets ImportantType.
     */
    public InspectionNewProFocAttachment(String BeginTime,String EndTime,String TenantId,String UserId,String IsHQ,String IsMultiTenant,String Position,String Range,
    		String InspectIds,String BrandIds,int FilterType)
    {
    	this();
    	this.BeginTime=BeginTime;
    	this.EndTime=EndTime;
    	this.TenantId=TenantId;
    	this.UserId=UserId;
    	this.IsHQ=IsHQ;
    	this.IsMultiTenant=IsMultiTenant;
    	this.Position=Position;
    	this.Range=Range;
    	this.TenantIds=Range;
    	this.InspectIds=InspectIds;
    	this.BrandIds=BrandIds;
    	this.FilterType=FilterType;
    }

	private String BeginTime;
	private String EndTime;
	/**
	 * Only parseData assigns this; instances built by the constructor keep null.
	 */
	private String ImportantType;
	private String Range;
	private String TenantId;
	private String UserId;
	private String IsHQ;
	private String IsMultiTenant;
	private String Position;
	/**
	 * Packed and parsed under its own key, so after parseData it can differ from Range even though
	 * the constructor sets both the same.
	 */
	private String TenantIds;
	private String InspectIds;
	private String BrandIds;
	private int FilterType;
	
    @Override
    protected JSONObject packData()
    {
        JSONObject data = new JSONObject();
        data.put("BeginTime", this.BeginTime);
        data.put("EndTime", this.EndTime);
        data.put("ImportantType", this.ImportantType);
        data.put("Range", this.Range);
        data.put("TenantId", this.TenantId);
        data.put("UserId", this.UserId);
        data.put("IsHQ", this.IsHQ);
        data.put("IsMultiTenant", this.IsMultiTenant);
        data.put("Position", this.Position);
        data.put("TenantIds", this.TenantIds);
        data.put("InspectIds", this.InspectIds);
        data.put("BrandIds", this.BrandIds);
        data.put("FilterType", this.FilterType);
        return data;
    }

    /**
     * String fields become null when their key is absent; FilterType uses getIntValue and becomes
     * 0.
     */
    @Override
    protected void parseData(JSONObject data)
    {
        this.BeginTime = data.getString("BeginTime");
        this.EndTime = data.getString("EndTime");
        this.ImportantType = data.getString("ImportantType");
        this.TenantId = data.getString("TenantId");
        this.UserId = data.getString("UserId");
        this.IsHQ = data.getString("IsHQ");
        this.IsMultiTenant = data.getString("IsMultiTenant");
        this.Range = data.getString("Range");
        this.Position = data.getString("Position");
        this.TenantIds = data.getString("TenantIds");
        this.InspectIds = data.getString("InspectIds");
        this.BrandIds = data.getString("BrandIds");
        this.FilterType = data.getIntValue("FilterType");
    }

	public String getBeginTime() {
		return BeginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public String getImportantType() {
		return ImportantType;
	}

	public String getRange() {
		return Range;
	}

	public String getTenantId() {
		return TenantId;
	}

	public String getUserId() {
		return UserId;
	}

	public String getIsHQ() {
		return IsHQ;
	}

	public String getIsMultiTenant() {
		return IsMultiTenant;
	}

	public String getPosition() {
		return Position;
	}

	public String getTenantIds() {
		return TenantIds;
	}

	public String getInspectIds() {
		return InspectIds;
	}

	public String getBrandIds() {
		return BrandIds;
	}

	public int getFilterType() {
		return FilterType;
	}
    
    

}
