/*
 * Holds a time string that defaults to "0" and two user-id lists. Both lists start empty, so they
 * are non-null before any data is set.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

public class FreezeResult {

	public String Time = "0";
	public List<String> UserId = new ArrayList<String>();
	public List<String> DelUserId = new ArrayList<String>();

	public FreezeResult() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
