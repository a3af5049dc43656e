/*
 * Pairs a pass or fail flag with a date string for one inspection outcome.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class InspectionResult implements Serializable {

	public boolean IsOk;

	public String Date;

	public InspectionResult() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
