/*
 * Shows one user's per-stage results for a training task as a list with no pull-to-refresh. The
 * list page posts the task id and target user id, and parseResult keeps the response and works out
 * three things: whether the task has ended (buildStageAdapter), whether signing is still open, and
 * the viewer's role. It then returns the stages for StageViewHolder to bind. While signing is
 * open, a receiver listens for the server day-changed broadcast. Once the end time has passed, it
 * switches the rows to ended mode and unregisters itself. Row helpers report through
 * helperCallback, so activity results reach the row that opened another screen.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.training.Stage;
import com.tormerex.cloud.bean.training.TrainingResult;
import com.tormerex.cloud.module.training.binding.StageViewHolder;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

//结果明细
public class TrainingResultActivity extends RefreshListActivity {
	private String taskId;
	private String userId, userName;
	/**
	 * userRole is 0 when the signed-in user is the task master, 1 when viewing their own result
	 * and 2 otherwise. buildStageAdapter is 0 while the end time is still ahead of server time and
	 * 1 once it has passed. Both are set in parseResult before any stage is bound.
	 */
	private int userRole, buildStageAdapter;
	/**
	 * receiverRegistered lets onDestroy unregister dayChangedReceiver only while it is still
	 * registered.
	 */
	private boolean canSign, receiverRegistered;
	private TrainingResult trainingResult;
	
	/**
	 * The row helper that last jumped to another screen. It is cleared when that same helper is
	 * bound again, since its row may now show a different stage.
	 */
	private StageViewHolder currentHelper;
	private StageViewHolder.StageCallback helperCallback = new StageViewHolder.StageCallback() {
		@Override
		public BaseActivity getActivity() {
			return mContext;
		}
		@Override
		public void onBound(StageViewHolder helper) {
			if (currentHelper == helper) {
				currentHelper = null;
			}
		}
		@Override
		public void onBeforeJump(StageViewHolder helper) {
			currentHelper = helper;
		}
	};
	
	private BroadcastReceiver dayChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// trainingResult is set before this receiver is ever registered, because registration
			// happens only inside parseResult.
			long endMillis = DateUtil.parseToMillis(trainingResult.EndTime, "yyyy-MM-dd HH:mm:ss");
			// If the end time is not after server time, the task has ended. Otherwise the receiver
			// stays registered and checks again on the next day change.
			if (endMillis <= TimeManager.getInstance().getServerTime()) {
				buildStageAdapter = 1;
				notifyDataSetChanged();
				ToastUtil.show("任务已结束");
				// Clearing the flag here stops onDestroy from unregistering a second time, which
				// would throw IllegalArgumentException.
				unregisterReceiver(this);
				receiverRegistered = false;
			}
		}
	};

	protected ListPage<Stage> createStagePage() {
		// The extras are read when the page is built, so taskId and userId are set before the
		// request fills its params.
		taskId = getIntent().getStringExtra("taskId");
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		
		return new ListPage<Stage>(this) {
			@Override
			protected void bindItemData(ViewHolder holder, Stage item, int position) {
				bindStage(holder, item, position);
			}
			
			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshListConfig();
			}

			protected RefreshListConfig createRefreshListConfig() {
				// No pull-to-refresh or paging, and the empty layout shows when no stages come
				// back.
				return new RefreshListConfig(RefreshMode.NONE, null, Stage.class, R.layout.view_include_empty_layout);
			}

			@Override
			protected ViewTypeProvider<Stage> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Stage>(R.layout.training_item_stage_layout);
			}
			
			protected void bindStage(ViewHolder holder, Stage item, int position) {
				// The role is passed offset by 2, so a master viewing a result (role 0) reaches
				// the helper as 2 and any other viewer as 3 or 4.
				StageViewHolder.obtain(holder, helperCallback).bind(position, mContext, taskId, item, userRole + 2, buildStageAdapter, userId, userName, canSign);
			}

			@Override
			protected PageRequest2<Stage> initRefreshRequest() {
				return new ConvertRequest<TrainingResult, Stage>(this, "TrainingTask/GetTrainingTaskResult", TrainingResult.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("id", taskId);
						params.put("targetUserId", userId);
					}
					
					@Override
					protected ArrayList<Stage> parseResult(TrainingResult t) {
						// The whole response is kept so dayChangedReceiver can read EndTime later.
						trainingResult = t;
						long endMillis = DateUtil.parseToMillis(t.EndTime, "yyyy-MM-dd HH:mm:ss");
						long serverTime = TimeManager.getInstance().getServerTime();
						// Example: an end time one hour after server time gives buildStageAdapter
						// 0. If the result is also unsigned and not abnormal, canSign is true.
						buildStageAdapter = endMillis > serverTime ? 0 : 1;
						canSign = !t.HasSignature && endMillis > serverTime && !t.IsAbnormal;
						if (canSign) {
							// The receiver is registered only while signing is open, because only
							// then can a day change alter what the rows show.
							registerReceiver(dayChangedReceiver, new IntentFilter("com.tormerex.dudu.action.ServerDayChanged"));
							receiverRegistered = true;
						}
						// The master check comes first, so a master looking at their own result
						// gets role 0 rather than 1.
						if (TextUtils.equals(t.MasterId, App.getInstance().getLoginInfo().Id)) {
							userRole = 0;
						}
						else if (TextUtils.equals(userId, App.getInstance().getLoginInfo().Id)) {
							userRole = 1;
						}
						else {
							userRole = 2;
						}
						return t.Stages;
					}
				};
			}
		};
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return createStagePage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("学习明细");
		startRefreshing();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return of 1 from the helper means its data changed, so every row is rebound. Any other
		// value leaves the list untouched.
		if (currentHelper != null && currentHelper.onActivityResult(requestCode, resultCode, data) == 1) {
			((ListPage<?>) getRefreshProxy()).notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when never registered or when the receiver already unregistered itself after the
		// task ended.
		if (receiverRegistered)
			unregisterReceiver(dayChangedReceiver);
	}
	
}
