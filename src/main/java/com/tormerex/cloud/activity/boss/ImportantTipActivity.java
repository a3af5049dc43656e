/*
 * Opens the indicator warning screen: it clears the stored new-indicator flag, cancels the
 * matching notification and shows ImportantTipFragment in ll_contenter.
 */
package com.tormerex.cloud.activity.boss;

import android.os.Bundle;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.fragment.boss.ImportantTipFragment;
import com.tormerex.cloud.notification.NotificationIds;
import com.tormerex.cloud.util.PrefUtil;

/** 重要指标预警 */
public class ImportantTipActivity extends BaseActivity {
	
	private ImportantTipFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_important_tip);
		PrefUtil.putBoolean(BaseApp.getInstance(), "newImportantIndicator", false);
		getHeadBar().setTitleText("执行力把脉");
		// Cancels the notification posted under this id shifted by NotificationIds.offset, so the
		// alert goes away once the screen opens.
		BaseApp.getInstance().getNotificationManager().cancel(1194375+NotificationIds.offset);
		
		if (fragment == null) {
			fragment = new ImportantTipFragment();
		}
		addFragment(R.id.ll_contenter, fragment);
	}
}
