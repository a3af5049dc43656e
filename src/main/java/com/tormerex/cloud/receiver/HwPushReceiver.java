/*
 * Receives Huawei push-agent callbacks. A new token only triggers a tag update. Each push payload
 * is decoded as UTF-8 and logged. When a user is signed in, the payload goes into the app tagged
 * "HW"; otherwise it starts the app service.
 */
package com.tormerex.cloud.receiver;

import android.content.Context;
import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.im.tool.HwTool;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.service.AppService;

public class HwPushReceiver extends PushEventReceiver {

	public HwPushReceiver() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	private boolean isLoggedIn() {
		return AppContext.getInstance().getCurrentUser() != null;
	}
	
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		// The token itself is only logged; HwTool.updateTag is called with no arguments.
		LogUtil.log("------HwPushReceiver onToken " + token);
		HwTool.updateTag();
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			String str = new String(msg,"UTF-8");
			LogUtil.log("------HwPushReceiver " + str);
			if (isLoggedIn()) {
				AppContext.getInstance().handlePushMessage("HW", str);
			}
			// not logged in: start the app service instead
			else AppService.start(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false for every message, including one whose handling threw; exceptions are only
		// printed.
		return false;
	}
	
}
