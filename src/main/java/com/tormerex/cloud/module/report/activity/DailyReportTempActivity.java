/*
 * Transitional screen that asks the server whether report data exists and forwards the user. A
 * result of "1" opens the multi-tenant or simple-store main screen and passes selectDay on; any
 * other result opens the no-data screen. The check starts 800 ms after creation, with a progress
 * dialog while it runs. A failure shows a retryable network error or a server error. After
 * forwarding, this screen closes itself one second later.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.app.BaseApplication;

/**
 *临时跳转界面，检查是否有数据后进入每日一报。
 *
 */
public class DailyReportTempActivity extends BaseActivity {
	private EmptyView emptyView;
	/**
	 * Read from the intent and forwarded only when data exists.
	 */
	private String selectDay;

	public void checkHaveData(){
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(this, "mDailyReport/HaveData", params, new HttpResultHandler() {
            @Override
            public void onSuccess(final String result) {
				Intent intent = null;
				// Only the exact text "1" counts as having data. Anything else, such as "0", leads
				// to the no-data screen.
				if(result.equals("1")){
					if(App.getInstance().getLoginInfo().IsMultiTenant()){
						intent = new Intent(mContext,DailyReportMultipleMainActivity.class);
					}else{
						intent = new Intent(mContext,DailyReportMain4SimpleStoreActivity.class);
					}
					intent.putExtra("selectDay",selectDay);
				}else{
					intent = new Intent(mContext,DailyReportNoDataActivity.class);
				}
				// The target screen is told not to play its start animation, whichever one is
				// opened.
				intent.putExtra("showStartAnimation", false);
				jumpToActivity(intent);

				BaseApplication.getInstance().putBoolean(true, "DailyReportLook", false);

				// The screen is closed a second after the jump rather than at once.
				post(new Runnable() {
					@Override
					public void run() {
						destroyCurrentActivity();
					}
				},1000);
            }

			@Override
			public void onError(ErrorInfo error, String msg) {
				// The retry hides the error view and runs the whole check again. The view is made
				// visible for both kinds of error.
				if(error.isRetryable()){
					emptyView.showNetError(true, new View.OnClickListener() {

		                @Override
		                public void onClick(View v) {
		                    emptyView.setVisibility(View.GONE);
		                    checkHaveData();
		                }
		            });
				}else
					emptyView.showServerError();
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			protected void handStart(){
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
        });
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds only the empty view, which stays hidden unless the check fails.
		setContentView(R.layout.view_include_empty_layout);
		selectDay = getIntent().getStringExtra("selectDay");
		emptyView = (EmptyView)findViewById(R.id.emptyView);
		getContentView().setBackgroundColor(getResources().getColor(R.color.defaultBg_f6));
		emptyView.setVisibility(View.GONE);

		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("每日一报");
		// The check runs 800 ms after creation instead of inside onCreate.
		post(new Runnable() {

			@Override
			public void run() {
				checkHaveData();
			}
		},800);
	}

}
