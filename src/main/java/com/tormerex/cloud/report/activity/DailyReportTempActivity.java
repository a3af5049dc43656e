/*
 * Transition screen with no head bar. It asks the server whether the daily report has data and
 * caches the reply under DailyReportHaveData. A reply of "1" forwards to the multi-tenant or
 * single-store main screen with the selectDay extra; any other reply forwards to the no-data
 * screen. If the request fails, the last cached reply decides instead. Both outcomes reset the
 * DailyReportLook flag and then close this screen.
 */
package com.tormerex.cloud.report.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.PrefUtil;
import com.loopj.android.http.RequestParams;

/**
 * 每日一报过渡视图
 */
public class DailyReportTempActivity extends BaseActivity {
	private String haveDataState;
	private String selectDay;

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectDay = getIntent().getStringExtra("selectDay");
		checkHaveData();
	}
	
	/** 判断是否有数据，有数据跳转到DailyReportMultipleMainActivity/DailyReportMain4SimpleStoreActivity，无数据跳转到DailyReportNoDataActivity */
	public void checkHaveData() {
		// Read before the request so onError can fall back on the previous answer.
		haveDataState = PrefUtil.getString(this, "DailyReportHaveData");
		HttpHelper.request(this, "mDailyReport/HaveData", new RequestParams(AppContext.commonParams), new RequestCallback2() {
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			public void onSuccess(String responseInfo) {
				PrefUtil.put(DailyReportTempActivity.this, "DailyReportHaveData", responseInfo);
				// Only an exact "1" counts as having data; any other reply routes to the no-data
				// screen.
				jumpByData(responseInfo.equals("1"));
				PrefUtil.put(AppContext.getInstance(), "DailyReportLook", false);
			}
			
			@Override
			public void onError(HttpResponseHandler.ErrorType type, String error) {
				jumpByData(haveDataState.equals("1"));
				PrefUtil.put(AppContext.getInstance(), "DailyReportLook", false);
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	/** 有数据跳转DailyReportMultipleMainActivity 或 DailyReportMain4SimpleStoreActivity, 无数据跳转DailyReportNoDataActivity */
	private void jumpByData(boolean haveData) {
		if (haveData) {
			if (AppContext.getInstance().getUserInfo().IsMultiTenant) {
				Intent intent = new Intent(mContext, DailyReportMultipleMainActivity.class);
				intent.putExtra("selectDay", selectDay);
				jumpToActivity(intent);
			} else {
				Intent intent = new Intent(mContext, DailyReportMain4SimpleStoreActivity.class);
				intent.putExtra("selectDay", selectDay);
				jumpToActivity(intent);
			}
		} else {
			jumpToActivity(DailyReportNoDataActivity.class);
		}
		
		// Runs after either jump, so this transition screen does not stay under the screen it
		// opened.
		destroyCurrentActivity();
	}
}
