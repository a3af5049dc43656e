/*
 * Shows the shift schedule for a chosen day in one of two forms: an expandable list of groups
 * loaded from the server, or a web page for line-drawn scheduling, toggled by two tabs whose order
 * follows tabSort. The host binds a calendar picker, and its single-day and multi-day callbacks
 * refill dayStrings; the first entry of that list is the date fetched, cached by yyyy-MM-dd, and
 * shown. showScheduling copies the groups into the adapter's list and resets each group's
 * filterList, then refreshStatistics counts the due, rest and leave totals and builds the filter
 * options. Picking a filter in the bound filter view narrows each group's filterList through
 * filterGroups. Because refreshStatistics writes to filterContainer, bindFilterView must run
 * before the first non-empty schedule arrives.
 */
package com.tormerex.cloud.module.attendance.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CommonFilter;
import com.tormerex.cloud.bean.attendance.GroupScheduling;
import com.tormerex.cloud.bean.attendance.ShiftGroup;
import com.tormerex.cloud.fragment.BasePresenterFragment;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.module.attendance.activity.AttendanceSchedulingSearchActivity;
import com.tormerex.cloud.module.attendance.adapter.GroupSchedulingAdapter;
import com.tormerex.cloud.module.attendance.view.NumberBorderView;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.PinyinUtils;
import com.tormerex.cloud.view.CalendarPickLayout;
import com.tormerex.cloud.view.CommonFilterContainer;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.ExpandableListRefreshController;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排班页面（班次排班列表与划线排班网页）
 */

