/*
 * Shows one user's attendance statistics for a single month in an expandable list that refreshes
 * from the top. bindViews, called from onCreate, reads the user's id, name, avatar, store and
 * starting month from the intent extras. Each refresh calls loadAttendanceDetail with the current
 * monthString. That method sends the target date and user id to the server and passes a successful
 * list to showStatistics only if that month is still the one selected. Tapping the month label
 * opens a month picker whose confirm button replaces monthString and starts a new refresh.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.attendance.UserStatistics;
import com.tormerex.cloud.module.attendance.adapter.UserStatisticsAdapter;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ExpandableListRefreshController;
import com.tormerex.core.app.DialogBuilderFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description ：个人考勤汇总签明细界面<br>
 */
public class AttendanceStatisticsUserInfoActivity extends RefreshActivity<RefreshView, RefreshConfig, RefreshProxy<RefreshView, RefreshConfig>> implements View.OnClickListener {
    private TextView monthView, nameView, storeView;
    private UserHeadView headView;
    private ExpandableListView listView;
    private EmptyView emptyView;
    /**
     * monthString holds the selected month as yyyy-MM. It decides which responses reach the views
     * and is changed only by the picker dialog's confirm button.
     */
    private String monthString, userId, userName, userHead;
    private UserStatisticsAdapter adapter;
    /**
     * Backing list shared with the adapter. showStatistics clears and refills it in place, so the
     * adapter keeps working on the same list object.
     */
    private List<UserStatistics> statisticsList = new ArrayList<>();
    /**
     * Successful responses keyed by the yyyy-MM month they were requested for, including months
     * that were no longer selected when the response arrived.
     */
    private Map<String, List<UserStatistics>> detailCache = new HashMap<>();
    /**
     * Built on the first tap of the month label and reused on later taps, so the same picker view
     * is shown again.
     */
    private AlertDialog dateDialog;

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return new RefreshProxy(mContext) {
            @Override
            public void doRefresh() {
                // Always reads the current monthString, so changing the month and then calling
                // startRefresh(true) loads the new month.
                loadAttendanceDetail(monthString);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                // Pull-to-refresh works only from the top. The config names the screen layout and
                // the id of its refresh container.
                return new RefreshConfig(RefreshMode.TOP, R.layout.attendance_activity_statistics_user_info_layout, R.id.refreshLayout);
            }
        };
    }

    /**
     * Runs after super.onCreate. It stores the extras in fields, then finds views and attaches the
     * adapter before any refresh can fill statisticsList.
     */
    private void bindViews() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("个人统计");
        monthString = getIntent().getStringExtra("monthString");
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        userHead = getIntent().getStringExtra("userHead");

        monthView = (TextView) findViewById(R.id.monthView);
        headView = (UserHeadView) findViewById(R.id.headView);
        nameView = (TextView) findViewById(R.id.nameView);
        storeView = (TextView) findViewById(R.id.storeView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        listView = (ExpandableListView) findViewById(R.id.expandableListView);

        adapter = new UserStatisticsAdapter(mContext, statisticsList);
        listView.setAdapter(adapter);

        // The controller ties the refresh layout to the expandable list and is attached before the
        // first startRefresh.
        refreshLayout.setRefreshController(new ExpandableListRefreshController(listView));
        // With no month extra, no automatic first load is started and the list stays empty.
        if (!TextUtils.isEmpty(monthString)) {
            refreshLayout.startRefresh(true);
        }
        headView.setUser(userId, userHead, userName);
        nameView.setText(userName);
        storeView.setText(getIntent().getStringExtra("userStore"));
        // Converts the yyyy-MM extra for display, so a value in yyyy-MM form is shown as yyyy.MM.
        monthView.setText(DateUtil.convertDateFormat(monthString, "yyyy-MM", "yyyy.MM"));
        monthView.setOnClickListener(this);
    }

    /**
     * month is captured as final so the callbacks can compare it with monthString, which may have
     * changed while the request was in flight.
     */
    private void loadAttendanceDetail(final String month) {
        // Hides a previous empty or error state while the new request runs.
        emptyView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        // The current month is queried up to today, any other month up to its last day
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeManager.getInstance().getServerTime());
        // The month is compared with server time, not the device clock. If month is the server's
        // current month, targetDate stays at today. Otherwise it moves to that month's last day,
        // for example day 30 for a 30-day month.
        if (!TextUtils.equals(month, DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM"))) {
            calendar.setTimeInMillis(DateUtil.parseToMillis(month, "yyyy-MM"));
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        params.put("targetDate", DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"));
        params.put("targetUserId", userId);
        HttpUtil.request(mContext, "AttendancesShift/GetMyMonthAttendanceDetail", params, new ListResponseHandler<UserStatistics>(UserStatistics.class, false, false) {
            @Override
            protected void handFinish() {
                // Stops the refresh indicator when the request finishes, even if its month is no
                // longer selected.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(ErrorInfo errorInfo, String msg) {
                super.onError(errorInfo, msg);
                // Errors for a month the user has already left are dropped, so they cannot hide a
                // newer month's list.
                if (TextUtils.equals(month, monthString)) {
                    if (errorInfo.isRetryable()) {
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry reloads the month selected when the button is clicked, not
                                // the captured month.
                                loadAttendanceDetail(monthString);
                            }
                        });
                    } else {
                        emptyView.showServerError();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(List<UserStatistics> data) {
                // Stored before the month check, so a stale response is still kept under its own
                // month.
                detailCache.put(month, data);
                if (TextUtils.equals(month, monthString)) {
                    showStatistics(data);
                }
            }
        });
    }

    private void showStatistics(List<UserStatistics> data) {
        // An empty list shows the "no statistics" message. A null list takes the else branch,
        // clears the list and shows it with no rows.
        if (data != null && data.size() == 0) {
            emptyView.showEmpty("暂无考勤统计");
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            statisticsList.clear();
            if (data != null) {
                statisticsList.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }

    @Override
    public void onClick(View v) {
        if (v == monthView) {
            if (dateDialog == null) {
                // The dialog is inflated without a parent because AlertDialog supplies the
                // container through setView.
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_date_picker, null);
                final DayTimePicker picker = (DayTimePicker) view.findViewById(R.id.picker);
                // The picker starts at the currently selected month.
                long stamp = DateUtil.parseToMillis(monthString, "yyyy-MM");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(stamp);
                picker.initWithMode(cal, 1, null);
                dateDialog = DialogBuilderFactory.createBuilder(mContext).setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // monthString must be updated before startRefresh, because
                                // doRefresh reads it. Responses still in flight for the previous
                                // month are then ignored.
                                monthString = DateUtil.formatTime(picker.getCalendar().getTimeInMillis(), "yyyy-MM");
                                // The label and monthString are both taken from the same picker
                                // calendar, so they always name the same month.
                                monthView.setText(DateUtil.formatTime(picker.getCalendar().getTimeInMillis(), "yyyy.MM"));
                                refreshLayout.startRefresh(true);
                            }
                        }).setNegativeButton("取消", null)
                        .show();
            } else {
                dateDialog.show();
            }
        }
    }
}
