/*
 * Holds, for one tenant, a count, a lost score and the list of items that were not okay.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class TenantNoGoodBean {
	public int Count;
	public List<UnOkItemDetail> ItemListByDetail;
	public int LoseScore;
	public String TenantName;
	public String TenantId;

	public TenantNoGoodBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
