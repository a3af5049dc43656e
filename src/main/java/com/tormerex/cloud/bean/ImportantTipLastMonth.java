package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/** 
* 上月提示
*/
public class ImportantTipLastMonth {

	public String Name;
	/**
	 * Count is text, not a number; parse it before arithmetic.
	 */
	public String Count;
	public String ReportNames;

	public ImportantTipLastMonth() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}
