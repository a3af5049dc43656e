/*
 * Holds a report payload: a content string plus store rows, each with checker users, a duty, an OK
 * flag, a key count, tenant id and name, and a score. Rows compare equal by TenantId alone, so
 * hash-based collections treat two rows of the same tenant as one entry.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class QscInspectionStoreReport {
    public String Content;
    public List<StoreItem> Rows;

    public QscInspectionStoreReport() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static class StoreItem {
        public List<BaseUser> Checkor;
        public String Duty;
        public String Id;
        public boolean IsOk;// ":0,
        public int KeyCount;// ":0,
        public String TenantId;
        public String TenantName;// ":"大区",
        public String TenantScore;// ":"7320"

        public StoreItem() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            StoreItem that = (StoreItem) obj;

            // Two rows whose TenantId is null count as equal; IsOk, scores and all other fields
            // are ignored.
            return TenantId != null ? TenantId.equals(that.TenantId) : that.TenantId == null;
        }

        @Override
        public int hashCode() {
            return TenantId != null ? TenantId.hashCode() : 0;
        }
    }
}
