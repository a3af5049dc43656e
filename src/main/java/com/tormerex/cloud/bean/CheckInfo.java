package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class CheckInfo {

	public String Id;
	/**检查内容**/
	public String Content;
	/**检查人**/
	public String Check_man;

	public CheckInfo() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}
