package com.tormerex.cloud.module.worklog.user;

import android.text.TextUtils;

import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.core.app.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The receivers and copy users of the last sent work log, kept per login so the next new log
 * starts with them.
 */
public class WorklogUsers {

	private static final String RECEIVE_USERS = "worklog_receive_users";
	private static final String COPY_USERS = "worklog_copy_users";

	public static void setReceiveUsers(List<String> ids) {
		save(RECEIVE_USERS, ids);
	}

	public static void setCopyUsers(List<String> ids) {
		save(COPY_USERS, ids);
	}

	public static List<SUser> getReceiveUsers() {
		return load(RECEIVE_USERS);
	}

	public static List<SUser> getCopyUsers() {
		return load(COPY_USERS);
	}

	public static List<String> getReceiveUserIds() {
		return loadIds(RECEIVE_USERS);
	}

	public static List<String> getCopyUserIds() {
		return loadIds(COPY_USERS);
	}

	private static List<String> loadIds(String key) {
		String ids = BaseApplication.getInstance().getString(true, key, "");
		return TextUtils.isEmpty(ids) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ids.split(",")));
	}

	private static void save(String key, List<String> ids) {
		BaseApplication.getInstance().putString(true, key, ids == null ? "" : TextUtils.join(",", ids));
	}

	private static List<SUser> load(String key) {
		String ids = BaseApplication.getInstance().getString(true, key, "");
		if (TextUtils.isEmpty(ids)) {
			return new ArrayList<>();
		}
		// users no longer known locally are left out
		return UserCache.getUsers(Arrays.asList(ids.split(",")));
	}
}
