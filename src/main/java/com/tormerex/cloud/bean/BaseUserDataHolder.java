/*
 * Shares one list of basic users through a static field, set and read from anywhere.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 基本用户信息管理类 <br>
 * 此工具对象不允许持有
 */
public class BaseUserDataHolder {
	
	/**
	 * There is one slot for the whole process. setUserList replaces the reference and does not
	 * copy the list.
	 */
	private static List<BaseUser> userList;

	public BaseUserDataHolder() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public static List<BaseUser> getUserList() {
		return userList;
	}

	public static void setUserList(List<BaseUser> list) {
		userList = list;
	}

}
