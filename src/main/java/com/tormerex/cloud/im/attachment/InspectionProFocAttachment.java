/*
 * Carries the time range, focus and sort settings, selected ids and sharer context of an
 * inspection view as a custom IM attachment tagged CustomAttachmentType.InspectionProFoc. All
 * twelve values are strings; the constructor fills them for sending, toJson packs them through
 * packData, and fromJson restores them on receipt through parseData under identical keys.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

public class InspectionProFocAttachment extends CustomAttachment
{
    public InspectionProFocAttachment()
    {
        super(CustomAttachmentType.InspectionProFoc);
    }
    
    /**
     * Parameter names match the field names, so the this. prefix is what makes each line assign
     * the field; without it every line would reassign its own parameter and the fields would stay
     * null.
     */
    public InspectionProFocAttachment(String BeginTime,String EndTime,String FocusType,String ItemSortType,String QSCType,String SelectedHQIds,
    		String SelectedMineIds,String ShareFromTenantId,String ShareFromUserId,String ShareIsHQ,String ShareIsMultiTenant,String TimeAccessoryIndex)
    {
    	this();
    	this.BeginTime=BeginTime;
    	this.EndTime=EndTime;
    	this.FocusType=FocusType;
    	this.ItemSortType=ItemSortType;
    	this.QSCType=QSCType;
    	this.SelectedHQIds=SelectedHQIds;
    	this.SelectedMineIds=SelectedMineIds;
    	this.ShareFromTenantId=ShareFromTenantId;
    	this.ShareFromUserId=ShareFromUserId;
    	this.ShareIsHQ=ShareIsHQ;
    	this.ShareIsMultiTenant=ShareIsMultiTenant;
    	this.TimeAccessoryIndex=TimeAccessoryIndex;
    }

	private String BeginTime;
	private String EndTime;
	private String FocusType;
	private String ItemSortType;
	private String QSCType;
	private String SelectedHQIds;
	private String SelectedMineIds;
	private String ShareFromTenantId;
	private String ShareFromUserId;
	private String ShareIsHQ;
	private String ShareIsMultiTenant;
	private String TimeAccessoryIndex;
    
    /**
     * Each key mirrors its field name and must match the name read in parseData for the value to
     * arrive.
     */
    @Override
    protected JSONObject packData()
    {
        JSONObject data = new JSONObject();
        data.put("BeginTime", this.BeginTime);
        data.put("EndTime", this.EndTime);
        data.put("FocusType", this.FocusType);
        data.put("ItemSortType", this.ItemSortType);
        data.put("QSCType", this.QSCType);
        data.put("SelectedHQIds", this.SelectedHQIds);
        data.put("SelectedMineIds", this.SelectedMineIds);
        data.put("ShareFromTenantId", this.ShareFromTenantId);
        data.put("ShareFromUserId", this.ShareFromUserId);
        data.put("ShareIsHQ", this.ShareIsHQ);
        data.put("ShareIsMultiTenant", this.ShareIsMultiTenant);
        data.put("TimeAccessoryIndex", this.TimeAccessoryIndex);
        return data;
    }

    /**
     * Any missing key leaves its field null, since getString returns null for absent keys.
     */
    @Override
    protected void parseData(JSONObject data)
    {
        this.BeginTime = data.getString("BeginTime");
        this.EndTime = data.getString("EndTime");
        this.FocusType = data.getString("FocusType");
        this.ItemSortType = data.getString("ItemSortType");
        this.QSCType = data.getString("QSCType");
        this.SelectedHQIds = data.getString("SelectedHQIds");
        this.SelectedMineIds = data.getString("SelectedMineIds");
        this.ShareFromTenantId = data.getString("ShareFromTenantId");
        this.ShareFromUserId = data.getString("ShareFromUserId");
        this.ShareIsHQ = data.getString("ShareIsHQ");
        this.ShareIsMultiTenant = data.getString("ShareIsMultiTenant");
        this.TimeAccessoryIndex = data.getString("TimeAccessoryIndex");
    }

	public String getBeginTime() {
		return BeginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public String getFocusType() {
		return FocusType;
	}

	public String getItemSortType() {
		return ItemSortType;
	}

	public String getQSCType() {
		return QSCType;
	}

	public String getSelectedHQIds() {
		return SelectedHQIds;
	}

	public String getSelectedMineIds() {
		return SelectedMineIds;
	}

	public String getShareFromTenantId() {
		return ShareFromTenantId;
	}

	public String getShareFromUserId() {
		return ShareFromUserId;
	}

	public String getShareIsHQ() {
		return ShareIsHQ;
	}

	public String getShareIsMultiTenant() {
		return ShareIsMultiTenant;
	}

	public String getTimeAccessoryIndex() {
		return TimeAccessoryIndex;
	}

}
