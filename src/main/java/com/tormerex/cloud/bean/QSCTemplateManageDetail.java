package com.tormerex.cloud.bean;

import java.util.List;

/**
 * 门店或者模板巡检详情
 *
 */
public class QSCTemplateManageDetail {


    /**
     * 巡检点列表
     */
    public List<QSCInspectionCheckPoint> PointsList;
    /**
     * 考核用户
     */
    public List<UserHead> CcUser;
    /**
     * 总分
     */
    public int FullScore;
    /**
     * 合格分数,巡检类型为职位时用到
     */
    public int QualifiedScore;
    /**
     * 巡检人员
     */
    public List<UserHead> InspectionUser;
    /**
     * 巡检类型（1：职位 2：部门 3：门店 4：自由巡检）
     */
    public int Type;

    /**
     * 模板名称
     */
    public String TemplateName;
    /**
     * 模板Id
     */
    public String TemplateId;
    /**
     * 评分显示类型：0:状态 1:分数
     */
    public int ScoreType = 1;

    /**
     * 巡检频率 显示字符串，资源文件（1：毫不频繁 2:不频繁 3:稍频繁 4:频繁 5:非常频繁）
     */
    public int Frequency;
}
