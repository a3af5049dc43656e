/*
 * Shows one schedule memo and lets the user edit or delete it. onCreate takes a Schedule from the
 * intent, or fetches one by id through loadDetail when the network is up; both paths end in
 * setupViews, which wires the header and delete button and then calls fillData to render. Editing
 * opens CreateOrModifyScheduleActivity with request code 100, and onActivityResult swaps in the
 * returned schedule and passes it back to the caller as a "modify" result. A confirmed delete
 * updates the local table and the background task queue depending on where the record exists, then
 * returns a "delete" result and closes.
 */
package com.tormerex.cloud.schedule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.bean.ScheduleTaskType;
import com.tormerex.cloud.http.RequestCallback;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.NetworkUtil;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.schedule.R;
import com.tormerex.cloud.schedule.alarm.ScheduleAlarmHelper;
import com.tormerex.cloud.schedule.task.AddScheduleRequest;
import com.tormerex.cloud.schedule.task.ScheduleDeleteTask;
import com.tormerex.cloud.schedule.utils.ScheduleDao;
import com.tormerex.cloud.task.queue.BackgroundTask;
import com.tormerex.cloud.task.queue.RequestManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日程详情页
 */
public class ScheduleDetailActivity extends BaseActivity implements OnClickListener {
	
	private TextView titleView;
	
	private TextView contentView;
	
	private TextView timeView;
	
	private View deleteView;
	
	private Schedule schedule;
	
	private View clockView;
	
	private String type;
	
	private String selectDay;
	