public class SchedulingFragment extends BasePresenterFragment<RefreshView, RefreshConfig, RefreshProxy<RefreshView, RefreshConfig>> implements TabLayout.OnTabSelectedListener,
        GroupSchedulingAdapter.OnScheduleChangeListener, CalendarPickLayout.SingleCalendarListener, CalendarPickLayout.MultiCalendarListener, CommonFilterContainer.OnTypeSelectListener {

    private TabLayout tabLayout;                            //水平布局tab
    private WebViewFragment webViewFragment;
    /**
     * This list always holds at least the current day. Its first entry is the date that is loaded
     * and displayed, and the whole list goes to the adapter and to the search screen.
     */
    private ArrayList<String> dayStrings = new ArrayList<>();   //多选的日期
    private ExpandableListView listView;//列表集合
    private EmptyView emptyView;//缺省页面
    private GroupSchedulingAdapter adapter;//适配器
    private CalendarPickLayout calendarPickLayout;//月排班日历
    /**
     * 人数统计
     */
    private TextView multiDayView;//多选
    private NumberBorderView numberView1;//PersentDue
    private NumberBorderView numberView2;//PersentRest
    private NumberBorderView numberView3;//PersentLeave
    private View filterMask;
    private CommonFilterContainer filterContainer;
    private List<CommonFilter> filters = new ArrayList<>();
    private Map<String, CommonFilter> filterMap = new HashMap<>();//key: leave/rest-{restType}[-{shiftId}]/shiftId, value: CommonFilter
    private List<GroupScheduling.Group> groups = new ArrayList<>();//排班人员数据
    /**
     * A cached date is shown without a request. A new load of the same date, for example from
     * pull-to-refresh, replaces its entry.
     */
    private Map<String, GroupScheduling> schedulingCache = new HashMap<>();//每个日期不一样的人员数据  key: yyyy-MM-dd
    /**
     * This is null while nothing is shown, and showFilter and openSearch check it before they act.
     */
    private GroupScheduling groupScheduling;
    /**
     * This also decides which title goes on the first tab, and therefore which tab position shows
     * the list.
     */
    private int tabSort;                                //0代表班次，1代表划线
    /**
     * It is formatted with AttendanceModule.dayFormat and used as the head bar title.
     */
    private String selectedDate;

    /**
     * 显示当前的排班信息
     */
    private void showScheduling(GroupScheduling obj) {
        // With no attendance list, the empty view is shown, the previous day's data is dropped
        // and the method returns before the statistics are touched.
        if (null == obj.AttendanceList || obj.AttendanceList.size() == 0) {
            groupScheduling = null;
            groups.clear();
            adapter.notifyDataSetChanged();
            emptyView.showEmpty("暂无排班");
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        groupScheduling = obj;
        groups.clear();
        // groups is the same list instance the adapter was built with, so it is refilled in place
        // rather than replaced.
        groups.addAll(groupScheduling.AttendanceList);
        //存放到过滤的集合中
        for (int i = 0; i < groups.size(); i++) {
            // Each filterList starts as a full copy of the group's items, so the "全部" filter is in
            // effect until filterGroups narrows it.
            if (null == groups.get(i).filterList)
                groups.get(i).filterList = new ArrayList<>();
            else
                groups.get(i).filterList.clear();
            groups.get(i).filterList.addAll(groups.get(i).SchedulingOneDetail);
        }
        // The adapter receives every selected day, not only the one whose data is shown.
        adapter.setDates(dayStrings);
        adapter.notifyDataSetChanged();

        // All groups are expanded because the list has no collapsed default state worth showing.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
        // This is safe only here, after groupScheduling has been set; the empty branch returns
        // before reaching it.
        refreshStatistics();
    }

    /**
     * 获取排班
     */
    private void loadScheduling(final String date) {
        // The empty view is hidden while a request runs, so stale error or empty states do not
        // stay on screen.
        emptyView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("theDate", date);
        HttpUtil.request(baseActivity, "AttendancesShift/SchedulingGet", params, new ObjectResponseHandler(GroupScheduling.class, false, false) {
            @Override
            public void onSuccess(Object obj) {
                onDataLoaded((GroupScheduling) obj);
            }

            public void onDataLoaded(GroupScheduling obj) {
                // The response is cached even if the user has since picked another day, so coming
                // back to that day needs no request.
                schedulingCache.put(date, obj);
                // Only a response for the current first day is displayed. If day A was requested
                // and then day B selected, A's response is only cached.
                if (TextUtils.equals(date, dayStrings.get(0))) {
                    showScheduling(obj);
                }
            }

            @Override
            protected void handFinish() {
                // The refresh indicator started by startRefresh is ended for both outcomes.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Errors for days that are no longer selected leave the screen unchanged.
                if (TextUtils.equals(date, dayStrings.get(0))) {
                    if (error.isRetryable()) {
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A retry loads whatever day is current when tapped, which may
                                // differ from the one that failed.
                                loadScheduling(dayStrings.get(0));
                            }
                        });
                    } else {
                        emptyView.showServerError();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 查询服务器获取考勤班组信息，不进行任何UI操作
     */
    private void loadShiftGroups() {
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(baseActivity, "AttendancesShift/GetAttendanceListByUser", params, new ObjectResponseHandler(ShiftGroup.class) {
            @Override
            public void onSuccess(Object obj) {
                onDataLoaded((ShiftGroup) obj);
            }

            public void onDataLoaded(ShiftGroup obj) {
                // The result is kept in the AttendanceModule singleton for other code, and nothing
                // on this screen is updated.
                AttendanceModule.getInstance().setShiftGroup(obj);
            }
        });
    }

    /**
     * 使用自定义Presenter订制刷新
     */
    @Override
    protected RefreshProxy createPresenter() {
        return new RefreshProxy(baseActivity) {

            @Override
            public void doRefresh() {
                // Every refresh reloads the current first day, so startRefresh(true) elsewhere is
                // the way a load is triggered.
                loadScheduling(dayStrings.get(0));
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return new RefreshConfig(RefreshMode.TOP, R.layout.attendance_fragment_scheduling_layout, R.id.refreshLayout);
            }
        };
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        if (getArguments() != null) {
            // Without arguments tabSort stays 0, which means the list mode.
            tabSort = getArguments().getInt("tabSort");
        }

        // Today's date by server time is seeded here so that the first doRefresh has a date to
        // load.
        dayStrings.add(DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"));

        webViewFragment = (WebViewFragment) getChildFragmentManager().findFragmentById(R.id.webView);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        //水平布局tab
        tabLayout = (TabLayout) view.findViewById(R.id.tabView);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tab 0 always carries the mode given by tabSort, and tab 1 the other one; onTabSelected
        // relies on this order.
        tabLayout.addTab(tabLayout.newTab().setText(tabSort == 0 ? "班次排班" : "划线排班"));
        tabLayout.addTab(tabLayout.newTab().setText(tabSort == 0 ? "划线排班" : "班次排班"));
        tabLayout.addOnTabSelectedListener(this);

        //加载网页
        String url = HttpUtil.getStaticBaseUrl() + "new/Shift/PaintShift?t=" + App.getInstance().getLoginInfo().token + "&u=" + App.getInstance().getLoginInfo().Id + "&d=" + DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyyMMdd");
        webViewFragment.loadUrl(url);

        // Only the initial mode is visible, and switching tabs later flips both views.
        if (tabSort == 0) {
            //如果是班次排班，那么就隐藏网页，显示列表
            webViewFragment.setWebVisibility(View.GONE);
        } else {
            //如果是划线排班，那么就隐藏列表，显示网页
            getPresenter().getRefreshLayout().setVisibility(View.GONE);
        }

        /**
         * 列表
         */
        View headerView = LayoutInflater.from(baseActivity).inflate(R.layout.attendance_fragment_scheduling_head_layout, null);
        listView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        // The header holds the multi-day label and the three counters, and it is added before the
        // adapter is set.
        listView.addHeaderView(headerView);
        adapter = new GroupSchedulingAdapter(baseActivity, groups);
        listView.setAdapter(adapter);
        adapter.setOnScheduleChangeListener(this);
        multiDayView = (TextView) headerView.findViewById(R.id.multiDayView);
        multiDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.showDatesDialog();
            }
        });
        numberView1 = headerView.findViewById(R.id.numberView1);
        numberView2 = headerView.findViewById(R.id.numberView2);
        numberView3 = headerView.findViewById(R.id.numberView3);
        refreshLayout.setRefreshController(new ExpandableListRefreshController(listView));
        // This triggers doRefresh, which loads today's schedule.
        refreshLayout.startRefresh(true);

        //第一次进入页面就开始异步调用排班班组，而不等回调
        loadShiftGroups();
    }

    public void bindCalendarPicker(CalendarPickLayout calendarPickLayout) {
        this.calendarPickLayout = calendarPickLayout;
        // One picker feeds both modes: onDaySelected for a single day and onMultiDaysSelected for
        // a range.
        calendarPickLayout.setCalendarListener(this);
        calendarPickLayout.setMultiCalendarListener(this);
    }

    @Override
    public void onMultiDaysSelected(List<Calendar> multiCalendars) {
        LogManager.debug("-----------------onMultiCalendarPick");
        multiDayView.setVisibility(View.VISIBLE);
        // The title and selectedDate use the first picked day.
        selectedDate = DateUtil.formatTime(multiCalendars.get(0).getTimeInMillis(), AttendanceModule.dayFormat);
        dayStrings.clear();
        for (Calendar calendar : multiCalendars) {
            dayStrings.add(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"));
        }

        baseActivity.getHeadBar().setTitleText(selectedDate);

        //如果排班集合中有选中的时间，则可以显示相关东西了
        if (schedulingCache.containsKey(dayStrings.get(0))) {
            showScheduling(schedulingCache.get(dayStrings.get(0)));
        } else {
            refreshLayout.startRefresh(true);
        }

        StringBuilder sb = new StringBuilder();
        // Two days A and B give "已选择A,B". Five days from A to E give "已选择A到E内共5天". The text set on
        // the next line is overwritten at the end.
        if (dayStrings.size() <= 2) {
            multiDayView.setText("已选择" + dayStrings.get(0));
            for (String day : dayStrings) {
                if (sb.length() == 0) {
                    sb.append("已选择");
                } else {
                    sb.append(",");
                }
                sb.append(day);
            }
        } else {
            sb.append("已选择");
            sb.append(dayStrings.get(0));
            sb.append("到");
            sb.append(dayStrings.get(dayStrings.size()-1));
            sb.append("内共");
            sb.append(dayStrings.size());
            sb.append("天");
        }
        multiDayView.setText(sb);
    }

    @Override
    public boolean canSelectDay(long time, boolean isLong) {
        long now = TimeManager.getInstance().getServerTime();
        // A day stays selectable until 24 hours after the given time. With time at the start of
        // today and now at noon, noon is earlier than time + 86400000, so the day is allowed; the
        // start of yesterday plus 24 hours equals today's start, which is not after noon, so it is
        // refused.
        boolean flag = now < time + 86400000L;
        // The toast appears only when isLong is set.
        if (!flag && isLong) {
            ToastUtil.show("只能选择今天以后的日期");
        }
        return flag;
    }


    /**
     * 选择日期后，获取日期,重新赋值
     */
    @Override
    public boolean onDaySelected(Calendar calendar) {
        // Single-day mode hides the multi-day label, and the list shrinks to this one day.
        multiDayView.setVisibility(View.GONE);
        dayStrings.clear();
        selectedDate = DateUtil.formatTime(calendar.getTimeInMillis(), AttendanceModule.dayFormat);
        dayStrings.add(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"));

        baseActivity.getHeadBar().setTitleText(selectedDate);

        if (schedulingCache.containsKey(dayStrings.get(0))) {
            showScheduling(schedulingCache.get(dayStrings.get(0)));
        } else {
            refreshLayout.startRefresh(true);
        }

        //重置网页上的日期
        String url = HttpUtil.getStaticBaseUrl() + "new/Shift/PaintShift?t=" + App.getInstance().getLoginInfo().token + "&u=" + App.getInstance().getLoginInfo().Id + "&d=" + DateUtil.formatTime(calendar.getTimeInMillis(), "yyyyMMdd");
        // Only single-day selection reloads the web page with the new date; multi-day selection
        // leaves it as it was.
        webViewFragment.loadUrl(url);

        return true;
    }

    public void bindFilterView(View filterView) {
        this.filterMask = filterView;
        // Tapping outside the filter panel, on the mask, dismisses it without applying a filter.
        this.filterMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMask.setVisibility(View.GONE);
            }
        });
        filterContainer = (CommonFilterContainer) this.filterMask.findViewById(R.id.filterView);
        filterContainer.setTypeSelectListener(this);
    }

    @Override
    public void onScheduleChanged() {
        refreshStatistics();
    }

    /**
     * 统计筛选弹框
     */
    public void showFilter() {
        //如果有人员数据才可以统计
        if (groupScheduling != null) {
            filterMask.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.show("没有可供统计的班次");
        }
    }

    private void refreshStatistics() {
        // The counters are recomputed from zero each time, so repeated calls after schedule
        // changes do not accumulate.
        groupScheduling.PersentDue = 0;
        groupScheduling.PersentLeave = 0;
        groupScheduling.PersentRest = 0;
        // The options are built in a local list and handed straight to filterContainer.
        List<CommonFilter> filters = new ArrayList<>();
        // The "全部" option has type -1, so after sorting it comes before every real option, whose
        // types are 0 or higher. Its count becomes the total number of items.
        filters.add(0, new CommonFilter(-1, "全部"));
        filters.get(0).selected = true;
        filters.get(0).count = 0;
        this.filters.clear();
        filterMap.clear();
        if (groupScheduling.AttendanceList != null) {
            for (int i = 0; i < groupScheduling.AttendanceList.size(); i++) {
                for (int j = 0; j < groupScheduling.AttendanceList.get(i).SchedulingOneDetail.size(); j++) {
                    // Every item adds to the total first; rest and leave are subtracted at the
                    // end.
                    groupScheduling.PersentDue++;
                    filters.get(0).count++;
                    GroupScheduling.Item item = groupScheduling.AttendanceList.get(i).SchedulingOneDetail.get(j);
                    String key = null;
                    String name = null;
                    int type = 0;
                    // Leave wins over rest: an item with both a LeaveType and a RestType counts
                    // only as leave.
                    if (item.LeaveType != 0) {
                        groupScheduling.PersentLeave++;
                        key = "leave";
                        name = "请假";
                        type = 200;
                    } else if (item.RestType > 0) {
                        // Rest types 1 and 2 get one option per shift and are not counted as rest,
                        // so they stay in the due total. Other rest types share one option per
                        // type and are counted as rest.
                        if (item.RestType == 1) key = "rest-" + item.RestType + "-" + item.ShiftId;
                        else if (item.RestType == 2) key = "rest-" + item.RestType + "-" + item.ShiftId;
                        else {
                            groupScheduling.PersentRest++;
                            key = "rest-" + item.RestType;
                        }
                        name = item.ShiftName;
                        // Rest options get type 100 + RestType, so they sort between shift options
                        // (0) and leave (200).
                        type = item.RestType + 100;
                    } else if (!TextUtils.isEmpty(item.ShiftName)) {
                        key = item.ShiftId;
                        name = item.ShiftName;
                        type = 0;
                    }

                    // An item with no name gets no option but is still counted in the total.
                    if (!TextUtils.isEmpty(name)) {
                        CommonFilter filter = filterMap.get(key);
                        if (filter == null) {
                            filter = new CommonFilter(type, name);
                            filter.count = 1;
                            // The tag keeps the first item's ShiftId, and filterGroups uses it to
                            // match items for shift and rest types 1 and 2.
                            filter.tag = item.ShiftId;
                            filters.add(filter);
                            filterMap.put(key, filter);
                        } else filter.count++;
                    }
                }
            }
        }
        // Options are ordered by type, then by pinyin initials within a type: all, shifts, rest
        // types in order, then leave.
        Collections.sort(filters, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                CommonFilter filter1 = (CommonFilter) o1;
                CommonFilter filter2 = (CommonFilter) o2;
                if (filter1.type != filter2.type) return filter1.type - filter2.type;
                else return PinyinUtils.toPinyinInitials(filter1.name).compareTo(PinyinUtils.toPinyinInitials(filter2.name));
            }
        });
        filterContainer.setFilters(filters);
        // For example, 10 items with 2 leave, 3 of rest type 3 and 1 of rest type 1 give due = 10
        // - 3 - 2 = 5; the rest-type-1 item stays counted as due.
        groupScheduling.PersentDue = groupScheduling.PersentDue - groupScheduling.PersentRest - groupScheduling.PersentLeave;
        numberView1.setNumber(groupScheduling.PersentDue);
        numberView2.setNumber(groupScheduling.PersentRest);
        numberView3.setNumber(groupScheduling.PersentLeave);
    }

    public void openSearch() {
        if (groupScheduling != null) {
            Intent intent = new Intent(baseActivity, AttendanceSchedulingSearchActivity.class);
            // The search screen receives the full, unfiltered group list and every selected day.
            intent.putExtra("data", groupScheduling.AttendanceList);
            intent.putStringArrayListExtra("dayStrings", dayStrings);
            jumpToActivity(intent);
        }
    }

    /**
     * 切换日历
     */
    public boolean toggleCalendar() {
        // The return value is the new state: true when the calendar was just shown.
        if (calendarPickLayout.getVisibility() == View.GONE) {
            calendarPickLayout.setVisibility(View.VISIBLE);
            return true;
        } else {
            calendarPickLayout.setVisibility(View.GONE);
            return false;
        }
    }


    public String getSelectedDate() {
        if (TextUtils.isEmpty(selectedDate)) {
            // Before any day is picked, the fallback uses the device clock, not the server time
            // used elsewhere.
            selectedDate = DateUtil.formatTime(System.currentTimeMillis(), AttendanceModule.dayFormat);
        }
        return selectedDate;
    }

    public boolean isRefreshing() {
        if (refreshLayout != null) {
            // Null check because this can be asked before the view is created; a layout that is
            // not idle counts as refreshing.
            return !refreshLayout.isIdle();
        } else {
            return false;
        }
    }

    @Override
    public void onTypeSelected(CommonFilter filter) {
        filterMask.setVisibility(View.GONE);
        filterGroups(filter);
    }

    private void filterGroups(CommonFilter filter) {
        // groups is rebuilt from the full AttendanceList, so each filter starts from all data and
        // not from the previous filter's result.
        groups.clear();
        for (int i = 0; i < groupScheduling.AttendanceList.size(); i++) {
            groupScheduling.AttendanceList.get(i).filterList.clear();
            // Type -1, the "全部" option, restores every item in every group.
            if (filter.type == -1) {
                groupScheduling.AttendanceList.get(i).filterList.addAll(groupScheduling.AttendanceList.get(i).SchedulingOneDetail);
            } else {
                boolean flag = false;
                for (int j = 0; j < groupScheduling.AttendanceList.get(i).SchedulingOneDetail.size(); j++) {
                    GroupScheduling.Item item = groupScheduling.AttendanceList.get(i).SchedulingOneDetail.get(j);
                    boolean isEquels = false;
                    // Type 0 matches the shift only when the item has neither rest nor leave; type
                    // 200 matches any positive LeaveType; any other type needs 100+RestType equal
                    // to the type, and rest types 1 and 2 also need the same shift.
                    if (filter.type == 0) isEquels = TextUtils.equals(item.ShiftId, filter.tag) && item.RestType == 0 && item.LeaveType == 0;
                    else if (filter.type == 200) isEquels = item.LeaveType > 0;
                    else isEquels = (filter.type >= 103 || TextUtils.equals(item.ShiftId, filter.tag)) && item.RestType > 0 && (100 + item.RestType) == filter.type;
                    if (isEquels) {
                        groupScheduling.AttendanceList.get(i).filterList.add(item);
                        flag = true;
                    }
                }
                // A group with no matching item is left out of the displayed list entirely.
                if (!flag) {
                    continue;
                }
            }
            groups.add(groupScheduling.AttendanceList.get(i));
        }
        adapter.notifyDataSetChanged();

        // The groups are expanded again because the displayed list changed.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter listener is detached so the adapter cannot trigger refreshStatistics against
        // views that are gone.
        adapter.setOnScheduleChangeListener(null);
        super.onDestroyView();
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The list tab is position 0 when tabSort is 0 and position 1 when tabSort is 1, matching
        // the titles added in initView.
        if ((tabSort == 0&&tab.getPosition()==0) || (tabSort == 1 && tab.getPosition() == 1)) {
            //如果是班次排班，那么就隐藏网页，显示列表
            getPresenter().getRefreshLayout().setVisibility(View.VISIBLE);
            webViewFragment.setWebVisibility(View.GONE);
        } else {
            //如果是划线排班，那么就隐藏列表，显示网页
            getPresenter().getRefreshLayout().setVisibility(View.GONE);
            webViewFragment.setWebVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
