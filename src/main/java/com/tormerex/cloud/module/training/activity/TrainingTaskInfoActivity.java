/*
 * Shows one training task as a header card above its stages, for either the master (role 0) or an
 * apprentice (role 1). Task, role and status come from intent extras. When no task object is
 * passed, only a task id and a master flag are given. The page requests the task by id and type,
 * stores the parsed MasterTask or ApprenticeTask, and binds it into a list header inflated before
 * the adapter is set. It then returns the stages with the first one expanded. Masters get a
 * head-bar action that opens TrainingMemberActivity with request code 300, and an OK result from
 * it reloads the task.
 */
package com.tormerex.cloud.module.training.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.ApprenticeTask;
import com.tormerex.cloud.bean.training.MasterTask;
import com.tormerex.cloud.bean.training.Stage;
import com.tormerex.cloud.bean.training.Task;
import com.tormerex.cloud.module.training.binding.StageViewHolder;
import com.tormerex.cloud.module.training.binding.TaskItemBinder;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;

import java.util.ArrayList;
import java.util.Map;

public class TrainingTaskInfoActivity extends RefreshListActivity implements View.OnClickListener {
	/**
	 * Inflated in initListViewBeforeSetAdapter and rebound on each response. Its item layout stays
	 * hidden until the first task arrives.
	 */
	private View headerView;
	private String taskId;
	/**
	 * taskStatus is -1 when no status extra was given. The first response then fills it from the
	 * task's Finished value.
	 */
	private int userRole, taskStatus;
	private Task currentTask;
	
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

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected ListPage<Stage> buildStageAdapter() {
		currentTask = (Task) getIntent().getSerializableExtra("task");
		userRole = getIntent().getIntExtra("userRole", 0);
		// The extra key is "taskStatu", matching what TrainingTasksActivity puts.
		taskStatus = getIntent().getIntExtra("taskStatu", -1);
		if (currentTask == null) {
			taskId = getIntent().getStringExtra("taskId");
			String master = getIntent().getStringExtra("master");
			// With no task object, the role comes from the "master" extra: "1" gives 0 (master),
			// and any other value or none gives 1.
			userRole = "1".equals(master) ? 0 : 1;
		}
		else {
			taskId = currentTask.Id;
		}
		if (userRole == 0) {
			getHeadBar().setRightText("调整学员");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TrainingTaskInfoActivity.this, TrainingMemberActivity.class);
					intent.putExtra("taskId", taskId);
					intent.putExtra("canAdd", true);
					intent.putExtra("canChange", true);
					// Request code 300 is matched in onActivityResult to reload the task after the
					// member list may have changed.
					jumpToActivityForResult(intent, 300);
				}
			});
		}

		return new ListPage<Stage>(this) {
			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshListConfig();
			}
			
			protected RefreshListConfig createRefreshListConfig() {
				return new RefreshListConfig(RefreshMode.NONE, null, Stage.class, R.layout.view_include_empty_layout);
			}
			
			@Override
			protected ViewTypeProvider<Stage> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Stage>(R.layout.training_item_stage_layout);
			}

			@Override
			protected PageRequest2<Stage> initRefreshRequest() {
				// The response class follows the role, and bindTaskHeader casts currentTask back
				// to that same class, so role and type must agree.
				return new ConvertRequest<Task, Stage>(this, "TrainingTask/GetTrainingTaskById", userRole == 0 ? MasterTask.class : ApprenticeTask.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("id", taskId);
						params.put("type", String.valueOf(userRole));
					}
					
					@Override
					protected ArrayList<Stage> parseResult(Task t) {
						currentTask = t;
						// A status passed in the intent wins. Only -1 is replaced, so later
						// reloads keep the first value.
						if (taskStatus == -1) {
							taskStatus = currentTask.Finished;
						}
						// The header is rebound on every load, so a reload after member changes
						// also refreshes the card.
						bindTaskHeader(new ViewHolder(headerView));
						headerView.findViewById(R.id.itemLayout).setVisibility(View.VISIBLE);
						if (t.Stages != null && t.Stages.size() > 0) {
							// The first stage opens by default, and a null or empty stage list is
							// left alone.
							t.Stages.get(0).Expand = true;
						}
						return t.Stages;
					}
				};
			}

			@Override
			protected void initListViewBeforeSetAdapter(ListViewEx listView) {
				super.initListViewBeforeSetAdapter(listView);
				// The header is added before the adapter is attached, and its item layout is
				// hidden so no empty card shows before data arrives.
				headerView = LayoutInflater.from(mContext).inflate(R.layout.training_item_tast_layout, null);
				listView.addHeaderView(headerView);
				headerView.findViewById(R.id.itemLayout).setVisibility(View.GONE);
			}
			
			@Override
			protected void bindItemData(ViewHolder holder, Stage item, int position) {
				bindStage(holder, item, position);
			}
			
			protected void bindStage(ViewHolder holder, Stage item, int position) {
				// This screen passes the role and task status as they are, while
				// TrainingResultActivity passes its own values.
				StageViewHolder.obtain(holder, helperCallback).bind(position, mContext, taskId, item, userRole, taskStatus);
			}
		};
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return buildStageAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("任务明细");
		// headerView must already be inflated here, which relies on the list page having run
		// initListViewBeforeSetAdapter during super.onCreate.
		headerView.setVisibility(View.VISIBLE);
		startRefreshing();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The member screen returned OK, so the whole task, header and stages included, is fetched
		// again.
		if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
			startRefreshing();
		}
		// A return of 1 from the helper means its data changed, so all rows are rebound.
		if (currentHelper != null && currentHelper.onActivityResult(requestCode, resultCode, data) == 1) {
			((ListPage<Stage>) getRefreshProxy()).notifyDataSetChanged();
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void bindTaskHeader(ViewHolder holder) {
		// userRole 0 matches the MasterTask class requested above, and any other role matches
		// ApprenticeTask.
		if (userRole == 0) {
			MasterTask mt = (MasterTask) currentTask;
			TaskItemBinder.bindMasterItem(mContext, holder, mt, 0, taskStatus, true);
		}
		else {
			ApprenticeTask at = (ApprenticeTask) currentTask;
			TaskItemBinder.bindApprenticeItem(mContext, holder, at, 0, taskStatus, true);
		}
	}

	@Override
	public void onClick(View v) {

	}
}
