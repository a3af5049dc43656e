/*
 * Describes a brand or area and the stores under it, each store with its inspection users. Stores
 * are identified by TenantId alone, so store lists can be de-duplicated or searched by tenant.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.BaseUser;

import java.io.Serializable;
import java.util.List;

public class BrandOrAreaInfo implements Serializable{
	public String Id;
	public String Name;
	public List<StoreInfo> Detail;

	/**
	 * Prints only the name and leaves out Id and the store list.
	 */
	@Override
	public String toString() {
		return "BrandOrAreaInfo{" +
				"Name='" + Name + '\'' +
				'}';
	}

	public static class StoreInfo implements Serializable{
		public String TenantId;
		public String TenantName;
		public String Belong;
		public List<BaseUser> InspectionUser;

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			StoreInfo storeInfo = (StoreInfo) o;

			// Null-safe: two stores whose TenantIds are both null are equal.
			return TenantId != null ? TenantId.equals(storeInfo.TenantId) : storeInfo.TenantId == null;

		}

		@Override
		public int hashCode() {
			// Matches equals on TenantId and maps a null TenantId to 0, so equal stores land in
			// the same hash bucket.
			return TenantId != null ? TenantId.hashCode() : 0;
		}
	}
}
