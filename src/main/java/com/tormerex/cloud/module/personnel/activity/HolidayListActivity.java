/*
 * Lists employees' remaining leave in a paged, refreshable list, filtered by an org node, an hour
 * range, a day range and a search keyword. The request reads these filter fields every time it
 * builds its params. Each filter change therefore ends with updateFilterText and startRefreshing
 * so the list reloads with the new values. The org comes from an organization picker started with
 * request code 101. The time ranges come from a panel confirmed with okView. Each row holds a
 * nested four-column grid of leave items, and its adapter is reused when the row is bound again.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.personnel.UserLeftHoliday;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.PagedRequest;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.view.SearchView;

import java.util.List;
import java.util.Map;

public class HolidayListActivity extends RefreshListActivity implements View.OnClickListener {

    private View orgFilterView;
    private View timeFilterView;
    private SearchView searchView;
    private View filterLayout;
    private EditText dayRangeView;
    private EditText hourRangeView;
    private TextView filterTextView;
    private View resetView;
    private View okView;

    /**
     * Read from the "type" extra, with 0 as the default.
     */
    private int type;

    /**
     * Current filters: a null org or an empty range means that filter is not applied.
     */
    private OrgNode selectedOrg;
    private String hourRange;
    private String dayRange;

    private void updateFilterText() {
        // The summary label is hidden when no filter is set.
        if (selectedOrg == null && TextUtils.isEmpty(hourRange) && TextUtils.isEmpty(dayRange)) {
            filterTextView.setVisibility(View.GONE);
        } else {
            filterTextView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append("筛选条件：");
            if (selectedOrg != null) {
                sb.append(selectedOrg.Name);
            }
            if (!TextUtils.isEmpty(hourRange)) {
                // The prefix "筛选条件：" is 5 characters long, so a greater length means a filter is
                // already written and needs a space first. For example, org "A店" with hour range
                // "8" gives "筛选条件：A店 8小时内".
                if (sb.length() > 5)
                    sb.append(" ");
                sb.append(hourRange + "小时内");
            }
            if (!TextUtils.isEmpty(dayRange)) {
                if (sb.length() > 5)
                    sb.append(" ");
                sb.append(dayRange + "天内");
            }
            filterTextView.setText(sb.toString());
        }
    }

    protected ListPage<UserLeftHoliday> createListDelegate() {
        type = getIntent().getIntExtra("type", 0);
        return new ListPage<UserLeftHoliday>(this) {
            @Override
            protected PageRequest2<UserLeftHoliday> initRefreshRequest() {
                return new PagedRequest<UserLeftHoliday>(this, "Personnel/GetUserLeftHolidaysList", UserLeftHoliday.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // With no org chosen, the target tenant id is sent as "". The ranges stay
                        // null until okView is first pressed.
                        params.put("targetTenantId", selectedOrg == null ? "" : selectedOrg.Id);
                        params.put("hourRange", hourRange);
                        params.put("dayRange", dayRange);
                        // The keyword is taken from the search view each time the request is
                        // built, so a refresh picks up the latest text.
                        params.put("keyword", searchView.getText());
                    }
                };
            }

            @Override
            protected ViewTypeProvider<UserLeftHoliday> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.personnel_item_user_holiday_layout);
            }

            @Override
            protected void bindItemData(ViewHolder holder, UserLeftHoliday item, int position) {
                bindUserHoliday(holder, item, position);
            }

            protected void bindUserHoliday(final ViewHolder holder, final UserLeftHoliday item, int position) {
                TextView titleView = (TextView) holder.findView(R.id.titleView);
                RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
                titleView.setText(item.Name + "当前余休");
                // Rows are recycled, so a grid that already has an adapter just gets the new
                // item's data. The layout manager and the adapter are set up only once per grid.
                HolidayItemAdapter holidayItemAdapter = (HolidayItemAdapter) recyclerView.getAdapter();
                if (holidayItemAdapter == null) {
                    holidayItemAdapter = new HolidayItemAdapter(HolidayListActivity.this.mContext, item.Data);
                    recyclerView.setLayoutManager(new GridLayoutManager(HolidayListActivity.this.mContext, 4));
                    recyclerView.setAdapter(holidayItemAdapter);
                } else {
                    holidayItemAdapter.refreshData(item.Data);
                }
            }

            protected RefreshListConfig createRefreshListConfig() {
                // Refresh works in both directions. The config also names the activity layout, the
                // refresh layout, and the view stub used for the empty layout.
                return new RefreshListConfig(RefreshMode.BOTH, null, UserLeftHoliday.class, R.layout.personnel_activity_holidays_layout,
                        R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        // The list page delegate also serves as the refresh proxy.
        return createListDelegate();
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from request 101 replaces the org filter. A missing "selectOrg"
        // extra leaves it null, which clears that filter.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            selectedOrg = (OrgNode) data.getSerializableExtra("selectOrg");
            updateFilterText();
            startRefreshing();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == orgFilterView) {
            // Opens the organization picker in single-choice mode; its result comes back in
            // onActivityResult under 101.
            Intent intent = OrganizationIntents.createTypedOrganizationIntent(mContext, "选择组织门店部门", null, OrgExtra.newSingleChooseExtra(), 3);
            jumpToActivityForResult(intent, getCustomTheme(), 101);
        } else if (v == timeFilterView) {
            filterLayout.setVisibility(View.VISIBLE);
        } else if (v == resetView) {
            filterLayout.setVisibility(View.VISIBLE);
            dayRangeView.setText(null);
            hourRangeView.setText(null);
        } else if (v == okView) {
            filterLayout.setVisibility(View.VISIBLE);
            // The trimmed panel texts become the range filters. Empty text turns that filter off
            // in the summary label.
            dayRange = dayRangeView.getText().toString().trim();
            hourRange = hourRangeView.getText().toString().trim();
            updateFilterText();
            startRefreshing();
        } else if (v == filterLayout) {
            // A tap on the panel background hides the panel.
            filterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("查询余休");
        getHeadBar().applyCustomTheme(getCustomTheme());
        listView.setDivider(null);
        orgFilterView = findViewById(R.id.orgFilterView);
        timeFilterView = findViewById(R.id.timeFilterView);
        searchView = (SearchView) findViewById(R.id.searchView);
        filterLayout = findViewById(R.id.filterLayout);
        dayRangeView = (EditText) findViewById(R.id.dayRangeView);
        hourRangeView = (EditText) findViewById(R.id.hourRangeView);
        filterTextView = (TextView) findViewById(R.id.filterTextView);
        resetView = findViewById(R.id.resetView);
        okView = findViewById(R.id.okView);
        searchView.setHint("搜索员工");
        // Each committed search reloads the list. The request reads the keyword directly from
        // searchView.
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                startRefreshing();
            }
        });
        orgFilterView.setOnClickListener(this);
        timeFilterView.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        resetView.setOnClickListener(this);
        okView.setOnClickListener(this);
        // Loads the first page with no filters set.
        startRefreshing();
    }


    /**
     * Binds each leave item of a row into the child layout. updateView casts the untyped item and
     * holder to the leave item types.
     */
    public class HolidayItemAdapter extends ItemAdapter {

        public HolidayItemAdapter(Context context, List<UserLeftHoliday.Item> datas) {
            super(context, datas, R.layout.personnel_item_user_holiday_child_layout);
        }

        @Override
        public void updateView(int index, ItemAdapter.ViewHolder holder, Object item) {
            bindHolidayItem(index, (ItemAdapter.ViewHolder<UserLeftHoliday.Item>) holder, (UserLeftHoliday.Item) item);
        }

        public void bindHolidayItem(int index, ItemAdapter.ViewHolder<UserLeftHoliday.Item> holder, UserLeftHoliday.Item item) {
            TextView countView = (TextView) holder.findView(R.id.countView);
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            nameView.setText(item.Name);
            // A null Time shows as empty text.
            SpannableString remaining = new SpannableString(item.Time == null ? "" : item.Time);
            if (item.Time != null) {
                // Shrinks the unit suffix to 0.7 size: "5天" shrinks its last character and "8小时"
                // its last two. Any other text is shown unstyled.
                if (item.Time.endsWith("天")) {
                    remaining.setSpan(new RelativeSizeSpan(0.7f), remaining.length() - 1, remaining.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (item.Time.endsWith("小时")) {
                    remaining.setSpan(new RelativeSizeSpan(0.7f), remaining.length() - 2, remaining.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            countView.setText(remaining);
        }
    }
}
