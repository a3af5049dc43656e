/*
 * Holds an id and, in C, a nested instance of the same type.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class FoundationPush {
	public String Id;
	public FoundationPush C;

	public FoundationPush() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
