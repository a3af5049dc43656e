package com.tormerex.cloud.bean;

import java.util.List;

/**
 * @ClassName: QSCInspectionTemplate
 * @Description: Q综合检查巡检模板
 */
public class QSCInspectionTemplate {

    /**
     * 巡检门店列表
     */
    public List<QSCInspectionTemplateItem> InspectionShop;

    /**
     * 巡检项列表
     */
    public List<QSCInspectionTemplateItem> InspectionItem;
}
