/*
 * Lists training tasks as an expandable list with pull-to-refresh and paging, with each task a
 * group and its stages the children. Role and status come from intent extras and are sent as
 * "type" and "statu", and the role also picks MasterTask or ApprenticeTask for the response items.
 * A group can expand only for role 0, status 0 and a non-empty stage list. Such groups are
 * expanded as they are bound. Tapping any other group opens TrainingTaskInfoActivity with the
 * task, role and status, while tapping an expandable group does nothing. Stage rows report through
 * helperCallback, so activity results reach the row that opened another screen.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.RefreshActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.training.ApprenticeTask;
import com.tormerex.cloud.bean.training.MasterTask;
import com.tormerex.cloud.bean.training.Stage;
import com.tormerex.cloud.bean.training.Task;
import com.tormerex.cloud.module.training.binding.StageViewHolder;
import com.tormerex.cloud.module.training.binding.TaskItemBinder;
import com.tormerex.cloud.refresh.ExpandableListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ExpandableListViewEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrainingTasksActivity extends RefreshActivity {
	/**
	 * Both are read from the intent in buildTaskAdapter, defaulting to 0, and are then used by the
	 * request, the binders, canExpand and the title.
	 */
	private int userRole, taskStatus;
	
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

	protected ExpandableListPage<Task, Stage> buildTaskAdapter() {
		userRole = getIntent().getIntExtra("userRole", 0);
		// The default here is 0, while TrainingTaskInfoActivity uses -1. The value read is passed
		// on to the detail screen unchanged.
		taskStatus = getIntent().getIntExtra("taskStatu", 0);
		
		return new ExpandableListPage<Task, Stage>(TrainingTasksActivity.this) {
			protected RefreshListConfig createRefreshListConfig() {
				// BOTH turns on pull-to-refresh and load-more. The expandable layout, its refresh
				// view, the view stub and the empty layout all come from these ids.
				return new RefreshListConfig(RefreshMode.BOTH, null, MasterTask.class, R.layout.activity_base_expandable_refresh_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
			}
			
			@Override
			protected int initGroupLayout() {
				return R.layout.training_item_tast_layout;
			}
			
			protected int initChildLayout() {
				return R.layout.training_item_stage_layout;
			}
			
			@Override
			protected PageRequest2<Task> initRefreshRequest() {
				// Items are parsed as MasterTask for role 0 and ApprenticeTask otherwise, and
				// bindGroup casts them back using the same rule.
				return new ListRequest<Task>(this, "TrainingTask/GetTrainingTasks", userRole == 0 ? MasterTask.class : ApprenticeTask.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("type", String.valueOf(userRole));
						params.put("statu", String.valueOf(taskStatus));
					}
				};
			}
			
			@Override
			protected boolean onLoadResult(int page, ArrayList<Task> oldData, ArrayList<Task> newData) {
				// This runs once per loaded page, so the first stage of each page's first task
				// opens. Example: loading page 2 also opens the first stage of page 2's first
				// task.
				if (newData != null && newData.size() > 0 && newData.get(0).Stages != null && newData.get(0).Stages.size() > 0) {
					newData.get(0).Stages.get(0).Expand = true;
				}
				return super.onLoadResult(page, oldData, newData);
			}

			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshListConfig();
			}
			
			@Override
			protected void bindGroupData(ViewHolder holder, Task item, int position, boolean isExpanded) {
				bindGroup(holder, item, position, isExpanded);
			}
			
			@Override
			protected void bindChildData(ViewHolder holder, Stage item, int groupPosition, int childPosition) {
				bindChild(holder, item, groupPosition, childPosition);
			}
			
			protected void bindGroup(ViewHolder holder, Task item, int position, boolean isExpanded) {
				boolean canExpand = canExpand(item);
				if (userRole == 0) {
					MasterTask mt = (MasterTask) item;
					TaskItemBinder.bindMasterItem(mContext, holder, mt, position, taskStatus, canExpand);
				}
				else {
					ApprenticeTask at = (ApprenticeTask) item;
					TaskItemBinder.bindApprenticeItem(mContext, holder, at, position, taskStatus, canExpand);
				}
				
				if (canExpand && !isExpanded) {
					// Expandable groups are opened as soon as they are bound. Because onGroupClick
					// consumes every tap, this is the only way a group gets expanded.
					listView.expandGroup(position);
				}
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected List<Stage> getChilds(Task item) {
				return getStages(item);
			}
			
			protected List<Stage> getStages(Task item) {
				return item.Stages;
			}
			
			protected void bindChild(ViewHolder holder, Stage item, int groupPosition, int childPosition) {
				// The task id comes from the parent group; the stage's own position numbers its row.
				StageViewHolder.obtain(holder, helperCallback).bind(childPosition, mContext, getList().get(groupPosition).Id, item, userRole, taskStatus);
			}
			
		};
	}
	
	/** 是否可以展开某个任务 */
	private boolean canExpand(Task item) {
		// Example: role 0, status 0 and three stages gives true. The same task with status 1, or
		// seen by role 1, gives false, so a tap opens the detail screen instead.
		return userRole == 0 && taskStatus == 0 && item.Stages != null && item.Stages.size() > 0;
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return buildTaskAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText(taskStatus == 0 ? "我的任务" : "历史任务");
		ExpandableListViewEx listView = ((ExpandableListPage<?, ?>) getRefreshProxy()).getListView();
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View v, int groupPosition, long id) {
				// The proxy is held through wildcards, so the clicked group's item is cast back to
				// Task.
				Task item = (Task) ((ExpandableListPage<?, ?>) getRefreshProxy()).getList().get(groupPosition);
				if (!canExpand(item)) {
					Intent intent = new Intent(mContext, TrainingTaskInfoActivity.class);
					intent.putExtra("task", item);
					intent.putExtra("userRole", userRole);
					intent.putExtra("taskStatu", taskStatus);
					jumpToActivity(intent);
				}
				// Returning true consumes the tap, so the list never expands or collapses a group
				// by itself.
				return true;
			}
		});
		listView.setDivider(null);
		startRefreshing();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return of 1 from the helper means its data changed, so groups and children are
		// rebound.
		if (currentHelper != null && currentHelper.onActivityResult(requestCode, resultCode, data) == 1) {
			((ExpandableListPage<Task, Stage>) getRefreshProxy()).notifyDataSetChanged();
		}
	}
	
}
