/*
 * Describes one approval template category: its id and name, how many templates it has, and those
 * templates. The category has its own sort rank. Instances sort by that rank and compare equal by
 * class id.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.android.internal.util.Predicate;

import java.util.List;

public class ApprovalClassBean implements Comparable<ApprovalClassBean> {
	public String ClassId;
	public String ClassName;
	public int count;
	public List<ApprovalTemplateIntro> templateIntros;
	public int defaultSort = 0;
	
	/** 全部Id */
	public static String All = "100000";
	/** 全部Name */
	public static String AllName = "全部";

	public ApprovalClassBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	/**
	 * Sorts by defaultSort in ascending order. For ranks 2 and 5 this gives -1, so the first bean
	 * comes first. Equal ranks give 0. Explicit comparisons are used instead of subtraction, so
	 * extreme int values cannot overflow.
	 */
	@Override
	public int compareTo(ApprovalClassBean another) {
		return this.defaultSort > another.defaultSort ? 1 : (this.defaultSort < another.defaultSort ? -1 : 0);
	}

	/**
	 * Two beans match when their ClassId strings are equal under TextUtils.equals, so two null ids
	 * also count as a match. No other field takes part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ApprovalClassBean) {
			ApprovalClassBean bean = (ApprovalClassBean) obj;
			return TextUtils.equals(bean.ClassId, ClassId);
		}
		return false;
	}
}
