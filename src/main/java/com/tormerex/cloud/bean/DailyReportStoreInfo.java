/*
 * Store information for a daily report, identified by its tenant id.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * Title: DailyReportStoreInfo<br/>
 */

public class DailyReportStoreInfo {

    public String TenantId;//  租户id
    public String TenantName;//  租户名称
    public String BrandId;//  品牌id
    public String BrandName;// 品牌名称
    public String Address;// 地址

    public DailyReportStoreInfo() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Equal only when both objects have exactly this class and the same TenantId, with two null
     * ids counting as equal. Brand, name and address are ignored, so a HashSet keeps one entry per
     * tenant.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DailyReportStoreInfo that = (DailyReportStoreInfo) o;

        return TenantId != null ? TenantId.equals(that.TenantId) : that.TenantId == null;

    }

    /**
     * Matches equals by hashing TenantId alone, giving 0 when it is null.
     */
    @Override
    public int hashCode() {
        return TenantId != null ? TenantId.hashCode() : 0;
    }
}
