package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class UserAnswer implements Serializable {
	public String Answer;
	public int UserCount;
	public List<User> Users;

	public UserAnswer() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Inside UserAnswer this nested User hides com.tormerex.cloud.bean.User, and Users holds this
	 * nested type.
	 */
	public static class User {
		public String Name;
		public String Id;
		public String HeadIcon;

		public User() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
}
