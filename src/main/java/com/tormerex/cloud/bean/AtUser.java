/*
 * Names one person mentioned with @ in a question comment, by id and name.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

/**
 * 
 * 问题点评中@某人
 * 
 */
public class AtUser implements Serializable {
	public String Id;
	public String Name;

	public AtUser() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
