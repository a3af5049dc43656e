/*
 * Hooks the mailbox feature into the module framework through a single task type. loadModule
 * registers MAILBOX under "mailbox", the same string as NAME, and newTask turns that tag into a
 * CreateMailRequest. All other hooks are empty, and getMainPath returns NewBossMailboxActivity.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.bean.MailBoxTaskType;
import com.tormerex.cloud.mailbox.activity.NewBossMailboxActivity;
import com.tormerex.cloud.mailbox.task.CreateMailRequest;
import com.tormerex.cloud.task.background.BackgroundTask;

import java.util.Map;

public class MailboxModule implements IModule {

	public final static String NAME = "mailbox";

	public MailboxModule() {
		// 保留对Predicate类的引用，不会执行
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public String getModuleName() {
		return NAME;
	}

	@Override
	public boolean notifySomethingChanged(int reason, Bundle bundle) {
		return false;
	}

	@Override
	public void onLogin() {

	}

	@Override
	public void onLogout() {

	}

	@Override
	public void loadModule() {
		BackgroundTask.registerTaskType("mailbox", MailBoxTaskType.MAILBOX.name());
	}

	@Override
	public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
		// Any other tag, or null, gives null.
		if (TextUtils.equals(tag, MailBoxTaskType.MAILBOX.name())) {
			return new CreateMailRequest(json, extras);
		}
		return null;
	}

	@Override
	public Class getMainPath() {
		return NewBossMailboxActivity.class;
	}
}
