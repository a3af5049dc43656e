/*
 * Names a brand or area and lists its stores. Each store carries its id, its name, whom it belongs
 * to, and its inspection users. toString shows only the name.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class BrandOrAreaInfo implements Serializable {

	public String Id;
	public String Name;
	public List<StoreInfo> Detail;

	public BrandOrAreaInfo() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Prints only Name, e.g. BrandOrAreaInfo{Name='East'}.
	 */
	@Override
	public String toString() {
		return "BrandOrAreaInfo{" +
				"Name='" + Name + '\'' +
				'}';
	}

	public static class StoreInfo implements Serializable {
		public String TenantId;
		public String TenantName;
		public String Belong;  //直属店铺
		public List<BaseUser> InspectionUser;   //检查人员

		public StoreInfo() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		/**
		 * Needs the exact same class and matching TenantId. Two stores with null TenantId count as
		 * equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			StoreInfo storeInfo = (StoreInfo) o;

			return TenantId != null ? TenantId.equals(storeInfo.TenantId) : storeInfo.TenantId == null;

		}

		/**
		 * Agrees with equals by hashing TenantId alone; a null id hashes to 0.
		 */
		@Override
		public int hashCode() {
			return TenantId != null ? TenantId.hashCode() : 0;
		}
	}
}
