/*
 * Daily-report screen shown when the store has no data. It sets a red head bar, shows the
 * experience dialog each time it is created, and adds a DailyReportFragment into ll_container only
 * on first creation. The head bar's right button and the dialog's enter button open the same
 * target: the multi-tenant or single-store main screen, chosen by the user's IsMultiTenant flag.
 * That intent is flagged as a demo started from this screen, which is the flag
 * DailyReportTargetCheckActivity reads to pick where its exit button returns.
 */
package com.tormerex.cloud.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.fragment.DailyReportFragment;

/**
 * 每日一报专用当店铺无数据时跳转到的页面
 */
public class DailyReportNoDataActivity extends BaseActivity {
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_daily_report_no_data);
		getHeadBar().setTitleText("每日一报");

		getHeadBar().setCustomTheme(CustomTheme.RED);
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("演示中心");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent extras match the ones the dialog's enter button sends, so both
				// entries start the same demo.
				Intent intent = new Intent(DailyReportNoDataActivity.this, AppContext.getInstance().getUserInfo().IsMultiTenant ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
				intent.putExtra("isExperience", true);//是否演示
				intent.putExtra("fromNoDataActivity", true);//是否无数据跳转
				jumpToActivity(intent);
			}
		});

		// Runs on every onCreate, including recreation, so the dialog shows again even though the
		// fragment is not re-added.
		showExperienceDialog();

		// A non-null savedInstanceState means the activity is being recreated, and the fragment is
		// not added a second time.
		if (savedInstanceState == null) {
			addDataFragment();
		}
	}
	
	/**
	 * 显示体验dialog
	 */
	private void showExperienceDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.report_dialog_experience, null);
		Button btIn = (Button) dialogView.findViewById(R.id.bt_in);
		Button btOut = (Button) dialogView.findViewById(R.id.bt_out);
		
		// Kept final so both button listeners can dismiss it; setCancelable(true) also lets back
		// or an outside tap close it.
		final AlertDialog dialog = DialogUtil.createBuilder(this).setView(dialogView).setCancelable(true).show();
		
		btIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DailyReportNoDataActivity.this, AppContext.getInstance().getUserInfo().IsMultiTenant ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
				intent.putExtra("isExperience", true);//是否演示
				intent.putExtra("fromNoDataActivity", true);//是否无数据跳转
				jumpToActivity(intent);
				// The dialog is dismissed after the jump is started, so it does not stay open over
				// this screen.
				dialog.dismiss();
			}
		});
		
		btOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void addDataFragment() {
		DailyReportFragment f = new DailyReportFragment();
		addFragment(R.id.ll_container, f);
	}
}
