/*
 * Store analysis of an inspection report: an inspection name, content text and one row per store.
 * Rows are equal when their TenantId matches, and hashCode also follows TenantId. Sets and maps
 * therefore keep one row per tenant regardless of scores or checkers.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.BaseUser;

import java.util.List;

/**
 * 巡检报告 门店分析
 */

public class QscInspectionStoreReport {
    public String Content;
    public String InspectionName;
    public List<StoreItem> Rows;

    public static class StoreItem {
        public String Id;
        public String TenantId;
        public String TenantScore;
        public String TenantName;
        public String Duty;
        public int KeyCount;
        public boolean IsOk;
        public List<BaseUser> Checkor;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StoreItem storeItem = (StoreItem) o;

            // Two null TenantIds count as equal, unlike the Id check in QSCInspectionCheckPoint.
            if (TenantId != null ? !TenantId.equals(storeItem.TenantId) : storeItem.TenantId != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return TenantId != null ? TenantId.hashCode() : 0;
        }
    }
}
