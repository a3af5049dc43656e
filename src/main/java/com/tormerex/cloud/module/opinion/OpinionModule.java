/*
 * Registers the module named "opinion"; loadModule sets versions for the customer-evaluation reply
 * and QR short-link interfaces, while login, logout and task creation do nothing.
 */
package com.tormerex.cloud.module.opinion;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.net.HttpUtil;

import java.util.Map;

public class OpinionModule implements AppModule {

	@Override
	public String getModuleName() {
		return "opinion";
	}

	@Override
	public void onLogin() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public BackgroundTask newTask(String uuid, String taskType, Map<String, String> values) {
		return null;
	}

	@Override
	public void loadModule() {
		HttpUtil.putInterfaceVersion("mCustomerOpinions/ReplyCustomerEvaluation", "2");
		HttpUtil.putInterfaceVersion("mCommon/GetQRShortLink", "1");
	}
}
