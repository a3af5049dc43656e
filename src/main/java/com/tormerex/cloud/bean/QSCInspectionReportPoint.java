package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Q综合检查巡检点报表
 *
 */
public class QSCInspectionReportPoint implements Serializable {
    /**
     * 巡检点名字
     */
    public String PiontName;
    /**
     * 巡检人id
     */
    public String Id;
    /**
     * 巡检点id
     */
    public String PointId;
    /**
     * 门店id
     */
    public String TenantId;
    /**
     * 巡检点索引
     */
    public int PiontIndex;
    /**
     * 巡检项数量
     */
    public int ItemCount;
    /**
     * 巡检项列表
     */
    public List<QSCInspectionReportItem> Items;
}
