/*
 * Shares one BaseUser list across the whole process through a static field. The getter returns
 * null until the setter stores a list.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.BaseUser;

import java.util.List;

public class BaseUserDataHolder {

	private static List<BaseUser> userList;

	public static List<BaseUser> getUserList() {
		return userList;
	}

	public static void setUserList(List<BaseUser> userList) {
		BaseUserDataHolder.userList = userList;
	}
}
