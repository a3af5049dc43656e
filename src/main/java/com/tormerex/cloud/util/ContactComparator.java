/*
 * Orders LocalContact objects by SortKey for sorting contact lists. Keys containing "#" go after
 * all others, and the rest compare case-insensitively.
 */
package com.tormerex.cloud.util;

import com.tormerex.cloud.bean.LocalContact;

import java.util.Comparator;

public class ContactComparator implements Comparator {

	/**
	 * Casts both arguments, so a list holding anything other than LocalContact fails with
	 * ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		LocalContact user0 = (LocalContact) o1;
		LocalContact user1 = (LocalContact) o2;
		return compareContacts(user0, user1);
	}

	public int compareContacts(LocalContact contact0, LocalContact contact1) {
		int flag = 0;
		// SortKey 含 # 的排在后面，其余按小写字母顺序比较
		if ((contact0.SortKey.contains("#") && (contact1.SortKey.contains("#")))) {
			flag = 0;
		} else if (contact0.SortKey.contains("#") && !contact1.SortKey.contains("#")) {
			flag = 1;
		} else if (!contact0.SortKey.contains("#") && contact1.SortKey.contains("#")) {
			flag = -1;
		} else {
			// Both keys are lowercased first, so "b" against "A" compares "b" with "a", which
			// gives a positive value and puts "A" first.
			flag = contact0.SortKey.toLowerCase().compareTo(contact1.SortKey.toLowerCase());
		}
		return flag;
	}
}
