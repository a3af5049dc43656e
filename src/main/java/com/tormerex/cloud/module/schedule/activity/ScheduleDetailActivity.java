/*
 * Shows the details of one schedule memo, taking the Schedule from the launching Intent or, when
 * only an "id" extra is given, fetching it from the "Warn/GetWarnDetail" endpoint. Once a schedule
 * is held, setupView decides whether editing and deletion are offered, and showScheduleInfo fills
 * the views. An edit returns through onActivityResult, which replaces the held schedule and
 * forwards the result tagged "modify". A delete asks for confirmation, then updates the local
 * database, the background task queue and the cache before returning a result tagged "delete".
 */
package com.tormerex.cloud.module.schedule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.bean.schedule.ScheduleTaskType;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.module.schedule.cache.ScheduleCache;
import com.tormerex.cloud.module.schedule.database.ScheduleDao;
import com.tormerex.cloud.module.schedule.task.AddScheduleTask;
import com.tormerex.cloud.module.schedule.task.DeleteScheduleTask;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Null until it arrives from the Intent or the server. setupView, showScheduleInfo and
	 * deleteSchedule all dereference it, and the delete listener is attached only in setupView, so
	 * they run only once it is set.
	 */
	private Schedule schedule;
	/**删除按钮*/
	private View deleteView;
	/** 年月日 */
	private TextView titleView;
	/** 备忘内容*/
	private TextView contentView;
	/**时间*/
	private TextView timeView;
	/**上锁*/
	private View clockView;
	/**见到哪个页面来的*/
	private String type;
	/**当前选中时间*/
	private String selectDay;
	/**是否修改过*/
	private boolean modified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity_schedule_detail_layout);
		Intent intent = getIntent();
		// The "id" extra is used only when no "schedule" extra was supplied.
		String notifyId = intent.getStringExtra("id");
		schedule = (Schedule) intent.getSerializableExtra("schedule");
		selectDay = intent.getStringExtra("SelectDay");
		initView();
		if (schedule != null) {
			setupView();
		}else {
			if (TextUtils.isEmpty(notifyId)) {
				// With neither a schedule nor an id there is nothing to show, so the page closes
				// at once.
				destroyCurrentActivity();
			}else {
				if (SystemUtil.isNetworkAvailable(mContext)) {
					loadSchedule(notifyId);
				}else {
					// Without a network, setupView is never called, so the page stays empty and
					// the delete button has no listener.
					ToastUtil.show("网络为连接，请检查网络状态");
				}
			}
		}
	}
	
	
	/**
	 * 
	*Title: initView
	*Description:初始化首view
	 */
	private void initView(){
		getHeadBar().setTitleText("备忘详情");
		deleteView = findViewById(R.id.deleteView);
		titleView = (TextView) findViewById(R.id.titleView);
		contentView = (TextView) findViewById(R.id.contentView);
		timeView = (TextView) findViewById(R.id.timeView);
		clockView = findViewById(R.id.clockView);
		type = getIntent().getStringExtra("type");
	}
	
	/**
	 * 根据备忘id获取备忘对象
	 */
	private void loadSchedule(String id) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("Id", id);
		// The response is parsed into a Schedule. handleSchedule either stores it and builds the
		// page or, on a null result, shows a toast and closes the page. The loading dialog is open
		// from handStart until handFinish.
		HttpUtil.request(mContext, "Warn/GetWarnDetail", params, new ObjectResponseHandler(Schedule.class) {
			
			@Override
			public void onSuccess(Object object) {
				handleSchedule((Schedule) object);
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			public void handleSchedule(Schedule schedule) {
				if (schedule != null) {
					ScheduleDetailActivity.this.schedule = schedule;
					setupView();
				}else {
					ToastUtil.show("没有这条备忘");
					destroyCurrentActivity();
				}
			}
		});
	}
	
	
	/**
	 * 
	*Title: setupView
	*Description:处理页面展示相关
	 */
 	private void setupView() {
		long time = System.currentTimeMillis();
		
		// The "修改" button is added only when WarnTime is later than now. An unparsable or past
		// time leaves it hidden. Request code 100 must match the check in onActivityResult.
		if (DateUtil.parseToMillis(schedule.WarnTime, "yyyy-MM-dd HH:mm") > time) {//已过期的备忘不能修改
			getHeadBar().setRightText("修改");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CreateOrModifyScheduleActivity.class);
					// For a repeating schedule opened from a chosen day, the edit screen gets that
					// day joined to WarnTime's HH:mm. For example, selectDay "yyyy-MM-dd" plus "
					// 08:30" gives a full "yyyy-MM-dd HH:mm" string.
					if(!TextUtils.isEmpty(schedule.Repeat) && !TextUtils.isEmpty(selectDay)){
						String time = DateUtil.convertDateFormat(schedule.WarnTime, "yyyy-MM-dd HH:mm", "HH:mm");
						intent.putExtra("time", selectDay + " " + time);
					}
					intent.putExtra("schedule", schedule);
					jumpToActivityForResult(intent, 100);
				}
			});
		}
		
		// View-only mode hides the delete view and also the right button that the previous block
		// may have shown.
		if(TextUtils.equals(type, "see")){//只查看，不能修改和删除
			deleteView.setVisibility(View.GONE);
			getHeadBar().setRightVisible(false);
		}
		deleteView.setOnClickListener(this);
		
		showScheduleInfo();
	}
 	
 	/**
 	 * 
 	*Title: showScheduleInfo
 	*Description:展示备忘详情数据
 	 */
	private void showScheduleInfo() {
	    	long time = 0;//由哪个页面过来的决定时间的获取方式
	    	// Before any edit, the title shows the selected day. After an edit returns, modified
	    	// is true, so the title follows the new WarnTime instead.
	    	if(!TextUtils.isEmpty(selectDay) && modified == false){//未修改过时使用选中日期
	    		 time = DateUtil.parseToMillis(selectDay, "yyyy-MM-dd");
	    	}else{
	    		time = DateUtil.parseToMillis(schedule.WarnTime, "yyyy-MM-dd HH:mm");
	    	}
        titleView.setText(DateUtil.formatDateTime(mContext, time));
        contentView.setText(schedule.Content);
        // The lock icon is visible only when LockTime is non-empty.
        clockView.setVisibility(TextUtils.isEmpty(schedule.LockTime) ? View.GONE : View.VISIBLE);
        timeView.setText(DateUtil.convertDateFormat(schedule.WarnTime, "yyyy-MM-dd HH:mm", "HH:mm"));
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Assumes the edit screen always returns a non-null Intent with RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {//修改页面返回
				schedule = (Schedule) data.getSerializableExtra("schedule");
				modified = true;
				showScheduleInfo();
				// The edit screen's own Intent is passed back to this page's caller, tagged
				// "modify". A later delete replaces it through the setResult in deleteSchedule.
				data.putExtra("type", "modify");//结果类型标记为修改
				setResult(RESULT_OK, data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == deleteView) {
			DialogBuilderFactory.createBuilder(mContext).setMessage("是否删除当前备忘？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteSchedule();
				}
			}).setNegativeButton("取消", null).show();
		}
	}
	
	/**
	 * 
	*Title: deleteSchedule
	*Description:删除备忘
	 */
	private void deleteSchedule() {
		// DeleteState starts at 1 and is raised to 2 only on the paths that queue a
		// DeleteScheduleTask.
		schedule.DeleteState = 1;
		// The local row is matched by LocalId together with the logged-in user's Id.
		Schedule innerSchedule = ScheduleDao.getInstance(mContext).queryFirst(Selector.from(Schedule.class).where("LocalId", "=", schedule.LocalId).and("UserId", "=", App.getInstance().getLoginInfo().Id));
		if (innerSchedule == null) {// 数据库中不存在
			// If the schedule is not stored locally, a server delete is queued only when a server
			// Id is known. Otherwise nothing persistent changes, and only the cache and the result
			// are updated below.
			if (!TextUtils.isEmpty(schedule.Id)) {
				LogManager.debug("mSchedule--------" + schedule.toString());
				schedule.DeleteState = 2;
				Map<String, String> values = new HashMap<String, String>();
				values.put("schedule", JsonUtils.toJson(schedule));
				BackgroundTaskManager.addTask(new DeleteScheduleTask("com.tormerex.dudu.action.DeleteSchedule", values));
			}
		}else {
			LogManager.debug("schedule--------" + innerSchedule.toString());
			// Takes the server Id from the stored row when the held object lacks one, so the
			// updates below use it.
			if (TextUtils.isEmpty(schedule.Id)) {
				schedule.Id = innerSchedule.Id;
			}
			if (!TextUtils.isEmpty(innerSchedule.Id)) {// 已有服务端Id
				// No delete task is queued while the row has a nonzero CreateState, a ModifyState
				// of 1 or 2, or a DeleteState of 2. In every case the DeleteState column is still
				// written below.
				if (innerSchedule.CreateState != 0 || innerSchedule.ModifyState == 1 || innerSchedule.ModifyState == 2 || innerSchedule.DeleteState == 2) {
				}else {
					schedule.DeleteState = 2;
					Map<String, String> values = new HashMap<String, String>();
					values.put("schedule", JsonUtils.toJson(schedule));
					BackgroundTaskManager.addTask(new DeleteScheduleTask("com.tormerex.dudu.action.DeleteSchedule", values));
				}
				// Only the DeleteState column is written, so the row stays in the table marked for
				// deletion.
				ScheduleDao.getInstance(mContext).updateObject(schedule, WhereBuilder.b("LocalId", "=", schedule.LocalId).and("UserId", "=", App.getInstance().getLoginInfo().Id), "DeleteState");
			}else {// 尚无服务端Id，直接删除本地数据
				// A row with no server Id is removed outright.
				ScheduleDao.getInstance(mContext).deleteByWhere(Schedule.class, WhereBuilder.b("LocalId", "=", schedule.LocalId).and("UserId", "=", App.getInstance().getLoginInfo().Id));
				//删除后台中尚未执行完的添加任务
				try {
					// A CreateState of 1 means an add may still be pending. Each queued
					// AddScheduleTask's schedule JSON is decoded and compared with equals, and any
					// match is dropped from the queue. Any exception is only logged, and the
					// deletion still finishes.
					if (innerSchedule.CreateState == 1) {
						List<BackgroundTask> tasks = BackgroundTaskManager.getTasksByType(ScheduleTaskType.ADDSCHEDULE.name());
						if (tasks != null && tasks.isEmpty() == false) {
							for(BackgroundTask task : tasks){
								if (task instanceof AddScheduleTask) {
									String taskSchedule = ((AddScheduleTask)task).getTaskObject().values.get("schedule");
									Schedule cSchedule = JsonUtils.toObject(taskSchedule, Schedule.class);
									if (schedule.equals(cSchedule)) {
										BackgroundTaskManager.removeTask(task);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogManager.debug("任务中的备忘可能未删除");
				}
			}
		}
		// Every path reaches here, so the cache entry, the toast and the "delete" result happen
		// however the database was handled.
		ScheduleCache.getInstance(mContext).removeSchedule(schedule);
		ToastUtil.show("删除成功");
		Intent result = new Intent();
		result.putExtra("schedule", schedule);
		result.putExtra("type", "delete");
		// Matches the "schedule" extra's WarnTime, since deleteSchedule never changes that field.
		result.putExtra("oldWarnTime", schedule.WarnTime);// 传递原提醒时间
		setResult(RESULT_OK, result);
		destroyCurrentActivity();// 删除后退出页面
	}

	
	
}
