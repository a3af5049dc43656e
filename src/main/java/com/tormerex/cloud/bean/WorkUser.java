/*
 * Serializable user attached to a to-do work, with an id, a name and a score kept as text.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class WorkUser implements Serializable {
	public String Score;
	public String Id;
	public String Name;

	public WorkUser() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public String toString() {
		return "WorkUsers{" +
				"Score='" + Score + '\'' +
				", Id='" + Id + '\'' +
				", Name='" + Name + '\'' +
				'}';
	}
}
