package com.tormerex.cloud.bean;

import java.util.List;

/**
 * Qsc巡检任务门店分组实体
 */

public class QSCInspectionSortBean {

    /**
     * 巡检门店ID
     */
    public String StoreId;

    /**
     * 巡检任务集合
     */
    public List<QSCInspection> qscInspectionList;

    /**
     * 巡检门店名称
     */
    public String StoreName;
}
