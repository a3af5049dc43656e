package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class ImportantDataUpdate {

	public String Id;
	public String value;

	/**
	 * Private, so code outside this class must use the two-argument constructor.
	 */
	private ImportantDataUpdate() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public ImportantDataUpdate(String id, String value) {
		Id = id;
		this.value = value;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}
