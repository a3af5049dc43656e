/*
 * Holds a brand with its list of check items, and can be cloned.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class TargetCheckBean implements Cloneable {
	public String BrandId;
	public String BrandName = "";
	public List<TargetCheckItem> Data;

	public TargetCheckBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Object.clone copies fields shallowly, so the clone shares this bean's Data list; the catch
	 * cannot run while the class implements Cloneable.
	 */
	@Override
	public TargetCheckBean clone ()  {
		try {
			return (TargetCheckBean) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
