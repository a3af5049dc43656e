/*
 * Builds an Intent for StoresMainActivity with selection mode and single selection always on; the
 * caller sets only orgEnable.
 */
package com.tormerex.cloud.module.organization;

import android.content.Context;
import android.content.Intent;

import com.tormerex.cloud.module.organization.activity.StoresMainActivity;

/**
 *	用于门店的选择
 */
public class StoresIntents {
	
	public static Intent createStoresIntent(Context context,boolean isorg) {
		Intent intent = new Intent(context, StoresMainActivity.class);
		intent.putExtra("selectMode", true);
		intent.putExtra("singleSelect", true);
		intent.putExtra("orgEnable", isorg);
		return intent;
	}
}
