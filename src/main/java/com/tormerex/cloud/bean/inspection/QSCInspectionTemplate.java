/*
 * Groups selectable QSCInspectionTemplateItem entries into two lists.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

/**
 * 可选模板分类实体
 */
public class QSCInspectionTemplate {

    public List<QSCInspectionTemplateItem> InspectionItem; // 巡检项

    public List<QSCInspectionTemplateItem> InspectionShop; // 巡店点
}
