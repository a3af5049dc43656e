/*
 * Serializable named entry holding the DailyReportStoreInfo stores listed under it.
 */
package com.tormerex.cloud.bean.report;

import java.io.Serializable;
import java.util.List;

public class ReportBrandOrAreaInfo implements Serializable{
    public String Id;
    public String Name;
    public List<DailyReportStoreInfo> Detail;
}
