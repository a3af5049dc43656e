/*
 * Serializable store entry of an inspection, with completion counters, status, duty and checking
 * users, and its inspection points.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.BaseUser;

import java.io.Serializable;
import java.util.List;

public class QSCInspectionStore implements Serializable {

    public String Id;
    public int CompleteNumber; // 当前完成数量
    public int CompleteTotal;//总完成数量 门店数量*频次
    public int Status;
    public BaseUser DutyUsers; // 负责人
    public List<BaseUser> TenantInspectionUsers; // 检查人
    public String TenantName;
    public String TemplateId;
    public String TenantId;
    public List<QSCInspectionPoint> Points; // 巡检点

    /**
     * Copies only progress and people fields from src onto dest. Id, names, template, tenant and
     * Points stay as they were, and the user objects are shared by reference.
     */
    public static void Copy(QSCInspectionStore src,QSCInspectionStore dest){
        dest.CompleteNumber = src.CompleteNumber;
        dest.CompleteTotal = src.CompleteTotal;
        dest.Status = src.Status;
        dest.DutyUsers = src.DutyUsers;
        dest.TenantInspectionUsers = src.TenantInspectionUsers;
    }


}
