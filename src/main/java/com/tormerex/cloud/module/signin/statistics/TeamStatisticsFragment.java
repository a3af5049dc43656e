/*
 * Shows per-person sign-in day counts for a chosen date range and set of people, fetched from the
 * server and narrowed by text search. initViews wires the header (date range, target chooser,
 * search box), restores the last saved range and selection, and sets up the list. loadRecords
 * fetches into allTeams and then copies it into displayedTeams, which backs the adapter, while
 * TeamFilter copies matches from allTeams into displayedTeams on each search. The date picker, the
 * chooser result and pull-to-refresh all end in loadRecords, and a successful load saves range,
 * selection and results for the next visit. printReport sends the same range and selection to a
 * separate report endpoint.
 */
package com.tormerex.cloud.module.signin.statistics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.signin.SignInTeam;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.signin.activity.SignInStatisticsOthersActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeamStatisticsFragment extends BaseFragment {

    /**
     * Full result of the last load. TeamFilter reads it on a worker thread, so code here that
     * clears, appends to or iterates it synchronizes on this list.
     */
    private List<SignInTeam> allTeams = new ArrayList<>();
    /**
     * Backing list of the adapter. It is refilled with all of allTeams after a load and with the
     * filter's matches after a search, and item clicks index into it.
     */
    private List<SignInTeam> displayedTeams = new ArrayList<>();

    private TextView emptyTextView;
    private SearchView headerSearchView;
    private LinearLayout timeRangeLayout;
    private RefreshListContainer refreshContainer;
    private ListViewEx listView;
    private TextView startDateView;
    private TextView endDateView;
    /**
     * Shows the empty, network-error and server-error states after a load.
     */
    private EmptyView emptyView;

    //自定义统计时间段
    private DateRangeDialog datePicker;
    /**
     * startDate and endDate hold the chosen range as yyyy-MM-dd text with start not after end,
     * kept in step with startMillis and endMillis.
     */
    private String startDate;
    private long startMillis;
    private long endMillis;
    private String endDate;
    /**
     * Day after endDate, sent as the list request's endDate; an end on the 31st of a month gives
     * the 1st of the next month because Calendar.add rolls the month over.
     */
    private String nextEndDate;

    private BaseListAdapter<SignInTeam> teamAdapter;

    private TextView targetView;

    /**
     * Text description of the current target; loadRecords and printReport refuse to run while it
     * is empty.
     */
    private String targetSummary;

    /**
     * Current target selection, restored from the cache at start, passed to the chooser as its
     * preset, sent with each request and saved back after a successful load.
     */
    private ArrayList<SUser> selectedUsers = new ArrayList<>();
    private ArrayList<OrgNode> selectedOrgs = new ArrayList<>();
    private ArrayList<Role> selectedRoles = new ArrayList<>();
    private ArrayList<PositionOrgNode> selectedPositionOrgs = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // a container.
        View view = inflater.inflate(R.layout.signin_fragment_statistics_team_layout, null);
        initViews(view);

        return view;
    }

    /**
     * Writes each date as month and day on the first line and the weekday name on the second. The
     * spans rely on that fixed layout: indices 0–1 hold the month and 3–4 the day, both enlarged
     * 1.5 times, and 7–9, the first three characters after the line break, are grayed, so the
     * weekday text must be at least three characters long or setSpan throws.
     */
    private void showDateRange(long start, long end) {
        // 在指定视图上展示日期范围
        int gray = Color.parseColor("#999999");
        SpannableString startString = new SpannableString(DateUtil.formatTime(start, "MM月dd日")
                + "\n" + DateUtil.getWeekdayName(start));
        startString.setSpan(new RelativeSizeSpan(1.5f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        startString.setSpan(new RelativeSizeSpan(1.5f), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        startString.setSpan(new ForegroundColorSpan(gray), 7, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        startDateView.setText(startString);

        SpannableString endString = new SpannableString(DateUtil.formatTime(end, "MM月dd日")
                + "\n" + DateUtil.getWeekdayName(end));
        endString.setSpan(new RelativeSizeSpan(1.5f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        endString.setSpan(new RelativeSizeSpan(1.5f), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        endString.setSpan(new ForegroundColorSpan(gray), 7, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        endDateView.setText(endString);
    }

    private void initViews(View v) {
        // This box floats above the list and is shown only while the header's own box has scrolled
        // out of view; text typed here is copied into the header box, which does the filtering.
        SearchView searchView = v.findViewById(R.id.searchView2);
        searchView.setHint("结果中搜索姓名/门店/部门/岗位");
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setSearchBackground(R.drawable.search_bg_white);
        // The filter works on allTeams itself, not a copy, so results of later loads are searched
        // by this same filter.
        final TeamFilter teamFilter = new TeamFilter(allTeams);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                headerSearchView.setText(keyword);
            }
        });
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.signin_fragment_team_sign_in_header, null);
        headerSearchView = headerView.findViewById(R.id.searchView);
        headerSearchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        headerSearchView.setHint("结果中搜索姓名/门店/部门/岗位");
        headerSearchView.setSearchBackground(R.drawable.search_bg_white);
        headerSearchView.setOnSearchListener(new SearchView.OnSearchListener() {
            // lastQuery skips a repeated identical query, so when the two boxes copy text into
            // each other the echo stops after one round and the filter runs once per distinct
            // query.
            private String lastQuery;
            @Override
            public void onSearch(String query) {
                if (!TextUtils.equals(lastQuery, query)) {
                    lastQuery = query;
                    searchView.setText(query);
                    teamFilter.filter(query);
                }
            }
        });
        targetView = headerView.findViewById(R.id.tv_target);
        // When isNotInStore() is true the user picks a mix of users, organizations, positions and
        // roles under request 98, preset with the current selection; otherwise only users are
        // picked under request 100. onActivityResult handles both codes.
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去选择统计对象
                if(App.getInstance().getLoginInfo().isNotInStore()){
                    Intent intent = ContactsIntents.createMixChooseIntent(baseActivity, "选择统计对象", null, selectedUsers, null, selectedOrgs, null, selectedPositionOrgs, null, selectedRoles, null);
                    baseActivity.jumpToActivityForResult(intent, 98);
                }else{
                    Intent intent = ContactsIntents.createRangeUserChooseIntent(baseActivity, "选择统计对象", false, false, false, null, null, 1, Integer.MAX_VALUE);
                    intent.putExtra("chooseOther",false);
                    baseActivity.jumpToActivityForResult(intent, baseActivity.getCustomTheme(), 100);
                }
            }
        });
        timeRangeLayout = headerView.findViewById(R.id.timeRangeLayout);
        endDateView = headerView.findViewById(R.id.endDateView);
        startDateView = headerView.findViewById(R.id.startDateView);
        timeRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused, so its listener writes into the
                // fragment's fields on every later selection.
                if (datePicker == null) {
                    datePicker = new DateRangeDialog(baseActivity, new DateRangeDialog.DateRangeListener() {
                        @Override
                        public void onRangeSelected(String startDate1, String endDate1) {
                            startMillis = DateUtil.parseToMillis(startDate1, "yyyy-MM-dd");
                            endMillis = DateUtil.parseToMillis(endDate1, "yyyy-MM-dd");
                            startDate = startDate1;
                            endDate = endDate1;

                            // Equal dates also take this branch, where swapping identical values
                            // changes nothing.
                            if (startMillis >= endMillis) { // 选择的时间，后面时间比前面早，对调一下
                                long temp = startMillis;
                                startMillis = endMillis;
                                endMillis = temp;

                                startDate = endDate1;
                                endDate = startDate1;
                            }

                            showDateRange(startMillis, endMillis);

                            // Same day-after computation as at start, so the reload sends the day
                            // after the new end.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(endMillis);
                            calendar.add(Calendar.DATE, 1);
                            nextEndDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

                            LogManager.debug("start" + startDate);
                            LogManager.debug("end" + endDate + "----nextEnd----" + nextEndDate);
                            loadRecords();
                        }
                    }, DateRangeDialog.RangeLimit.BEFORE_AND_TODAY);
                }
                datePicker.show();
            }
        });

        emptyTextView = v.findViewById(R.id.emptyView);
        emptyView = v.findViewById(R.id.emptyView1);
        refreshContainer = v.findViewById(R.id.refreshLayout);
        listView = refreshContainer.getRefreshableView();
        listView.addHeaderView(headerView);
        refreshContainer.setMode(RefreshMode.TOP);
        // The search text is cleared first because onSuccess shows every loaded team regardless of
        // any query left in the box.
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                headerSearchView.setText("");
                loadRecords();
            }
        });
        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The floating box appears when the header box is visible and its top is at or
                // above the list's top in window coordinates, i.e. it has scrolled under the top
                // edge; header at y=120 with list at y=150 shows it, header at y=300 hides it.
                searchView.setVisibility(headerSearchView.getVisibility() == View.VISIBLE
                        && getLocationInWindow(headerSearchView) <= getLocationInWindow(listView) ? View.VISIBLE : View.GONE);
            }
        });

        // The last range saved by a successful load. A 0 for either value means none was saved,
        // and the range then defaults to the first of the current month through today, both parsed
        // at day precision.
        long start = BaseApplication.getInstance().getLong3(true,"SignInStartTime",0);
        long end = BaseApplication.getInstance().getLong3(true,"SignInEndTime",0);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Appending -01 to the current year-month gives the first day of this month as yyyy-MM-dd
        // text.
        String month = format1.format(new Date()) + "-01";
        String dateString = format.format(new Date());
        if(start == 0 || end == 0) {
            start = DateUtil.parseToMillis(month, "yyyy-MM-dd");
            end = DateUtil.parseToMillis(dateString, "yyyy-MM-dd");
        }
        showDateRange(start, end);
        startMillis = start;
        endMillis = end;
        startDate = DateUtil.formatTime(start, "yyyy-MM-dd");
        endDate = DateUtil.formatTime(end, "yyyy-MM-dd");

        // nextEndDate is derived here too, so a first load before any picker use still sends the
        // day after the end date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(end);
        calendar.add(Calendar.DATE, 1);
        nextEndDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        targetSummary = CacheStore.get("SignInRange", String.class);

        // Users and roles are restored for everyone, organizations and positions only when
        // isNotInStore() is true, matching the two chooser paths.
        ArrayList<SUser> sUser = CacheStore.get("SignInSelectUsers", new JsonType<ArrayList<SUser>>(){});
        ArrayList<Role> sRole = CacheStore.get("SignInSelectRoles", new JsonType<ArrayList<Role>>(){});
        if (sUser != null) {
            selectedUsers.addAll(sUser);
        }
        if (sRole != null){
            selectedRoles.addAll(sRole);
        }
        if(App.getInstance().getLoginInfo().isNotInStore()) {
            ArrayList<OrgNode> sOrg = CacheStore.get("SignInSelectOrgs", new JsonType<ArrayList<OrgNode>>(){});
            ArrayList<PositionOrgNode> sPosition = CacheStore.get("SignInSelectPositionOrgs", new JsonType<ArrayList<PositionOrgNode>>(){});
            if (sOrg != null){
                selectedOrgs.addAll(sOrg);
            }
            if (sPosition != null){
                selectedPositionOrgs.addAll(sPosition);
            }
        }
        // The shown summary is derived from the restored lists.
        targetSummary = ContactsIntents.describeSelection(selectedUsers, selectedOrgs,
                selectedPositionOrgs, selectedRoles);
        targetView.setText(targetSummary);

        // Previously saved results fill allTeams, so the filter can work on them before a new
        // load.
        List<SignInTeam> teams = CacheStore.getList(CacheStore.CacheKey.signStatistic, SignInTeam.class);
        if (teams != null) {
            allTeams.clear();
            allTeams.addAll(teams);
        }
        teamAdapter = new BaseListAdapter<SignInTeam>(getContext(), displayedTeams, R.layout.
                signin_item_statistics_team_layout) {

            // Hides the organization line when organizationName is empty; otherwise shows
            // organization and position joined by a hyphen, and the day count comes from
            // outSigned.
            public void bindTeamView(ViewHolder holder, SignInTeam data, int position) {
                holder.setText2(R.id.tv_name, data.userName);
                holder.setText2(R.id.tv_tenantName, data.tenantName);
                if (TextUtils.isEmpty(data.organizationName))
                    holder.setVisibility2(R.id.tv_position, View.GONE);
                else {
                    holder.setVisibility2(R.id.tv_position, View.VISIBLE);
                    holder.setText2(R.id.tv_position, data.organizationName + "-" + data.positionName);
                }
                holder.setText2(R.id.tv_day_outwork, "签到" + data.outSigned + "天");
                UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_userHeadView);
                headView.setUserInfo(data.userId, data.headIco, data.userName);
            }

            @Override
            public void bindData(ViewHolder holder, SignInTeam data, int position) {
                bindTeamView(holder, data, position);
            }
        };

        listView.setAdapter(teamAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view added to the list, so list position n maps to
                // displayedTeams index n-1. The detail screen gets the chosen endDate, not
                // nextEndDate.
                if (position > 0) {
                    Intent intent = new Intent(getContext(), SignInStatisticsOthersActivity.class);
                    intent.putExtra("startDate", startDate);
                    intent.putExtra("endDate", endDate);
                    intent.putExtra("targetUserId", displayedTeams.get(position - 1).userId);
                    intent.putExtra("userName", displayedTeams.get(position - 1).userName);
                    intent.putExtra("targetTenantId", displayedTeams.get(position - 1).tenantId);
                    baseActivity.jumpToActivity(intent);
                }
            }
        });
    }

    /**
     * Returns only the y coordinate of the view's top edge in window coordinates.
     */
    private int getLocationInWindow(View view) {
        int[] locations = new int[2];
        view.getLocationInWindow(locations);
        return locations[1];
    }

    private void loadRecords() {
        // Both checks end the refresh indicator themselves, since no request is made and
        // handFinish will not run.
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(nextEndDate)) {
            ToastUtil.show("请选择时间");
            refreshContainer.refreshComplete();
            return;
        }
        if (TextUtils.isEmpty(targetSummary)) {
            ToastUtil.show("请选择统计对象");
            refreshContainer.refreshComplete();
            return;
        }

        // Cleared under the lock so a filter running on its worker thread cannot iterate the list
        // while it changes.
        synchronized (allTeams) {
            allTeams.clear();
        }
        teamAdapter.notifyDataSetChanged();
        emptyTextView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("startDate", startDate);
        params.put("endDate", nextEndDate);
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        //额外添加筛选的条件
        ContactsIntents.putDefaultSelectionParams(params, selectedUsers, selectedOrgs, selectedPositionOrgs, selectedRoles);
        HttpUtil.request(getContext(), "Attendances/GetRecordsByUsers", params,
                new ListResponseHandler<SignInTeam>(SignInTeam.class, false, false) {

                    @Override
                    public void onSuccess(List<SignInTeam> data) {
                        // New data is appended to the list emptied at the start of this load.
                        if (data != null) {
                            synchronized (allTeams) {
                                allTeams.addAll(data);
                            }
                        }
                        // Range, selection and results are saved only on success, so a failed load
                        // leaves the previously saved state for the next visit.
                        BaseApplication.getInstance().putLong(true, "SignInStartTime", startMillis);
                        BaseApplication.getInstance().putLong(true, "SignInEndTime", endMillis);
                        CacheStore.put("SignInSelectUsers", selectedUsers);
                        CacheStore.put("SignInSelectRoles", selectedRoles);
                        CacheStore.put("SignInSelectOrgs", selectedOrgs);
                        CacheStore.put("SignInSelectPositionOrgs", selectedPositionOrgs);
                        CacheStore.put(CacheStore.CacheKey.signStatistic, allTeams);
                        // New results are shown unfiltered. The header search box is hidden when
                        // there are none, which also keeps the floating box hidden through the
                        // scroll listener's visibility check.
                        displayedTeams.clear();
                        if (allTeams != null) {
                            displayedTeams.addAll(allTeams);
                        }
                        teamAdapter.notifyDataSetChanged();
                        headerSearchView.setVisibility(allTeams.size() > 0 ? View.VISIBLE : View.GONE);
                        if (allTeams.isEmpty()) {
                            emptyView.showEmptyResult();
                            emptyView.setVisibility(View.VISIBLE);
                        } else
                            emptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ErrorInfo info, String errorMsg) {
                        super.onError(info, errorMsg);
                        // Retryable errors get a retry button that hides the error view and
                        // reloads; SERVER_ERROR shows the server's message; any other type shows
                        // the generic server-error state.
                        if (info.isRetryable()) {
                            emptyView.showNetError(true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    emptyView.setVisibility(View.GONE);
                                    loadRecords();
                                }
                            });
                        } else if (info.getErrorType() == ErrorType.SERVER_ERROR)
                            emptyView.showError(0, info.getMessage());
                        else
                            emptyView.showServerError();
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void handStart() {
                    }

                    @Override
                    protected void handFinish() {
                        // Stops the pull-to-refresh indicator once the request has finished.
                        refreshContainer.refreshComplete();
                    }
                });
    }

    /**
     * Asks the server to generate a report for the same range and selection. Unlike loadRecords it
     * sends endDate itself and also sends the selected user ids as a JSON array in dSelects. A
     * progress dialog is shown from start to finish of the request, and success only shows a
     * toast.
     */
    public void printReport() {
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            ToastUtil.show("请选择日期");
            return;
        }
        if (TextUtils.isEmpty(targetSummary)) {
            ToastUtil.show("请选择统计对象");
            return;
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        params.put("dType", "3");
        List<String> userIds = UserCache.getUserIds(selectedUsers);
        params.put("dSelects", JsonUtils.toJson(userIds));
        //额外添加筛选的条件
        ContactsIntents.putDefaultSelectionParams(params, selectedUsers, selectedOrgs, selectedPositionOrgs, selectedRoles);
        String url = "Attendances/FieldSignRecordsByUsers";
        HttpUtil.request(getContext(), url, params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                TeamStatisticsFragment.this.closeMyDialog();
            }

            @Override
            protected void handStart() {
                TeamStatisticsFragment.this.showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("报表打印成功,可到交流中进行查看");

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if(requestCode==98){
                ContactsIntents.readSelection(selectedUsers, selectedOrgs, selectedPositionOrgs, selectedRoles, data);
                targetSummary = ContactsIntents.describeSelection(selectedUsers, selectedOrgs,
                        selectedPositionOrgs, selectedRoles);
            }
            else {
                if (requestCode != 100) {
                    return;
                }
                List<SUser> selects = (List<SUser>)data.getSerializableExtra("selectUsers");
                if (selects != null) {
                    selectedUsers.clear();
                    selectedUsers.addAll(selects);
                }
                targetSummary = UserCache.getUserNamesSummary(selects);
            }
            targetView.setText(targetSummary);
            loadRecords();
        }
    }

    /**
     * Matches a query against each team's userName, tenantName, positionName and organizationName
     * joined into one string, case-sensitively, so a query may span two fields: userName "Li"
     * followed by tenantName "Bay" matches "iBa".
     */
    private class TeamFilter extends Filter {

        List<SignInTeam> teams;

        TeamFilter(List<SignInTeam> teams) {
            this.teams = teams;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<SignInTeam> filters = new ArrayList<>();

            // An empty query returns the shared list itself; publishResults copies it into
            // displayedTeams, so the adapter keeps its own list.
            if (TextUtils.isEmpty(constraint)) {
                synchronized (teams) {
                    if (teams != null) {
                        results.values = teams;
                    }
                }
            } else {
                // The lock is held while iterating so loadRecords cannot clear or append to the
                // list mid-loop.
                synchronized (teams) {
                    filters.clear();
                    if (teams != null) {
                        for (SignInTeam team : teams) {
                            if ((team.userName + team.tenantName + team.positionName + team.organizationName).contains(constraint.toString())) {
                                filters.add(team);
                            }
                        }
                        results.values = filters;
                    }
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            LogManager.debug("results.values--" + ((List<SignInTeam>) results.values).size());
            displayedTeams.clear();
            if (results.values != null) {
                displayedTeams.addAll((List<SignInTeam>) results.values);
            }
            teamAdapter.notifyDataSetChanged();
        }
    }
}
