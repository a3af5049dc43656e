/*
 * Serializable report of one inspection for a named tenant, bundling point results, summaries,
 * duty text and the scoring type code.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.List;

public class QSCInspectionSingleReport  implements Serializable {
    public String TenantName;
    public String Content;
    public String InspectionName;
    public String Duty;
    public int ScoreType;
    public List<QSCInspectionReportPoint> Points;
    public List<InspectionSummary> Summary;
}
