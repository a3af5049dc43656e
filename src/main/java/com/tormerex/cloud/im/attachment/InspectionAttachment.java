/*
 * Carries an inspection item reference (status, item, point, inspection, tenant, comment, QSC
 * type) as a custom IM attachment always tagged CustomAttachmentType.Inspection. Senders use the
 * eight-argument constructor and toJson packs the fields via packData; receivers start from the
 * no-argument constructor and fromJson restores them via parseData using the same keys.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.im.CustomAttachmentType;

public class InspectionAttachment extends CustomAttachment
{

    public InspectionAttachment()
    {
        super(CustomAttachmentType.Inspection);
    }

    /**
     * The int parameter named type fills Status, not the attachment type, which is fixed to
     * Inspection; checkId becomes InspectionId and title becomes ItemName. The ids are logged at
     * debug level.
     */
    public InspectionAttachment(String tenantId,String checkId,String pointId,String itemId,String commentId,String title,int type,String qscType)
    {
        super(CustomAttachmentType.Inspection);
        LogManager.debug("pointId---"+pointId+"---itemId---"+itemId+"---commentId---"+commentId);
        this.Status = type;
        this.ItemId = itemId;
        this.PointId = pointId;
        this.InspectionId = checkId;
        this.ItemName = title;
        this.TenantId = tenantId;
        this.commentId = commentId;
        this.QSCType = qscType;
    }

    private int Status;
    private String ItemId;
    private String PointId;
    private String InspectionId;
    private String ItemName;
    private String TenantId;
    private String commentId;
    private String QSCType;

    public String getQSCType()
    {
        return QSCType;
    }

    public String getTenantId()
    {
        return TenantId;
    }

    public int getStatus()
    {
        return Status;
    }

    public String getItemId()
    {
        return ItemId;
    }

    public String getPointId()
    {
        return PointId;
    }

    public String getInspectionId()
    {
        return InspectionId;
    }

    public String getItemName()
    {
        return ItemName;
    }

    @Override
    protected JSONObject packData()
    {
        JSONObject data = new JSONObject();
        data.put("Status", this.Status);
        data.put("ItemId", this.ItemId);
        data.put("PointId", this.PointId);
        data.put("InspectionId", this.InspectionId);
        data.put("ItemName", this.ItemName);
        data.put("TenantId", this.TenantId);
        data.put("commentId", this.commentId);
        data.put("QSCType", this.QSCType);
        return data;
    }

    /**
     * Returns the comment id set by the constructor or parseData.
     */
    public String getcommentId()
    {
        return commentId;
    }

    /**
     * Status uses getIntValue, so a missing key gives 0 rather than failing; string fields become
     * null when absent.
     */
    @Override
    protected void parseData(JSONObject data)
    {
        this.Status = data.getIntValue("Status");
        this.ItemId = data.getString("ItemId");
        this.PointId = data.getString("PointId");
        this.InspectionId = data.getString("InspectionId");
        this.ItemName = data.getString("ItemName");
        this.TenantId = data.getString("TenantId");
        this.commentId = data.getString("commentId");
        this.QSCType = data.getString("QSCType");
    }

}
