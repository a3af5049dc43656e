/*
 * Shows the user's schedules in a refreshable list fed by both the server and the local
 * ScheduleDao database. createPresenter supplies an anonymous ListPage that binds each row and
 * requests "Warn/GetMyWarns". Each server page is saved to the database and then shown as read
 * back from it. When offline, onDoLoadData pages straight from the database until a server load
 * has succeeded. Tapping a row or the add button opens the detail or create screen for a result,
 * and onScheduleChanged patches the in-memory list without reloading.
 */
package com.tormerex.cloud.module.schedule.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.schedule.activity.CreateOrModifyScheduleActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleDetailActivity;
import com.tormerex.cloud.module.schedule.database.ScheduleDao;
import com.tormerex.cloud.module.schedule.database.ScheduleRules;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 备忘列表
 */
public class ScheduleListFragment extends BaseListFragment {

	/**
	 * Whether the last computed page was full. It starts false, so the first offline onDoLoadData
	 * call skips the database read and only computes this flag from the current list.
	 */
	private boolean hasMore;
	/**
	 * Set once onLoadResult has handled a server page; after that, offline loads no longer replace
	 * the list from the database.
	 */
	private boolean loadSuccess;

	private void openScheduleDetail(Schedule schedule) {
		Intent intent = new Intent(baseActivity, ScheduleDetailActivity.class);
		intent.putExtra("schedule", schedule);
		// Request code 102 keeps this result apart from the create screen's 101.
		baseActivity.jumpToActivityForResult(intent, 102);
	}

	private void openCreateSchedule() {
		Intent intent = new Intent(baseActivity, CreateOrModifyScheduleActivity.class);
		// Passes a new empty Schedule under the same "schedule" key the detail screen uses.
		intent.putExtra("schedule", new Schedule());
		baseActivity.jumpToActivityForResult(intent, 101);
	}

