/*
 * Shows the master's training counts and opens other training screens when one of five sections is
 * tapped. onCreate makes this activity the click listener for the five section layouts and binds
 * the four count labels. It then calls loadStatistics, which requests the statistics with the
 * session parameters; on success it stores the result in masterConfig and writes each count into
 * its label with a unit suffix. onClick matches the tapped view by reference against the stored
 * layouts, so those fields must be assigned before any click arrives.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.training.MasterConfig;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;

public class TrainingMasterActivity extends BaseActivity implements View.OnClickListener {

	private View taskLayout;
	private View historyLayout;
	private View orderLayout;
	private View medalLayout;
	private View adviceLayout;

	private TextView taskCountView;
	private TextView medalCountView;
	private TextView adviceCountView;
	private TextView historyTaskCountView;

	/**
	 * Null until the statistics request succeeds; only the success callback assigns it.
	 */
	private MasterConfig masterConfig;

	/**
	 * 加载个人的统计数据
	 */
	private void loadStatistics() {
		RequestParams params = new RequestParams(App.sessionParams);
		// Only onSuccess is overridden, so this code leaves the labels unchanged when the request
		// fails.
		HttpUtil.request(mContext, "TrainingTask/GetMasterStatistic", params, new ObjectResponseHandler<MasterConfig>(MasterConfig.class, false, false) {
			@Override
			public void onSuccess(MasterConfig obj) {
				showStatistics(obj);
			}

			/*
			 * 显示数据
			 */
			public void showStatistics(MasterConfig config) {
				masterConfig = config;
				// Each label is the count plus a fixed suffix, for example CurrentTask 3 shows
				// "3个任务".
				taskCountView.setText(masterConfig.CurrentTask + "个任务");
				medalCountView.setText(masterConfig.Medal + "枚");
				adviceCountView.setText(masterConfig.Advice + "条建议");
				historyTaskCountView.setText(masterConfig.HistoryTask + "个任务");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Stays null when the view is none of the five layouts, so no screen is opened.
		Intent intent = null;
		String type = "type";
		if (v == taskLayout) {
			intent = new Intent(mContext, TrainingTasksActivity.class);
			// Both task entries open the same list screen with userRole 0; only taskStatu differs,
			// 0 for the task entry and 1 for the history entry.
			intent.putExtra("userRole", 0);
			intent.putExtra("taskStatu", 0);
		} else if (v == historyLayout) {
			intent = new Intent(mContext, TrainingTasksActivity.class);
			intent.putExtra("userRole", 0);
			intent.putExtra("taskStatu", 1);
		} else if (v == medalLayout) {
			intent = new Intent(mContext, MedalListActivity.class);
			// The "type" key holds the same value 0 for both the medal and the advice screens.
			intent.putExtra(type, 0);
		} else if (v == orderLayout) {
			intent = new Intent(mContext, MasterOrderActivity.class);
		} else if (v == adviceLayout) {
			intent = new Intent(mContext, AdviceListActivity.class);
			intent.putExtra(type, 0);
		}
		if (intent != null) {
			jumpToActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_activity_master_layout);
		getHeadBar().setTitleText("我是师傅");
		taskLayout = findViewById(R.id.taskLayout);
		taskLayout.setOnClickListener(this);
		historyLayout = findViewById(R.id.historyLayout);
		historyLayout.setOnClickListener(this);
		orderLayout = findViewById(R.id.orderLayout);
		orderLayout.setOnClickListener(this);
		medalLayout = findViewById(R.id.medalLayout);
		medalLayout.setOnClickListener(this);
		adviceLayout = findViewById(R.id.adviceLayout);
		adviceLayout.setOnClickListener(this);

		taskCountView = (TextView) findViewById(R.id.taskCountView);
		medalCountView = (TextView) findViewById(R.id.medalCountView);
		adviceCountView = (TextView) findViewById(R.id.adviceCountView);
		historyTaskCountView = (TextView) findViewById(R.id.historyTaskCountView);
		// Runs after the count labels are bound, because the success callback writes into them.
		loadStatistics();
	}

}
