/*
 * Holds score figures for an area or brand. Data nests more beans of the same type, so the results
 * form a tree.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class AreaOrBrandFocusBean {
	public String Id;
	public String Name;
	public int Score;
	public int LoseScore;
	public int InspectionCount;
	public int LoseRate;
	/**
	 * Child entries; each child can have its own Data.
	 */
	public List<AreaOrBrandFocusBean> Data;

	public AreaOrBrandFocusBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
