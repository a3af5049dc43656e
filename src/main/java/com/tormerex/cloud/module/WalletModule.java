/*
 * Plugs the wallet feature into the module system. loadModule registers the WALLET task type under
 * the name "wallet". newTask later turns a matching task id into a WalletTask built from the title
 * and its string map, and returns null for any other id. The module has no entry screen, does
 * nothing on login or logout, and reports every change notification as unhandled.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.bean.WalletTaskType;
import com.tormerex.cloud.task.core.BackgroundTask;
import com.tormerex.cloud.wallet.task.WalletTask;

import java.util.Map;

public class WalletModule implements IModule {
	public static final String NAME = "wallet";

	public WalletModule() {
		// Never runs; only keeps a reference to Predicate
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public String getModuleName() {
		return NAME;
	}

	@Override
	public Class getMainPath() {
		return null;
	}

	@Override
	public void loadModule() {
		BackgroundTask.registerTaskType(NAME, WalletTaskType.WALLET.name());
	}

	@Override
	public void onLogin() {

	}

	@Override
	public void onLogout() {

	}

	@Override
	public BackgroundTask newTask(String taskId, String title, Map<String, String> task) {
		if (TextUtils.equals(taskId, WalletTaskType.WALLET.name())) {
			return new WalletTask(title, task);
		}
		return null;
	}

	@Override
	public boolean notifySomethingChanged(int type, Bundle extra) {
		return false;
	}

}