	@Override
	protected RefreshProxy createPresenter() {
		return createScheduleListHelper();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		view.findViewById(R.id.ll_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCreateSchedule();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openScheduleDetail((Schedule) getList().get(position));
			}
		});
		// Starts the first load as soon as the views and listeners are in place.
		refreshData();
	}

	/**
	 * Applies a reported change: "add" inserts, "modify" replaces, and any other type, null
	 * included, removes. Matching uses Schedule's equals, and Collections.sort requires Schedule
	 * to be Comparable.
	 */
	public void onScheduleChanged(Schedule schedule, String scheduleType) {
		if (TextUtils.equals(scheduleType, "add")) {
			// 添加
			getList().add(schedule);
			Collections.sort(getList());

		} else if (TextUtils.equals(scheduleType, "modify")) {
			// 修改
			if (getList().contains(schedule)) {
				// Removing and then re-adding swaps the stored instance for the changed one. A
				// schedule not already present is not added.
				getList().remove(schedule);
				getList().add(schedule);
			}

			Collections.sort(getList());
		} else {
			// 删除
			if (getList().contains(schedule)) {
				getList().remove(schedule);
			}
		}

		// One notify after the three branches redraws the adapter for every kind of change.
		notifyDataChanged();
	}

	/**
	 * Builds the list presenter whose overrides below supply the layouts, row binding, the request
	 * and the local/server paging rules.
	 */
	protected ListPage<Schedule> createScheduleListHelper() {
		return new ListPage(baseActivity) {

			public RefreshListConfig createRefreshListConfig() {
				return new RefreshListConfig(RefreshMode.BOTH, null, Schedule.class, R.layout.schedule_fragment_schedule_list_layout,
						R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
			}

			protected void bindItem(ViewHolder holder, Schedule item, int position) {
				//标题
				TextView contentView = (TextView) holder.findView(R.id.contentView);
				//时间
				TextView timeView = (TextView) holder.findView(R.id.timeView);
				//是否锁屏
				View clockView = holder.findView(R.id.clockView);
				//日期
				TextView dateView = (TextView) holder.findView(R.id.dateView);
				//重复
				TextView repeat = (TextView) holder.findView(R.id.repeat);

				// An empty repeat rule shows nothing, a rule ScheduleRules treats as every day
				// shows "每天", and any other rule is shown as stored.
				repeat.setText(TextUtils.isEmpty(item.Repeat) ? "" : ScheduleRules.isEveryDay(item.Repeat) ? "每天" : item.Repeat);

				contentView.setText(item.Content);
				// INVISIBLE rather than GONE keeps the lock icon's space, so rows line up whether
				// or not LockTime is set.
				clockView.setVisibility(TextUtils.isEmpty(item.LockTime) ? View.INVISIBLE : View.VISIBLE);
				timeView.setText("时间" + DateUtil.convertDateFormat(item.WarnTime, "yyyy-MM-dd HH:mm", "HH:mm"));
				// The same WarnTime string is reformatted to HH:mm for the time view and parsed to
				// millis for the date view.
				long millis = DateUtil.parseToMillis(item.WarnTime, "yyyy-MM-dd HH:mm");


				String datetime = DateUtil.formatDateTime(baseActivity, millis);

				dateView.setText(datetime);

			}

			@Override
			protected void bindItemData(ViewHolder holder, Object item, int position) {
				bindItem(holder, (Schedule) item, position);
			};

			@Override
			protected ViewTypeProvider<Schedule> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Schedule>(R.layout.schedule_item_schedule_layout);
			}

			@Override
			public RefreshConfig initRefreshConfig() {
				return createRefreshListConfig();
			}

			@Override
			protected PageRequest2<Schedule> initRefreshRequest() {
				return new ListRequest<Schedule>(this, "Warn/GetMyWarns", Schedule.class);
			}

			@Override
			protected boolean onDoLoadData(boolean isConnected, int page) {
				// With a connection this returns false at once, without touching the list or the
				// refresh state; the code below only serves offline loads.
				if (isConnected) {
					return false;
				}
				// 服务器数据尚未加载成功时，先读取本地分页数据
				if (!loadSuccess && hasMore) {
					// Reads page getPage() of getRowCounts() rows from the database and, if any
					// come back, replaces the whole displayed list with them.
					List<Schedule> localList = ScheduleDao.getInstance(baseActivity).getSchedulesByPage(getPage(), getRowCounts());
					if (localList != null && localList.size() > 0) {
						getList().clear();
						getList().addAll(localList);
					}
					LogManager.debug("isLoadSuccess----" + loadSuccess + "----getList().size()---" + getList().size());
				}
				// Full-page test: with 20 rows per page on page 2, 40 items sets hasMore true and
				// 35 sets it false. The container's load-more state follows the same flag.
				if (getList().size() >= getPage() * getRowCounts()) {
					hasMore = true;
					((RefreshListContainer) refreshLayout).setHasMore(true);
				} else {
					hasMore = false;
					((RefreshListContainer) refreshLayout).setHasMore(false);
				}
				((RefreshListContainer) refreshLayout).refreshComplete();
				// True reports this offline load as handled here, after refreshComplete has been
				// called.
				return true;
			}

			@Override
			protected void onLoadLocalCache(List localcache) {
				super.onLoadLocalCache(localcache);
				// Appends the first database page, up to getRowCounts() rows, to the cache list
				// after the base class has handled it.
				List<Schedule> localSchedules = ScheduleDao.getInstance(baseActivity).getSchedulesByPage(1,
						getRowCounts());
				if (localSchedules != null && localSchedules.size() > 0) {
					localcache.addAll(localSchedules);
				}
			}

			@Override
			protected boolean onLoadResult(int page, ArrayList list, ArrayList datas) {
				// 缓存到数据库
				ScheduleDao.getInstance(baseActivity).saveNewSchedules(datas);
				// Server rows are not shown directly: list is emptied and refilled from the
				// database page just saved, so it shows the stored copy.
				list.clear();

				List<Schedule> localSchedules = ScheduleDao.getInstance(baseActivity).getSchedulesByPage(page, getRowCounts());
				if (localSchedules != null && localSchedules.size() > 0) {
					list.addAll(localSchedules);
				}
				LogManager.debug("getList().size()---" + getList().size());
				loadSuccess = true;
				// More pages are expected only when the server returned a full page. For example,
				// 20 of 20 rows gives true and 12 gives false.
				return datas.size() >= getRowCounts();
			}

		};
	}

}
