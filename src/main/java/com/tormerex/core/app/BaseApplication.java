package com.tormerex.core.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The application base: finds the process it runs in and hands it to {@link #onProcessStarted(String)},
 * and keeps the app's settings in one preferences file. A setting is either global or the logged-in
 * user's own (the {@code user} flag: the key is then prefixed with {@link #getLoginName()}).
 */
public abstract class BaseApplication extends Application {

	private static BaseApplication instance;
	private SharedPreferences prefs;

	public static BaseApplication getInstance() {
		return instance;
	}

	public static BaseApplication getApplication() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		onProcessStarted(getCurrentProcessName());
	}

	/** Called in every process the app starts, with that process's name. */
	public abstract void onProcessStarted(String processName);

	/** The initialisation that waits for the user's consent to the privacy terms. */
	public void init() {
	}

	public String getMainProcessName() {
		return getPackageName();
	}

	/** The login name that keys the user's own settings; null when nobody is logged in. */
	protected String getLoginName() {
		return null;
	}

	public Activity getCurrentActivity() {
		return null;
	}

	public String getCurrentProcessName() {
		String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
		if (TextUtils.isEmpty(name)) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am != null ? am.getRunningAppProcesses() : null;
			if (list != null) {
				for (ActivityManager.RunningAppProcessInfo info : list) {
					if (info.pid == android.os.Process.myPid()) {
						name = info.processName;
					}
				}
			}
		}
		return TextUtils.isEmpty(name) ? getApplicationInfo().processName : name;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	private String key(boolean user, String key) {
		if (!user) {
			return key;
		}
		String loginName = getLoginName();
		return (loginName == null ? "" : loginName) + "_" + key;
	}

	// Settings: the full forms

	public String getString(boolean user, String key, String defValue) {
		return prefs.getString(key(user, key), defValue);
	}

	public void putString(boolean user, String key, String value) {
		prefs.edit().putString(key(user, key), value).apply();
	}

	public boolean getBoolean(boolean user, String key, boolean defValue) {
		return prefs.getBoolean(key(user, key), defValue);
	}

	public void putBoolean(boolean user, String key, boolean value) {
		prefs.edit().putBoolean(key(user, key), value).apply();
	}

	public int getInt(boolean user, String key, int defValue) {
		return prefs.getInt(key(user, key), defValue);
	}

	public void putInt(boolean user, String key, int value) {
		prefs.edit().putInt(key(user, key), value).apply();
	}

	public long getLong(boolean user, String key, long defValue) {
		return prefs.getLong(key(user, key), defValue);
	}

	public void putLong(boolean user, String key, long value) {
		prefs.edit().putLong(key(user, key), value).apply();
	}

	public Set<String> getStringSet(boolean user, String key, Set<String> defValues) {
		Set<String> set = prefs.getStringSet(key(user, key), null);
		return set == null ? defValues : new HashSet<>(set);
	}

	public void putStringSet(boolean user, String key, Set<String> values) {
		prefs.edit().putStringSet(key(user, key), values == null ? null : new HashSet<>(values)).apply();
	}

	public void addToStringSet(boolean user, String key, String value) {
		Set<String> set = getStringSet(user, key, new HashSet<String>());
		set.add(value);
		putStringSet(user, key, set);
	}

	public boolean hasKey(boolean user, String key) {
		return prefs.contains(key(user, key));
	}

	public boolean remove(boolean user, String key) {
		return prefs.edit().remove(key(user, key)).commit();
	}

	// Settings: the short forms the callers use (global unless a user flag is given)

	public String getString(String key) {
		return getString(false, key, null);
	}

	public String getString2(String key, String defValue) {
		return getString(false, key, defValue);
	}

	public String getString3(String key) {
		return getString(false, key, null);
	}

	public String getString4(boolean user, String key, String defValue) {
		return getString(user, key, defValue);
	}

	public String getUserString(boolean user, String key, String defValue) {
		return getString(user, key, defValue);
	}

	public void putString(String key, String value) {
		putString(false, key, value);
	}

	public void putUserString(boolean user, String key, String value) {
		putString(user, key, value);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getBoolean(false, key, defValue);
	}

	public boolean getBoolean2(String key, boolean defValue) {
		return getBoolean(false, key, defValue);
	}

	public boolean getBoolean3(boolean user, String key, boolean defValue) {
		return getBoolean(user, key, defValue);
	}

	public boolean getUserBoolean(boolean user, String key, boolean defValue) {
		return getBoolean(user, key, defValue);
	}

	public boolean getBooleanValue(boolean user, String key, boolean defValue) {
		return getBoolean(user, key, defValue);
	}

	public boolean isBackgroundTaskRunning(boolean user, String key, boolean defValue) {
		return getBoolean(user, key, defValue);
	}

	/** A global flag that is false until set. */
	public boolean getFlag(String key) {
		return getBoolean(false, key, false);
	}

	public void putBoolean(String key, boolean value) {
		putBoolean(false, key, value);
	}

	public void putBoolean3(boolean user, String key, boolean value) {
		putBoolean(user, key, value);
	}

	public void putUserBoolean(boolean user, String key, boolean value) {
		putBoolean(user, key, value);
	}

	public void putBooleanValue(boolean user, String key, boolean value) {
		putBoolean(user, key, value);
	}

	public int getInt(String key, int defValue) {
		return getInt(false, key, defValue);
	}

	public int getInt2(String key, int defValue) {
		return getInt(false, key, defValue);
	}

	public int getInt3(boolean user, String key, int defValue) {
		return getInt(user, key, defValue);
	}

	public void putInt(String key, int value) {
		putInt(false, key, value);
	}

	public void putInt3(boolean user, String key, int value) {
		putInt(user, key, value);
	}

	public long getLong3(boolean user, String key, long defValue) {
		return getLong(user, key, defValue);
	}

	public Set<String> getStringSet3(boolean user, String key, Set<String> defValues) {
		return getStringSet(user, key, defValues);
	}
}
