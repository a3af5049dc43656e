/*
 * Empty marker for a collection (favourite) item; it has no fields.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * 收藏
 */
public class Collection {

	public Collection() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}
