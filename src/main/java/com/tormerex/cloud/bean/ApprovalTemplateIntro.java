/*
 * Summarises one approval template for listing: id, name, icon, description, category and type,
 * plus usage data. Its ordering depends on the static IsNewSort flag. That flag is shared by every
 * instance, so it has to be set before sorting and it affects every sort that runs after that.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.sortkey.DateUtils;

import java.io.Serializable;

public class ApprovalTemplateIntro implements Serializable, Comparable<ApprovalTemplateIntro> {
	public String Id;
	public String Name;
	public String iconUrl;
	public String Desc;
	public String ClassId;
	public String ClassName;
	/** 0：审批流 1：申请单 */
	public int Type;
	/** 是否使用过 */
	public boolean IsUsed;

	/** 上一次使用的时间 */
	public String NewTime;
	/**
	 * Rank used by the default ordering when IsNewSort is false.
	 */
	public int DefaultSort = 0;
	/** 搜索审批的时候,审批是否使用过的排序 */
	public static boolean IsNewSort = false;

	public ApprovalTemplateIntro() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * When IsNewSort is true, the most recently used comes first. If this NewTime is before the
	 * other, the result is 1, so this template goes after it. If either NewTime is empty, the
	 * result is 0. Otherwise the sort is by DefaultSort in ascending order. Here, if either Id is
	 * empty, the result is 0 whatever the ranks are.
	 */
	@Override
	public int compareTo(ApprovalTemplateIntro another) {
		if (IsNewSort) {
			if (TextUtils.isEmpty(NewTime) || TextUtils.isEmpty(another.NewTime)) {
				return 0;
			} else if (DateUtils.isBefore(NewTime, another.NewTime)) {
				return 1;
			} else if (DateUtils.isBefore(another.NewTime, NewTime)) {
				return -1;
			}
			return 0;
		} else {
			if (TextUtils.isEmpty(Id) || TextUtils.isEmpty(another.Id)) {
				return 0;
			} else if (DefaultSort > another.DefaultSort) {
				return 1;
			} else if (DefaultSort < another.DefaultSort) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Matches on Id through TextUtils.equals, so two null ids count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ApprovalTemplateIntro) {
			ApprovalTemplateIntro intro = (ApprovalTemplateIntro) obj;
			return TextUtils.equals(Id, intro.Id);
		}
		return false;
	}
}
