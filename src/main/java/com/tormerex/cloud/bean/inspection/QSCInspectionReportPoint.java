/*
 * Serializable report entry for one point of a tenant, with its position, name, item count and
 * report items.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.List;

/**
 * 巡检报告 巡检点
 */
public class QSCInspectionReportPoint  implements Serializable{

    public int PiontIndex;
    public String TenantId;
    public String PointId;
    public String Id;
    public String PiontName;
    public int ItemCount;
    public List<QSCInspectionReportItem> Items;
}
