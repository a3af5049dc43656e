/*
 * Holds one store's check report: store name, report id, store id and its detail items.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckReport implements Serializable {
	
	/** 门店名 */
	public String TenantName;
	/** 检查id */
	public String DailyReportId;
	/** 门店id */
	public String TenantId;
	/**
	 * Declared as ArrayList, not List, so a deserializer fills it with that concrete type.
	 */
	public ArrayList<CheckReportDetail> ReportItems;

	public CheckReport() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}
