/*
 * Serializable group of DailyReport entries for one tenant, whose equality and hash code use only
 * TenantId.
 */
package com.tormerex.cloud.bean.report;

import java.io.Serializable;
import java.util.List;

public class DailyReportGroup implements Serializable{
    public String TenantId;
    public String TenantName;
    public List<DailyReport> Reports;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DailyReportGroup that = (DailyReportGroup) o;
        // Two groups with the same TenantId are equal even when their names or reports differ, so
        // a HashSet keeps one group per tenant; two null TenantIds also count as equal.
        return TenantId != null ? TenantId.equals(that.TenantId) : that.TenantId == null;
    }

    @Override
    public int hashCode() {
        return TenantId != null ? TenantId.hashCode() : 0;
    }
}
