package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Q综合检查报表巡检项
 */
public class QSCInspectionReportItem implements Serializable {
    /**
     * 巡检项名称
     */
    public String ItemName;
    /**
     * 关键点 1:关键点 2不是关键点
     */
    public int KeyPoint;
    /**
     * 巡检人名字
     */
    public String Checkor;
    /**
     * 巡检人id
     */
    public String CheckorId;
    /**
     * 巡检点负责人id
     */
    public String ItemDutyUser;
    /**
     * 巡检创建时间
     */
    public String CreateTime;
    /**
     * 巡检时间
     */
    public String CheckorTime;
    /**
     * 结果 1是第一次检查 可能有其他结果 待定
     */
    public int IsOk;
    /**
     * 扣分
     */
    public int Score;


    /**
     * 评论
     */
    public List<InspectionComment> Comments;
}