	private void setupViews() {
		// The edit button is added only while the warn time is still in the future, so past
		// reminders cannot be modified from here.
		if (DateUtils.parseTime(schedule.WarnTime, "yyyy-MM-dd HH:mm") > System.currentTimeMillis()) {
			getHeadBar().setRightText("修改");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CreateOrModifyScheduleActivity.class);
					// For a repeating schedule opened from a chosen day, the editor receives that
					// day joined with the HH:mm part of WarnTime. This makes the occurrence the
					// user tapped the starting point, not the first occurrence.
					if (!TextUtils.isEmpty(schedule.Repeat) && !TextUtils.isEmpty(selectDay)) {
						intent.putExtra("time", selectDay + " " + DateUtils.formatTime(schedule.WarnTime, "yyyy-MM-dd HH:mm", "HH:mm"));
					}
					intent.putExtra("schedule", schedule);
					jumpToActivityForResult(intent, 100);
				}
				
			});
		}
		// This runs after the edit button may have been shown, so "see" mode hides it no matter
		// what the time check decided.
		if (TextUtils.equals(type, "see"))//仅查看时隐藏删除和修改
		{
			deleteView.setVisibility(View.GONE);
			getHeadBar().setRightVisible(false);
		}
		deleteView.setOnClickListener(this);
		fillData();
	}
	
	private void loadDetail(String id) {
		RequestParams params = new RequestParams(AppContext.baseParams);
		params.put("Id", id);
		HttpHelper.request(mContext, "Warn/GetWarnDetail", params, new RequestCallback<Schedule>(Schedule.class) {

			@Override
			public void onSuccess(Schedule t) {
				onLoaded(t);
			}
			
			// A null detail means the server has no such memo, so the screen shows a toast and
			// closes instead of rendering empty fields.
			public void onLoaded(Schedule schedule) {
				if (schedule != null) {
					ScheduleDetailActivity.this.schedule = schedule;
					setupViews();
				} else {
					ToastUtil.show("没有这条备忘");
					ScheduleDetailActivity.this.destroyCurrentActivity();
				}
			}
			
			@Override
			protected void handStart() {
				// The progress dialog opened here is closed in handFinish.
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
		});
	}
	
	/**
	 * Stays false until an edit returns, so before any edit the date title follows selectDay.
	 */
	private boolean timeModified;
	
	private void fillData() {
		long time;
		// Until the schedule is edited, the title shows the day passed in as SelectDay, which can
		// be a repeat occurrence, rather than the date inside WarnTime. The time line below always
		// comes from WarnTime.
		if (!TextUtils.isEmpty(selectDay) && timeModified == false) {
			time = DateUtils.parseTime(selectDay, "yyyy-MM-dd");
		} else {
			time = DateUtils.parseTime(schedule.WarnTime, "yyyy-MM-dd HH:mm");
		}
		titleView.setText(DateUtils.getDayTitle(mContext, time));
		contentView.setText(schedule.Content);
		// The clock icon is visible only when LockTime is non-empty.
		if (!TextUtils.isEmpty(schedule.LockTime)) {
			clockView.setVisibility(View.VISIBLE);
		} else {
			clockView.setVisibility(View.GONE);
		}
		timeView.setText(DateUtils.formatTime(schedule.WarnTime, "yyyy-MM-dd HH:mm", "HH:mm"));
	}
	
	private void deleteSchedule() {
		// DeleteState starts at 1 here and is raised to 2 only on the paths that queue a server
		// delete task.
		schedule.DeleteState = 1;
		// The stored copy is looked up by LocalId and the current user's Id, so the same LocalId
		// under another account is not matched.
		Schedule oldSchedule = ScheduleDao.getInstance(mContext).findFirst(Selector.from(Schedule.class).where("LocalId", "=", schedule.LocalId).and("UserId", "=", AppContext.getInstance().getCurrentUser().Id));
		if (oldSchedule != null) {// 本地有记录
			LogUtil.log("schedule--------" + oldSchedule.toString());
			if (TextUtils.isEmpty(schedule.Id)) {// 保证传递的值中有id
				schedule.Id = oldSchedule.Id;
			}
			// A delete task is queued only when the stored copy has CreateState 0, ModifyState
			// other than 1 and 2, and DeleteState other than 2. In every other case only the
			// DeleteState column is written.
			if (!TextUtils.isEmpty(oldSchedule.Id)) {// 服务器有记录
				// 满足条件时提交删除任务
				if (oldSchedule.CreateState == 0
						&& oldSchedule.ModifyState != 1
						&& oldSchedule.ModifyState != 2
						&& oldSchedule.DeleteState != 2
				) {
					schedule.DeleteState = 2;
					Map<String, String> params = new HashMap<String, String>();
					params.put("schedule", JsonUtil.toJson(schedule));
					RequestManager.addTask(new ScheduleDeleteTask("com.tormerex.dudu.action.DeleteSchedule", params));
				}
				// The row is kept and only DeleteState is updated, so the local record stays until
				// the server side is handled.
				ScheduleDao.getInstance(mContext).update(schedule, WhereBuilder.b("LocalId", "=", schedule.LocalId).and("UserId", "=", AppContext.getInstance().getCurrentUser().Id), "DeleteState");
			} else {// 服务器没有记录
				// Without a server Id there is nothing to delete remotely, so the local row is
				// removed outright.
				ScheduleDao.getInstance(mContext).delete(Schedule.class, WhereBuilder.b("LocalId", "=", schedule.LocalId).and("UserId", "=", AppContext.getInstance().getCurrentUser().Id));//服务器没有记录直接删除
				try {//删除上传服务器新增任务中的任务
					// With CreateState 1, each queued add task whose serialized schedule equals
					// this one is removed from the queue, so a memo deleted before upload is not
					// created on the server.
					if (oldSchedule.CreateState == 1) {
						List<BackgroundTask> backgroundTaskList = RequestManager.getTasks(ScheduleTaskType.ADDSCHEDULE.name());
						if (backgroundTaskList != null && !backgroundTaskList.isEmpty()) {
							for (BackgroundTask backgroundTask : backgroundTaskList) {
								if (backgroundTask instanceof AddScheduleRequest) {
									AddScheduleRequest request = (AddScheduleRequest) backgroundTask;
									String str = request.getData().values.get("schedule");
									Schedule tempSchedule = JsonUtil.fromJson(str, Schedule.class);
									if (schedule.equals(tempSchedule)) {
										RequestManager.removeTask(backgroundTask);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// A failure while cleaning the queue is only logged. The delete still goes on
					// to report success.
					e.printStackTrace();
					LogUtil.log("任务中的备忘可能未删除");
				}
			}
		} else if (!TextUtils.isEmpty(schedule.Id)) {// 本地没有，服务器有
			LogUtil.log("mSchedule--------" + schedule.toString());
			schedule.DeleteState = 2;
			Map<String, String> params = new HashMap<String, String>();
			params.put("schedule", JsonUtil.toJson(schedule));
			RequestManager.addTask(new ScheduleDeleteTask("com.tormerex.dudu.action.DeleteSchedule", params));
		}
		
		// The alarm helper is called on every path, including when there is neither a local row
		// nor an Id.
		ScheduleAlarmHelper.getInstance(mContext).updateAlarm(schedule);
		ToastUtil.show("删除成功");
		Intent intent = new Intent();
		intent.putExtra("schedule", schedule);
		intent.putExtra("type", "delete");
		// oldWarnTime carries the schedule's current WarnTime, which is unchanged by deletion.
		intent.putExtra("oldWarnTime", schedule.WarnTime);
		setResult(RESULT_OK, intent);
		destroyCurrentActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 100) {
			schedule = (Schedule) data.getSerializableExtra("schedule");
			timeModified = true;//修改后按新的提醒时间显示日期
			fillData();
			// The edited schedule is passed back tagged "modify". The caller receives it whenever
			// this screen later finishes.
			data.putExtra("type", "modify");
			setResult(RESULT_OK, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == deleteView) {
			DialogUtil.createDialogBuilder(mContext).setMessage("是否删除当前备忘？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteSchedule();
				}
			}).setNegativeButton("取消", null).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity_schedule_detail_layout);
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		schedule = (Schedule) intent.getSerializableExtra("schedule");
		selectDay = intent.getStringExtra("SelectDay");
		getHeadBar().setTitleText("备忘详情");
		deleteView = findViewById(R.id.deleteView);
		titleView = (TextView) findViewById(R.id.titleView);
		contentView = (TextView) findViewById(R.id.contentView);
		timeView = (TextView) findViewById(R.id.timeView);
		clockView = findViewById(R.id.clockView);
		type = intent.getStringExtra("type");
		// A passed-in schedule takes priority over an id, and with neither the screen closes at
		// once. Without a network the screen stays open with empty views.
		if (schedule != null) {
			setupViews();
		} else if (!TextUtils.isEmpty(id)) {
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				loadDetail(id);
			} else {
				ToastUtil.show("网络为连接，请检查网络状态");
			}
		} else {
			destroyCurrentActivity();
		}
	}
	
}
