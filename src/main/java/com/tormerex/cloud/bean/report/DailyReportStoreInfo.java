/*
 * Serializable store record with tenant and brand names and an address, whose identity rests only
 * on TenantId.
 */
package com.tormerex.cloud.bean.report;

import java.io.Serializable;

public class DailyReportStoreInfo implements Serializable{
    public String TenantId;
    public String TenantName;
    public String Address;
    public String BrandId;
    public String BrandName;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DailyReportStoreInfo that = (DailyReportStoreInfo) o;
        // Equal TenantId means equal stores, so lists and sets match a store whatever its name,
        // address or brand; two null TenantIds also match each other.
        return TenantId != null ? TenantId.equals(that.TenantId) : that.TenantId == null;
    }

    @Override
    public int hashCode() {
        return TenantId != null ? TenantId.hashCode() : 0;
    }
}
