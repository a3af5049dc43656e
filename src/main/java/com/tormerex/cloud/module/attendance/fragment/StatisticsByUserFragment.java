/*
 * Per-month attendance statistics for one user: the "userId" argument, or the logged-in user when
 * that is absent. bindMonthPicker sets the initial month and hooks the picker. canSelectMonth
 * switches months, showing a cached list or starting a refresh. Each refresh calls loadMonth for
 * selectedMonth, which requests the server and stores the result in monthCache. A response is
 * drawn only while its month is still the selected one, so a late reply for another month just
 * fills the cache.
 */
package com.tormerex.cloud.module.attendance.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.attendance.UserStatistics;
import com.tormerex.cloud.fragment.BasePresenterFragment;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.module.attendance.adapter.UserStatisticsAdapter;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.MonthPickLayout;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.ExpandableListRefreshController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 打卡-考勤统计
 *
 */
public class StatisticsByUserFragment extends BasePresenterFragment<RefreshView, RefreshConfig, RefreshProxy<RefreshView, RefreshConfig>> implements MonthPickLayout.MonthPickListener {

	private View topView;
	private EmptyView emptyView;
	private View statisticsLayout;
	private ExpandableListView expandableListView;
	
	private List<UserStatistics> userStatisticsList = new ArrayList<>();
	private UserStatisticsAdapter adapter;
	
	private String userId;
	private String selectedTitle;
	private String selectedMonth;
	
	/**
	 * Keyed by "yyyy-MM". Each successful load overwrites its entry; a cached month is shown on
	 * selection without a request.
	 */
	private Map<String, List<UserStatistics>> monthCache = new HashMap<>();
	
	private MonthPickLayout monthPickerLayout;
	
	private void loadMonth(final String month) {
		emptyView.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		Calendar calendar = Calendar.getInstance();
		// Starts from server time, not the device clock, so the current month's request uses the
		// server's today.
		calendar.setTimeInMillis(TimeManager.getInstance().getServerTime());
		
		// For a past month the date is moved to that month's last day, found with
		// getActualMaximum. A 30-day month gives day 30, and a non-leap February gives day 28.
		boolean isCurrentMonth = TextUtils.equals(month, DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM"));
		if(!isCurrentMonth) {
			calendar.setTimeInMillis(DateUtil.parseToMillis(month, "yyyy-MM"));
			int lastDay = calendar.getActualMaximum(Calendar.DATE);
			calendar.set(Calendar.DATE, lastDay);
		}
		params.put("targetDate", DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"));
		params.put("targetUserId", userId);
		HttpUtil.request(baseActivity, "AttendancesShift/GetMyMonthAttendanceDetail", params, new ListResponseHandler<UserStatistics>(UserStatistics.class, false, false) {
			
			@Override
			protected void handFinish() {
				// Overridden without calling super, so finishing only stops the refresh indicator.
				refreshLayout.refreshComplete();
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Ignores errors for a month the user has already left, so they cannot cover a
				// newer month's display.
				if(TextUtils.equals(month, selectedMonth)) {
					if(error.isRetryable()) {
						emptyView.showNetError(true, new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Retries whatever month is selected at click time.
								loadMonth(selectedMonth);
							}
						});
					}else {
						emptyView.showServerError();
					}
					emptyView.setVisibility(View.VISIBLE);
					statisticsLayout.setVisibility(View.GONE);
				}
			};
			
			@Override
			public void onSuccess(List<UserStatistics> list) {
				// Cached even when the month is no longer selected, so switching back to it needs
				// no new request.
				monthCache.put(month, list);
				if(TextUtils.equals(month, selectedMonth)) {
					showStatistics(list);
				}
			}
			
		});
	}
	
