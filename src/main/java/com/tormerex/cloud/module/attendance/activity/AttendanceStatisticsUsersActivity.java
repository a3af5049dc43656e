/*
 * Lists the users who fall into one attendance category for a given month, with top
 * pull-to-refresh handled by a ListPage proxy. initViews reads the category code, its display name
 * and the yyyy-MM month from the intent, shows the month header and starts the first load. Each
 * request sends the category and the month's last day as the target date. onLoadResult rewrites
 * the header with a user count before handing the page to the base class. Tapping a row opens
 * AttendanceStatisticsUserInfoActivity for that user and the same month.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.attendance.MonthStatistics;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Description ：考勤月统计的人员列表<br>
 */
public class AttendanceStatisticsUsersActivity extends RefreshListActivity {
    private String typeName;
    /**
     * Category code sent as attendanceStatus. It defaults to 1 when the extra is missing, and 1 is
     * the only value for which the remarks column is shown.
     */
    private int listType;
    /**
     * Month in yyyy-MM form. It is used for the request date, the header text and the detail
     * screen.
     */
    private String month;
    private TextView descView;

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
        return createListProxy();
    }

    protected ListPage<MonthStatistics.UserInfo> createListProxy() {
        return new ListPage<MonthStatistics.UserInfo>(mContext) {
            protected RefreshListConfig createRefreshListConfig() {
                // Top-only refresh. The ids name the page layout, its refresh container and the
                // empty view the list page uses.
                return new RefreshListConfig(RefreshMode.TOP, null, MonthStatistics.UserInfo.class, R.layout.attendance_activity_statistics_users_layout, R.id.refreshLayout, R.id.emptyView);
            }

            @Override
            protected void bindItemData(ViewHolder holder, MonthStatistics.UserInfo dataItem, int position) {
                bindItem(holder, dataItem, position);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected ViewTypeProvider<MonthStatistics.UserInfo> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.attendance_item_statistics_user_layout);
            }

            @Override
            protected PageRequest2<MonthStatistics.UserInfo> initRefreshRequest() {
                return new ListRequest<MonthStatistics.UserInfo>(this, "AttendancesShift/GetMonthSummaryByUserIdWithStatus", MonthStatistics.UserInfo.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // Always targets the last day of the month, even for the current month,
                        // unlike the detail screen which uses today for the current month. For a
                        // 31-day month it sends day 31.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(DateUtil.parseToMillis(month, "yyyy-MM"));
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                        params.put("attendanceStatus", String.valueOf(listType));
                        params.put("targetDate", DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"));
                    }
                };
            }

            // Fills one row from a UserInfo. The avatar view gets the id, head and name so it can
            // show the user.
            void bindItem(ViewHolder holder, final MonthStatistics.UserInfo data, int position) {
                UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
                TextView nameView = (TextView) holder.findView(R.id.nameView);
                TextView storeView = (TextView) holder.findView(R.id.storeView);
                TextView countView1 = (TextView) holder.findView(R.id.countView1);
                TextView countView2 = (TextView) holder.findView(R.id.countView2);
                headView.setUser(data.Id, data.Head, data.Name);
                nameView.setText(data.Name);
                storeView.setText(data.TenantName);
                countView1.setText(data.Count);
                countView2.setText(data.Remarks);
                // Remarks appear only for category 1. Other categories show the count alone.
                countView2.setVisibility(listType == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected boolean onLoadResult(int totalPages, ArrayList<MonthStatistics.UserInfo> list, ArrayList<MonthStatistics.UserInfo> oringinList) {
                // The header counts the entries in oringinList. For example, 12 users give the
                // month as yyyy年MM月, three spaces, then typeName共12人. super is still called so the
                // base class updates the list.
                descView.setText(DateUtil.convertDateFormat(month, "yyyy-MM", "yyyy年MM月") + "   " + typeName + "共" + oringinList.size() + "人");
                return super.onLoadResult(totalPages, list, oringinList);
            }

        };
    }

    @Override
    protected void initViews() {
        // Extras are read before startRefreshing, because the request params and the header depend
        // on them.
        listType = getIntent().getIntExtra("type", 1);
        month = getIntent().getStringExtra("month");
        typeName = getIntent().getStringExtra("typeName");
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText(typeName);
        descView = (TextView) findViewById(R.id.descView);
        // Shows just the month until the first result adds the count.
        descView.setText(DateUtil.convertDateFormat(month, "yyyy-MM", "yyyy年MM月"));
        startRefreshing();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, AttendanceStatisticsUserInfoActivity.class);
                // Each extra is read from the clicked row's UserInfo, taken by position from
                // getList().
                intent.putExtra("userId", ((MonthStatistics.UserInfo) getList().get(position)).Id);
                intent.putExtra("userHead", ((MonthStatistics.UserInfo) getList().get(position)).Head);
                intent.putExtra("userName", ((MonthStatistics.UserInfo) getList().get(position)).Name);
                intent.putExtra("userStore", ((MonthStatistics.UserInfo) getList().get(position)).TenantName);
                // Passing a non-empty month makes the detail screen start its own load as soon as
                // it opens.
                intent.putExtra("monthString", month);
                jumpToActivity(intent);
            }
        });
    }
}
