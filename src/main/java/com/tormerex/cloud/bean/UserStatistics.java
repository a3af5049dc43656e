/*
 * Serializable statistic with a name, remarks and a list of nested Item rows, each of which
 * carries only its own remarks text.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class UserStatistics implements Serializable {
	public String Name;
	public String Remarks;
	public List<Item> DataList;

	public UserStatistics() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public static class Item implements Serializable {
		public String Remarks;

		public Item() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
}
