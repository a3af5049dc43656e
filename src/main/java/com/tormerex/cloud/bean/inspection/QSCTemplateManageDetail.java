/*
 * Settings of one inspection template: check points, post, honor, score thresholds, issue options,
 * and inspecting and copied users.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class QSCTemplateManageDetail {
    public String TemplateId;
    public int Type;
    public int Frequency;
    public List<QSCInspectionCheckPoint> PointsList;
    public String TemplateName;
    public String OriginalId;
    public String PostId;
    public String PostName;
    /**
     * Starts at 1, like ScoreType in QSCInspection and QSCTenantTemplate.
     */
    public int ScoreType = 1;
    public int FullScore;
    public int QualifiedScore;
    public int ExcellentScore;
    public String HonorId;
    public String HonorName;
    public boolean IsAutoIssued;
    public int IssuedType;
    public List<UserHead> InspectionUser;
    public List<UserHead> CcUser;
}
