/*
 * Shows attendance statistics for one day and one month on two tabs, fetching each summary from
 * the server and drawing it as counts, a detail row and a clickable list. The chosen day
 * ("yyyy-MM-dd") and month ("yyyy-MM") strings are the shared state: they drive each request, key
 * the per-date caches and decide whether a reply that arrives late is shown. Date pickers live
 * outside the fragment and are handed in through bindPickLayouts, which may run before or after
 * the views exist; initViews and bindPickLayouts each push the current selection into whichever
 * pickers are present. Selecting a date or month shows the cached summary or starts a refresh, and
 * taps on the day tiles and month rows open detail screens for the current selection.
 */
package com.tormerex.cloud.module.attendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.attendance.DayStatistics;
import com.tormerex.cloud.bean.attendance.MonthStatistics;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.module.attendance.activity.AttendanceStatisticsByGroupActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceStatisticsByUserActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceStatisticsUsersActivity;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.CalendarPickLayout;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.MonthPickLayout;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.LineDecoration;
import com.tormerex.cloud.view.refresh.view.RefreshViewContainer;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object serves as the click, tab, day-pick and month-pick listener, so onClick tells the
 * tiles apart by comparing the view reference.
 */
public class StatisticsFragment extends BaseFragment implements
		View.OnClickListener, TabLayout.OnTabSelectedListener, CalendarPickLayout.SingleCalendarListener, MonthPickLayout.MonthPickListener {
	
	/**
	 * Each tab has its own refresh container and empty view; onTabSelected shows one refresh
	 * container and hides the other.
	 */
	private RefreshViewContainer dayRefreshLayout, monthRefreshLayout;
	private EmptyView dayEmptyView, monthEmptyView;
	
	/**
	 * Titles use the module's display formats and go to the head bar, while the selected strings
	 * are the cache keys and request values.
	 */
	private String dayTitle, monthTitle;
	private String selectedDay, selectedMonth;
	
	/**
	 * Last summary shown on each tab. While dayStats is null, onClick ignores every tap; while
	 * monthStats is null, the first switch to the month tab starts a load.
	 */
	private DayStatistics dayStats;
	private MonthStatistics monthStats;
	
	private View dayLayout, monthLayout;
	private View circleLayout, unpunchedLayout, lateLayout, leaveEarlyLayout, fieldLayout, leaveLayout, restLayout;
	private TextView dayCountView, unpunchedCountView, lateCountView, leaveEarlyCountView, fieldCountView, leaveCountView, restCountView;
	
	private View detailDivider;
	private View detailLayout, pictureLayout;
	private TextView detailTitleView, detailInfoView;
	private UserHeadView userHeadView;
	
	private TextView monthCountView;
	private RecyclerView monthRecyclerView;
	/**
	 * Backing list handed to the adapter; showMonthStatistics rebuilds it in place and then
	 * notifies the adapter.
	 */
	private List<MonthStatistics.CountItem> monthItems = new ArrayList<MonthStatistics.CountItem>();
	
	private TabLayout tabLayout;
	private CalendarPickLayout calendarPickLayout;
	private MonthPickLayout monthPickLayout;
	
	/**
	 * Each successful reply is stored under the date string it was requested for. Later picks of
	 * that date are served from here without a request, and a pull-to-refresh overwrites the
	 * entry.
	 */
	private Map<String, DayStatistics> dayStatsCache = new HashMap<String, DayStatistics>();
	private Map<String, MonthStatistics> monthStatsCache = new HashMap<String, MonthStatistics>();
	
	/**
	 * Shrinks only the final unit character to 75%. For 12 the text has three characters and the
	 * span covers index 2 to 3, leaving the digits at full size.
	 */
	private SpannableString buildCountText(int count)
	{
		SpannableString str = new SpannableString(count + "人");
		str.setSpan(new RelativeSizeSpan(0.75f), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return str;
	}

	private void initViews(View view) {
		// Must run first so selectedDay and selectedMonth are filled before they go to the pickers
		// and the refresh listeners.
		initDates();
		
		tabLayout = (TabLayout) view.findViewById(R.id.tabView);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		
		tabLayout.addTab(tabLayout.newTab().setText("日统计"));
		tabLayout.addTab(tabLayout.newTab().setText("月统计"));
		tabLayout.addOnTabSelectedListener(this);
		// Pickers bound before the view was created get the selection here; pickers bound later
		// get it in bindPickLayouts.
		if (calendarPickLayout != null) {
			calendarPickLayout.setSelectDay(selectedDay);
		}
		if (monthPickLayout != null) {
			monthPickLayout.setSelectMonthString(selectedMonth);
		}
		
		monthCountView = (TextView) view.findViewById(R.id.monthCountView);
		monthRecyclerView = (RecyclerView) view.findViewById(R.id.monthRecyclerView);
		dayRefreshLayout = (RefreshViewContainer) view.findViewById(R.id.refreshLayout1);
		monthRefreshLayout = (RefreshViewContainer) view.findViewById(R.id.refreshLayout2);
		dayEmptyView = (EmptyView) view.findViewById(R.id.emptyView1);
		monthEmptyView = (EmptyView) view.findViewById(R.id.emptyView2);
		
		dayLayout = view.findViewById(R.id.dayLayout);
		monthLayout = view.findViewById(R.id.monthLayout);
		
		detailDivider = view.findViewById(R.id.detailDivider);
		
		circleLayout = view.findViewById(R.id.circleLayout);
		unpunchedLayout = view.findViewById(R.id.weidakaLayout);
		lateLayout = view.findViewById(R.id.chidaoLayout);
		leaveEarlyLayout = view.findViewById(R.id.zaotuiLayout);
		fieldLayout = view.findViewById(R.id.waiqinLayout);
		leaveLayout = view.findViewById(R.id.qingjiaLayout);
		restLayout = view.findViewById(R.id.xiuxiLayout);
		detailLayout = view.findViewById(R.id.detailLayout);
		pictureLayout = view.findViewById(R.id.pictureLayout);
		
		circleLayout.setOnClickListener(this);
		unpunchedLayout.setOnClickListener(this);
		lateLayout.setOnClickListener(this);
		leaveEarlyLayout.setOnClickListener(this);
		fieldLayout.setOnClickListener(this);
		leaveLayout.setOnClickListener(this);
		restLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		pictureLayout.setOnClickListener(this);

		dayCountView = (TextView) view.findViewById(R.id.countView);
		unpunchedCountView = (TextView) view.findViewById(R.id.weidakaCountView);
		lateCountView = (TextView) view.findViewById(R.id.chidaoCountView);
		leaveEarlyCountView = (TextView) view.findViewById(R.id.zaotuiCountView);
		fieldCountView = (TextView) view.findViewById(R.id.waiqinCountView);
		leaveCountView = (TextView) view.findViewById(R.id.qingjiaCountView);
		restCountView = (TextView) view.findViewById(R.id.xiuxiCountView);
		
		detailTitleView = (TextView) view.findViewById(R.id.detailTitleView);
		detailInfoView = (TextView) view.findViewById(R.id.detailInfoView);
		userHeadView = (UserHeadView) view.findViewById(R.id.userHeadView);
		// The detail row shows the logged-in user's avatar, taken from the app's login info.
		userHeadView.setUser(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().HeadIco, App.getInstance().getLoginInfo().UserName);
		
		dayRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDayData(selectedDay);
			}
		});
		// startRefresh is how this class begins a load, so the day tab fetches at once while the
		// month tab waits until it is first selected.
		dayRefreshLayout.startRefresh(true);
		
		monthRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMonthData(selectedMonth);
			}
		});
		
		monthRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
		// Adds a 0.5dp light grey divider between month rows.
		monthRecyclerView.addItemDecoration(new LineDecoration(1, 0xffdddddd, DensityUtil.dpToPx(baseActivity, 0.5f)));
		
		ItemAdapter<MonthStatistics.CountItem> adapter = new ItemAdapter<MonthStatistics.CountItem>(baseActivity, monthItems, R.layout.attendance_item_statistics_month_layout) {
			@Override
			public void updateView(int position, ItemAdapter.ViewHolder<MonthStatistics.CountItem> holder,
					MonthStatistics.CountItem t) {
				TextView nameText = (TextView) holder.getView(R.id.nameView);
				TextView countText = (TextView) holder.getView(R.id.countView);
				nameText.setText(t.Name);
				countText.setText(t.Count + "人");
				// Rows with a zero count are drawn at half opacity to match the click rule below,
				// which makes them inert.
				countText.setAlpha(t.Count == 0 ? 0.5f : 1);
			}
		};
		adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener<MonthStatistics.CountItem>() {
			@Override
			public void onItemClick(View view, int position, MonthStatistics.CountItem item) {
				// Only rows with at least one person open the user list. The type code passed on
				// is the 1 to 4 value assigned in showMonthStatistics.
				if(item.Count > 0) {
					Intent intent = new Intent(baseActivity, AttendanceStatisticsUsersActivity.class);
					intent.putExtra("type", item.Type);
					intent.putExtra("typeName", item.Name);
					intent.putExtra("month", selectedMonth);
					jumpToActivity(intent);
				}
			}
		});
		monthRecyclerView.setAdapter(adapter);
	}
	
	/**
	 * Shows the summary and records it as dayStats, which enables the tile clicks. The headline
	 * reads clocked-in over total, for example 18/20. The personal detail row and its divider are
	 * hidden whenever MyMonthStatistics is null.
	 */
	private void showDayStatistics(DayStatistics stats) {
		dayEmptyView.setVisibility(View.GONE);
		dayLayout.setVisibility(View.VISIBLE);
		dayStats = stats;
		dayCountView.setText(stats.ClickUser + "/" + stats.TotalUser);
		unpunchedCountView.setText(buildCountText(stats.UnClickUser));
		lateCountView.setText(buildCountText(stats.LateUser));
		leaveEarlyCountView.setText(buildCountText(stats.LeaveEarlyUser));
		fieldCountView.setText(buildCountText(stats.FieldPersonnelUser));
		leaveCountView.setText(buildCountText(stats.LeaveUser));
		restCountView.setText(buildCountText(stats.RestUser));
		if (stats.MyMonthStatistics == null) {
			detailDivider.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
		} else {
			detailDivider.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.VISIBLE);
			detailTitleView.setText(stats.MyMonthStatistics.Title);
			detailInfoView.setText(stats.MyMonthStatistics.Remarks);
		}
	}
	
	/**
	 * Always rebuilds exactly four rows in a fixed order, so list position and type code stay the
	 * same between months.
	 */
	private void showMonthStatistics(MonthStatistics stats) {
		monthEmptyView.setVisibility(View.GONE);
		monthLayout.setVisibility(View.VISIBLE);
		monthStats = stats;
		monthCountView.setText("考勤人数" + stats.TotalUser + "人");
		monthItems.clear();
		monthItems.add(new MonthStatistics.CountItem(1, "迟到", stats.LateUser));
		monthItems.add(new MonthStatistics.CountItem(2, "早退", stats.LeaveEarlyUser));
		monthItems.add(new MonthStatistics.CountItem(3, "缺卡", stats.UnClickUser));
		monthItems.add(new MonthStatistics.CountItem(4, "外勤", stats.FieldPersonnelUser));
		monthRecyclerView.getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * The date is captured because the user can pick another day while the request is in flight.
	 * The reply is cached under its own date but drawn only if that date is still selected.
	 */
	private void loadDayData(final String date) {
		dayEmptyView.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetDate", date);
		HttpUtil.request(baseActivity, "AttendancesShift/GetAttendanceByCUserList", params, new ObjectResponseHandler<DayStatistics>(DayStatistics.class) {
			@Override
			public void onSuccess(DayStatistics t) {
				dayStatsCache.put(date, t);
				if(TextUtils.equals(date, selectedDay))
					showDayStatistics(t);
			}
			
			@Override
			protected void handFinish() {
				// Runs for whatever day finished, so a slow older request can stop the spinner of
				// a newer one.
				dayRefreshLayout.refreshComplete();
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// A failure for a day that is no longer selected leaves the screen alone. The
				// retry button reloads the day selected at tap time, not the day that failed.
				if(TextUtils.equals(date, selectedDay)) {
					if(error.isRetryable())
						dayEmptyView.showNetError(true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadDayData(selectedDay);
							}
						});
					else
						dayEmptyView.showEmptyResult();
					dayEmptyView.setVisibility(View.VISIBLE);
					// Hides the stale summary so the error or empty view replaces it.
					dayLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void loadMonthData(final String date) {
		monthEmptyView.setVisibility(View.GONE);
		Calendar calendar = Calendar.getInstance();
		// The month string is parsed and then moved to its last day via getActualMaximum, so the
		// request carries day 30 for a 30-day month and handles leap years.
		calendar.setTimeInMillis(DateUtil.parseToMillis(date, "yyyy-MM"));
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetDate", DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"));
		HttpUtil.request(baseActivity, "AttendancesShift/GetMonthSummaryAll", params, new ObjectResponseHandler<MonthStatistics>(MonthStatistics.class) {
			@Override
			public void onSuccess(MonthStatistics t) {
				// Cached under the "yyyy-MM" key, not the day sent in the request, so
				// canSelectMonth finds it.
				monthStatsCache.put(date, t);
				if(TextUtils.equals(date, selectedMonth))
					showMonthStatistics(t);
			}
			
			@Override
			protected void handFinish() {
				monthRefreshLayout.refreshComplete();
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				if(TextUtils.equals(date, selectedMonth)) {
					if(error.isRetryable())
						monthEmptyView.showNetError(true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// As on the day tab, retry reloads the currently selected month.
								loadMonthData(selectedMonth);
							}
						});
					else
						monthEmptyView.showEmptyResult();
					monthEmptyView.setVisibility(View.VISIBLE);
					monthLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void initDates()
	{
		// Fills only empty fields, so repeated calls from getSelectedDate never undo a user's
		// pick. The day comes from the "dayString" argument, or otherwise from today's server
		// time.
		if(TextUtils.isEmpty(selectedDay)) {
			if(getArguments() != null)
				selectedDay = getArguments().getString("dayString");
			if(TextUtils.isEmpty(selectedDay))
				selectedDay = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
			dayTitle = DateUtil.convertDateFormat(selectedDay, "yyyy-MM-dd", AttendanceModule.dayFormat);
		}
		
		if(TextUtils.isEmpty(selectedMonth)) {
			// The month is derived from the day. If that conversion yields an empty string, the
			// current server month is used instead.
			selectedMonth = DateUtil.convertDateFormat(selectedDay, "yyyy-MM-dd", "yyyy-MM");
			if(TextUtils.isEmpty(selectedMonth))
				selectedMonth = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM");
			monthTitle = DateUtil.convertDateFormat(selectedMonth, "yyyy-MM", AttendanceModule.monthFormat);
		}
	}

	/**
	 * Stores the external pickers and syncs their selection. It also sets up month enabling so
	 * only months whose Calendar instant is before server time can be chosen.
	 */
	public void bindPickLayouts(CalendarPickLayout calendarLayout, MonthPickLayout monthLayout) {
		this.monthPickLayout = monthLayout;
		this.calendarPickLayout = calendarLayout;
		if(calendarPickLayout != null && !TextUtils.isEmpty(selectedDay))
			calendarPickLayout.setSelectDay(selectedDay);
		if(monthPickLayout != null && !TextUtils.isEmpty(selectedMonth))
			monthPickLayout.setSelectMonthString(selectedMonth);
		calendarLayout.setCalendarListener(this);
		monthLayout.setSelectMonthString(selectedMonth);
		monthLayout.setMonthPickListener(this);
		monthLayout.setMonthEnableController(new MonthPickLayout.MonthEnableController() {
			@Override
			public boolean isEnabled(Calendar calendar) {
				return calendar.getTimeInMillis() < TimeManager.getInstance().getServerTime();
			}
		});
	}
	
	/**
	 * Acts on the picker that belongs to the selected tab and returns whether it is now shown. It
	 * needs both the view and the pickers to be set up.
	 */
	public boolean toggleCalendarVisibility() {
		if(tabLayout.getSelectedTabPosition() == 0) {
			if(calendarPickLayout.getVisibility() == View.GONE) {
				calendarPickLayout.setVisibility(View.VISIBLE);
				return true;
			} else {
				calendarPickLayout.setVisibility(View.GONE);
				return false;
			}
		} else {
			if(monthPickLayout.getVisibility() == View.GONE) {
				monthPickLayout.setVisibility(View.VISIBLE);
				return true;
			} else {
				monthPickLayout.setVisibility(View.GONE);
				return false;
			}
		}
	}

	@Override
	public boolean onDaySelected(Calendar cal) {
		// Only instants strictly before server time are accepted; returning false rejects the pick
		// and shows a toast. A cached day is shown with no network call, otherwise a refresh loads
		// it.
		if(cal.getTimeInMillis() < TimeManager.getInstance().getServerTime()) {
			dayTitle = DateUtil.formatTime(cal.getTimeInMillis(), AttendanceModule.dayFormat);
			selectedDay = DateUtil.formatTime(cal.getTimeInMillis(), "yyyy-MM-dd");
			baseActivity.getHeadBar().setTitleText(dayTitle);
			if(dayStatsCache.containsKey(selectedDay))
				showDayStatistics(dayStatsCache.get(selectedDay));
			else
				dayRefreshLayout.startRefresh(true);
			return true;
		} else {
			ToastUtil.show("不可选择今天以后的日期");
			return false;
		}
	}

	/**
	 * Calls initDates first so a title exists even before the view is built; without a tab layout
	 * it falls back to the day title.
	 */
	public String getSelectedDate() {
		initDates();
		if(tabLayout == null || tabLayout.getSelectedTabPosition() == 0)
			return dayTitle;
		else
			return monthTitle;
	}

	@Override
	public boolean canSelectMonth(Calendar calendar) {
		// Same pattern as onDaySelected, except that a rejected month gives no toast and an
		// accepted one hides the month picker.
		if(calendar.getTimeInMillis() < TimeManager.getInstance().getServerTime()) {
			monthTitle = DateUtil.formatTime(calendar.getTimeInMillis(), AttendanceModule.monthFormat);
			selectedMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
			baseActivity.getHeadBar().setTitleText(monthTitle);
			if(monthStatsCache.containsKey(selectedMonth))
				showMonthStatistics(monthStatsCache.get(selectedMonth));
			else
				monthRefreshLayout.startRefresh(true);
			monthPickLayout.setVisibility(View.GONE);
			return true;
		} else
			return false;
	}

	/**
	 * Reports the selected tab's loading state, and false before the view exists.
	 */
	public boolean isRefreshing() {
		if(tabLayout != null) {
			if(tabLayout.getSelectedTabPosition() == 0)
				return !dayRefreshLayout.isIdle();
			else
				return !monthRefreshLayout.isIdle();
		} else
			return false;
	}
	
	@Override
	public void onClick(View v) {
		// Tiles only open detail screens once a day summary has been shown, so the selected day
		// has data behind it.
		if (this.dayStats == null)
			return;
		Intent intent = null;
		if (v == circleLayout) {
			// The circle tile opens the grouped view for the day unfiltered; each other tile adds
			// a key string that filters that screen.
			intent = new Intent(baseActivity, AttendanceStatisticsByGroupActivity.class);
			intent.putExtra("dayString", selectedDay);
		} else if (v == unpunchedLayout) {
			intent = new Intent(baseActivity, AttendanceStatisticsByGroupActivity.class);
			intent.putExtra("dayString", selectedDay);
			intent.putExtra("key", "未打卡");
		} else if (v == lateLayout) {
			intent = new Intent(baseActivity, AttendanceStatisticsByGroupActivity.class);
			intent.putExtra("dayString", selectedDay);
			intent.putExtra("key", "迟到");
		} else if (v == leaveEarlyLayout) {
			intent = new Intent(baseActivity, AttendanceStatisticsByGroupActivity.class);
			intent.putExtra("dayString", selectedDay);
			intent.putExtra("key", "早退");
		} else if (v == fieldLayout) {
			intent = new Intent(baseActivity, AttendanceStatisticsByGroupActivity.class);
			intent.putExtra("dayString", selectedDay);
			intent.putExtra("key", "外勤");
		} else if (v == leaveLayout) {
			intent = new Intent(baseActivity, AttendanceStatisticsByGroupActivity.class);
			intent.putExtra("dayString", selectedDay);
			intent.putExtra("key", "请假");
		} else if (v == restLayout) {
			intent = new Intent(baseActivity, AttendanceStatisticsByGroupActivity.class);
			intent.putExtra("dayString", selectedDay);
			intent.putExtra("key", "休息");
		} else if (v == detailLayout) {
			intent = new Intent(baseActivity, AttendanceStatisticsByUserActivity.class);
			// The per-user statistics screen takes the month of the selected day, not
			// selectedMonth from the month tab.
			intent.putExtra("monthString", DateUtil.convertDateFormat(selectedDay, "yyyy-MM-dd", "yyyy-MM"));
		} else if(v == pictureLayout) {
			// The page address carries the login token, user id and the selected day reformatted
			// as yyyyMMdd.
			String url = HttpUtil.getStaticBaseUrl() + "new/Shift/mAlbum?t=" + App.getInstance().getLoginInfo().token + "&u=" + App.getInstance().getLoginInfo().Id + "&d=" + DateUtil.convertDateFormat(selectedDay, "yyyy-MM-dd", "yyyyMMdd");
			// launched here with the custom theme, so the shared intent stays unset
			Intent webIntent = new Intent(baseActivity, WebViewActivity.class);
			webIntent.putExtra("title", "排班表拍照留存");
			webIntent.putExtra("url", url);
			webIntent.putExtra("right", false);
			jumpToActivity(webIntent, baseActivity.getCustomTheme());
		}
		// Only tile branches that set intent reach here; the picture branch has already launched
		// its own.
		if(intent != null)
			jumpToActivity(intent);
	}

	@Nullable
	@Override
	public View onCreateView(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.attendance_fragment_statistics_by_group_layout, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Position 1 is the month tab. A hidden tab's empty view is set INVISIBLE, not GONE, so
		// switching back can tell that an error was showing and restore it; GONE means no error is
		// pending.
		if(tab.getPosition() == 1) {
			dayRefreshLayout.setVisibility(View.GONE);
			monthRefreshLayout.setVisibility(View.VISIBLE);
			// The month summary loads lazily, the first time this tab is shown, while nothing has
			// been displayed yet.
			if(monthStats == null)
				monthRefreshLayout.startRefresh(true);
			baseActivity.getHeadBar().setTitleText(monthTitle);
			if(dayEmptyView.getVisibility() == View.VISIBLE)
				dayEmptyView.setVisibility(View.INVISIBLE);
			if(monthEmptyView.getVisibility() == View.INVISIBLE)
				monthEmptyView.setVisibility(View.VISIBLE);
		} else {
			dayRefreshLayout.setVisibility(View.VISIBLE);
			monthRefreshLayout.setVisibility(View.GONE);
			// Puts the day title back in the head bar, replacing the month title set while the
			// month tab was shown.
			baseActivity.getHeadBar().setTitleText(dayTitle);
			if(monthEmptyView.getVisibility() == View.VISIBLE)
				monthEmptyView.setVisibility(View.INVISIBLE);
			if(dayEmptyView.getVisibility() == View.INVISIBLE)
				dayEmptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}
}
