package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Q综合检查报表内容
 */
public class QSCInspectionSingleReport implements Serializable {
    /**
     * 分数类型 0:状态 1:分数
     */
    public int ScoreType;

    /**
     * 小结
     */
    public List<InspectionSummary> Summary;

    /**
     * 点评ID
     */
    public String Content;
    /**
     * 巡检点列表
     */
    public List<QSCInspectionReportPoint> Points;
}
