/*
 * Shows one user's attendance details for a chosen month in an expandable list, with pull-from-top
 * refresh and a per-month cache. The selected month is held twice: selectedMonthKey as "yyyy-MM"
 * for requests and caching, and month in the display format for the title. A refresh runs
 * loadMonthData for selectedMonthKey; the response is stored under its month and displayed only if
 * that month is still selected. Picking a month reuses a cached list or starts a refresh.
 */
package com.tormerex.cloud.attendance.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.attendance.R;
import com.tormerex.cloud.attendance.adapter.UserStatisticsAdapter;
import com.tormerex.cloud.bean.UserStatistics;
import com.tormerex.cloud.fragment.BaseRefreshFragment;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.module.AttendanceModule;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.view.MonthPickLayout;
import com.tormerex.cloud.view.refresh.ChildScrollController;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsByUserFragment extends BaseRefreshFragment<RefreshContainerListeners, RefreshConfig, RefreshProxy<RefreshContainerListeners, RefreshConfig>> implements MonthPickLayout.MonthPickListener {

	private View topView, emptyView, statisticsLayout;
	private MonthPickLayout monthPickLayout;
	private ExpandableListView expandableListView;

	private List<UserStatistics> userStatistics = new ArrayList<>();
	private UserStatisticsAdapter adapter;
	
	/**
	 * Holds successful responses keyed by "yyyy-MM"; failures are not cached, so reselecting a
	 * failed month requests it again.
	 */
	private Map<String, List<UserStatistics>> cacheByMonth = new HashMap<>();
	private String selectedMonthKey, month, userId;
	
	public StatisticsByUserFragment() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	/**@param monthKey like as yyyy-MM*/
	private void loadMonthData(final String monthKey) {
		RequestParams params = new RequestParams(AppContext.baseParams);
		// For the current month the request date is the session's current time; for any other
		// month it is the last day of that month, e.g. a 30-day month gives day 30.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(AppSession.getInstance().getCurrentTime());
		if (!TextUtils.equals(monthKey, DateUtils.formatTime(AppSession.getInstance().getCurrentTime(), "yyyy-MM"))) {
			calendar.setTimeInMillis(DateUtils.parseTime(monthKey, "yyyy-MM"));
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		params.put("targetDate", DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"));
		params.put("targetUserId", userId);
		// The handlers compare monthKey with selectedMonthKey, since the user may switch months
		// while the request is in flight.
		HttpHelper.request(baseActivity, "AttendancesShift/GetMyMonthAttendanceDetail", params, new ListResponseHandler<UserStatistics>(UserStatistics.class) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}
			
			@Override
			public void onSuccess(List<UserStatistics> list) {
				cacheByMonth.put(monthKey, list);
				if (TextUtils.equals(monthKey, selectedMonthKey)) showStatistics(list);
			}
			
			@Override
			protected void handFinish() {
				// Ends the refresh indicator even if the month was switched meanwhile.
				refreshLayout.stopRefresh();
			}
			
			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String message) {
				super.onError(errorType, message);
				if (TextUtils.equals(monthKey, selectedMonthKey)) {
					emptyView.setVisibility(View.VISIBLE);
					statisticsLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void showStatistics(List<UserStatistics> list) {
		// A null or empty list shows the empty view and leaves the previous rows in userStatistics
		// untouched; otherwise the backing list is replaced in place, because the adapter was
		// built on it.
		if (list == null || list.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			statisticsLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			statisticsLayout.setVisibility(View.VISIBLE);
			userStatistics.clear();
			userStatistics.addAll(list);
			adapter.notifyDataSetChanged();
			topView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	public void bindMonthPicker(MonthPickLayout monthPickLayout, String month) {
		this.monthPickLayout = monthPickLayout;
		// Only the first call picks the month, from the argument or from the session's current
		// month; later calls keep the current selection and only rebind the picker and restart the
		// refresh.
		if (this.month == null) {
			this.selectedMonthKey = month == null ? DateUtils.formatTime(AppSession.getInstance().getCurrentTime(), "yyyy-MM") : month;
			this.month = DateUtils.reformat(this.selectedMonthKey, "yyyy-MM", AttendanceModule.MONTH_FORMAT);
		}
		LogUtil.log("-------------------------" + month + "   " + selectedMonthKey);
		monthPickLayout.setSelectMonthString(selectedMonthKey);
		monthPickLayout.setMonthPickListener(this);
		// If the view already exists the first load starts here; otherwise initView starts it once
		// it sees selectedMonthKey.
		if (refreshLayout != null) refreshLayout.setRefreshing(true);
	}
	
	/**
	 * Returns true when the picker is now visible; bindMonthPicker must have run first, or
	 * monthPickLayout is null.
	 */
	public boolean toggleMonthPicker() {
		if (monthPickLayout.getVisibility() == View.GONE) {
			monthPickLayout.setVisibility(View.VISIBLE);
			return true;
		} else {
			monthPickLayout.setVisibility(View.GONE);
			return false;
		}
	}

	@Override
	public boolean onMonthChanged(Calendar calendar) {
		month = DateUtils.formatTime(calendar.getTimeInMillis(), AttendanceModule.MONTH_FORMAT);
		selectedMonthKey = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
		baseActivity.getHeadBar().setTitleText(month);
		// A cached month shows immediately with no request; otherwise the refresh indicator is set
		// and the load goes through the proxy's onRefresh. Every month change is accepted.
		if (cacheByMonth.containsKey(selectedMonthKey)) {
			showStatistics(cacheByMonth.get(selectedMonthKey));
		} else {
			refreshLayout.setRefreshing(true);
		}
		return true;
	}
	
	public String getMonth() {
		// Falls back to the device clock, not the session time used elsewhere, when no month has
		// been chosen yet.
		if (TextUtils.isEmpty(month)) month = DateUtils.formatTime(System.currentTimeMillis(), AttendanceModule.MONTH_FORMAT);
		return month;
	}

	/**
	 * False before initView has a refresh layout to use, or while a load is in progress.
	 */
	public boolean canRefresh() {
		return refreshLayout != null && !refreshLayout.isRefreshing();
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return new RefreshProxy<RefreshContainerListeners, RefreshConfig>(baseActivity) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onRefresh() {
				// Always loads the currently selected month, so pulling on a cached month requests
				// it again and overwrites its cache entry.
				loadMonthData(selectedMonthKey);
			}

			@Override
			public RefreshConfig getConfig() {
				return new RefreshConfig(RefreshMode.TOP, R.layout.attendance_fragment_statistics_by_user_layout, R.id.refreshLayout);
			}
		};
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// The user comes from the "userId" argument, or from the signed-in user's Id when that
		// argument is absent.
		if (getArguments() != null) userId = getArguments().getString("userId");
		if (userId == null) userId = AppContext.getInstance().getUserInfo().Id;
		
		topView = view.findViewById(R.id.topView);
		emptyView = view.findViewById(R.id.emptyView);
		statisticsLayout = view.findViewById(R.id.statisticsLayout);
		expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
		adapter = new UserStatisticsAdapter(baseActivity, userStatistics);
		expandableListView.setAdapter(adapter);
		refreshLayout.setRefreshChildController(new ChildScrollController(expandableListView));
		// Starts the first load only if bindMonthPicker already set a month; otherwise
		// bindMonthPicker starts it later.
		if (!TextUtils.isEmpty(selectedMonthKey)) refreshLayout.setRefreshing(true);
	}
}
