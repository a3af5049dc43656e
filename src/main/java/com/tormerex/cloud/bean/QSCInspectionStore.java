package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: QSCInspectionStore
 * @Description: Q综合检查巡检门店
 */
public class QSCInspectionStore implements Serializable {
    /**
     * 巡检门店ID
     */
    public String Id;

    /**
     * 巡检门店名称
     */
    public String TenantName;

    /**
     * 巡检总项
     */
    public int CompleteTotal;

    /**
     * 完成项
     */
    public int CompleteNumber;
    /**
     * 巡检项状态：1：待完成 3：已过期 2：已完成
     */
    public int Status;

    /**
     * 门店负责人
     */
    public BaseUser DutyUsers;

    /**
     * 巡检模板ID
     */
    public String TemplateId;

    /**
     * 巡检人
     */
    public List<BaseUser> TenantInspectionUsers;

    /**
     * 巡检关键点
     */
    public List<QSCInspectionPoint> Points;

    /**
     * 复制完成情况、状态、门店负责人和巡检人
     *
     * @param obj  存放的巡检项信息
     * @param newO 被复制东西的巡检项信息
     */
    public static void Copy(QSCInspectionStore obj, QSCInspectionStore newO) {
        // Copies progress, status and users from obj into newO. Id, TenantName, TemplateId and
        // Points keep newO's values. The user objects are shared, not duplicated.
        newO.CompleteNumber = obj.CompleteNumber;
        newO.CompleteTotal = obj.CompleteTotal;
        newO.Status = obj.Status;
        newO.DutyUsers = obj.DutyUsers;
        newO.TenantInspectionUsers = obj.TenantInspectionUsers;
    }
}
