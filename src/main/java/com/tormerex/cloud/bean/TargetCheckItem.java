/*
 * Describes one check item for a tenant, with its status, description and examining user; the text
 * fields start empty rather than null.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class TargetCheckItem implements Cloneable {
	public String Id;
	public String TenantName = "";
	public String Desc = "";
	public int Status;
	public String ExamineUserName = "";
	public String ExamineUserId = "";

	public TargetCheckItem() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Object.clone copies every field, and all fields are Strings or an int, so the copy needs
	 * nothing more.
	 */
	@Override
	public TargetCheckItem clone ()  {
		try {
			return (TargetCheckItem) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