	private void showStatistics(List<UserStatistics> userStatistics) {
		// An empty list shows the empty message. A null list takes the other branch: it clears the
		// rows and hides topView.
		if(userStatistics != null && userStatistics.size() == 0) {
			emptyView.showEmpty("暂无考勤统计");
			emptyView.setVisibility(View.VISIBLE);
			statisticsLayout.setVisibility(View.GONE);
		}else {
			emptyView.setVisibility(View.GONE);
			statisticsLayout.setVisibility(View.VISIBLE);
			
			userStatisticsList.clear();
			if(userStatistics != null) {
				userStatisticsList.addAll(userStatistics);
			}
			adapter.notifyDataSetChanged();
			// topView appears only when there is at least one row.
			topView.setVisibility(userStatistics != null && userStatistics.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	protected RefreshProxy<RefreshView, RefreshConfig> createPresenter() {
		return new RefreshProxy<RefreshView, RefreshConfig>(baseActivity) {
			
			@Override
			public void doRefresh() {
				loadMonth(selectedMonth);
			}
			
			@Override
			public RefreshConfig initRefreshConfig() {
				// Pull-down-only refresh, built on this fragment's layout and its refreshLayout
				// id.
				return new RefreshConfig(RefreshMode.TOP, R.layout.attendance_fragment_statistics_by_user_layout, R.id.refreshLayout);
			}
		};
	}
	
	@Override
	protected void initView(View parentView) {
		super.initView(parentView);
		if(getArguments() != null) {
			userId = getArguments().getString("userId");
		}
		// Falls back to the logged-in user's id when no "userId" argument is given.
		if(userId == null) userId = App.getInstance().getLoginInfo().Id;
		topView = parentView.findViewById(R.id.topView);
		emptyView = (EmptyView) parentView.findViewById(R.id.emptyView);
		statisticsLayout = parentView.findViewById(R.id.statisticsLayout);
		expandableListView = (ExpandableListView) parentView.findViewById(R.id.expandableListView);
		adapter = new UserStatisticsAdapter(baseActivity, userStatisticsList);
		expandableListView.setAdapter(adapter);
		getPresenter().setRefreshController(new ExpandableListRefreshController(expandableListView));
		
		// If bindMonthPicker ran before the view existed, selectedMonth is already set and loading
		// starts here; otherwise bindMonthPicker starts it once refreshLayout exists.
		if(!TextUtils.isEmpty(selectedMonth)) {
			refreshLayout.startRefresh(true);
		}
	}
	
	public void bindMonthPicker(MonthPickLayout monthPicker, String defaultMonth) {
		this.monthPickerLayout = monthPicker;
		
		// selectedTitle is null only on the first bind, so a later rebind keeps the month the user
		// already picked.
		if(selectedTitle == null) {
			if(defaultMonth == null) {	//取默认月份
				selectedMonth = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM");
			}else {						//使用传入的月份
				selectedMonth = defaultMonth;
			}
			selectedTitle =  DateUtil.convertDateFormat(selectedMonth, "yyyy-MM", AttendanceModule.monthFormat);
		}
		LogManager.debug("-------------------------" + defaultMonth + "   " + selectedMonth);
		monthPicker.setSelectMonthString(selectedMonth);
		monthPicker.setMonthPickListener(this);
		monthPicker.setMonthEnableController(new MonthPickLayout.MonthEnableController() {
			
			@Override
			public boolean isEnabled(Calendar selectedMonth) {
				// Months are enabled only when their calendar time is before the server's current
				// time.
				return selectedMonth.getTimeInMillis() < TimeManager.getInstance().getServerTime();
			}
		});
		if(refreshLayout != null) refreshLayout.startRefresh(true);
	}
	
	@Override
	public boolean canSelectMonth(Calendar selectedMonth) {
		long serverTime = TimeManager.getInstance().getServerTime();
		// A month later than server time is rejected by returning false; the picker stays open and
		// nothing changes.
		if(selectedMonth.getTimeInMillis() > serverTime) {	//超出范围
			return false;
		}
		selectedTitle = DateUtil.formatTime(selectedMonth.getTimeInMillis(), AttendanceModule.monthFormat);
		this.selectedMonth = DateUtil.formatTime(selectedMonth.getTimeInMillis(), "yyyy-MM");
		baseActivity.getHeadBar().setTitleText(selectedTitle);
		if(monthCache.containsKey(this.selectedMonth)) {
			showStatistics(monthCache.get(this.selectedMonth));
		}else {
			refreshLayout.startRefresh(true);
		}
		// A successful pick updates the head bar title and hides the picker.
		monthPickerLayout.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Returns true when the picker is now shown. Requires bindMonthPicker to have set
	 * monthPickerLayout first.
	 */
	public boolean toggleMonthPickerVisibility() {
		if(monthPickerLayout.getVisibility() == View.GONE) {
			monthPickerLayout.setVisibility(View.VISIBLE);
			return true;
		}else {
			monthPickerLayout.setVisibility(View.GONE);
			return false;
		}
	}
	
	public String getTitle() {
		if(TextUtils.isEmpty(selectedTitle)) {
			// This fallback uses the device clock, unlike bindMonthPicker, which uses server time.
			selectedTitle = DateUtil.formatTime(System.currentTimeMillis(), AttendanceModule.monthFormat);
		}
		return selectedTitle;
	}
	
	/**
	 * False while a refresh is running or before refreshLayout exists.
	 */
	public boolean canLoadMore() {
		if(refreshLayout != null) {
			return !refreshLayout.isRefreshing();
		}
		return false;
	}

}
