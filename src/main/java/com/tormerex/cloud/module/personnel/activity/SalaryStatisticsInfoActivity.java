/*
 * Shows a paged list of per-user salary figures, with a total amount, for the months,
 * organisations and posts passed in through the launching intent. Those three lists, the sort
 * order and the archived check are shared state: the month dialog, the filter fragment, the column
 * headers and the check change them in place and then call startRefreshing. Each request then
 * reads their current values into its parameters. The filter fragment and the month dialog are
 * each built on first use and reused after that. Tapping a row opens that user's salary slip for
 * the first selected month.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ItemAdapter.OnItemClickListener;
import com.tormerex.cloud.adapter.ItemAdapter.ViewHolder;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.personnel.SalaryFilterItem;
import com.tormerex.cloud.bean.personnel.SalaryUsers;
import com.tormerex.cloud.bean.personnel.SalaryUsers.SalaryUser;
import com.tormerex.cloud.calendar.MonthChooseDialog;
import com.tormerex.cloud.calendar.MonthChooseDialog.MonthChooseListener;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.module.personnel.fragment.SalaryFilterFragment;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.EmptyViewController;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.refresh.RecyclerRefreshPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.recycler.RefreshRecyclerContainer;
import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/*  薪酬统计表详情   */
public class SalaryStatisticsInfoActivity extends RefreshActivity implements View.OnClickListener, SalaryFilterFragment.FilterListener {
    private View tabLayout, dateLayout, rangeLayout, dataLayout, listHeadLayout, footLayout, cancelFilterView;
    private TextView dateView, orgView, positionView, rangeFilterView, totalView;
    /**
     * Index 0 is never assigned, so indices 1-6 match the sortOrder values directly: odd entries
     * are a column's ascending icon and even entries its descending icon.
     */
    private ImageView[] sortIcons = new ImageView[7];//排序按钮列表
    /**
     * Each header toggles sortOrder between its own pair of values: 1/2, 3/4 or 5/6.
     */
    private View[] headTabViews = new View[3];//排序标签列表
    private CheckedTextView checkView;
    private EmptyView emptyView;
    /**
     * Created on the first tap of the date bar and reused, with the same listener, on every later
     * tap.
     */
    private MonthChooseDialog filterDialog;
    /**
     * months, orgNodes and posts come from the intent and are expected to be non-null, because
     * size() and loops run on them with no null check; they are cleared and refilled in place
     * rather than replaced.
     */
    private List<String> months;
    private List<OrgNode> orgNodes;
    private List<SalaryFilterItem> posts;
    private int sortColor;
    /**
     * Sent as the "order" request parameter and used directly as an index into sortIcons.
     */
    private int sortOrder = 1;//1-6
    private SalaryFilterFragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().applyCustomTheme(getCustomTheme());//头部样式初始化
        getHeadBar().setTitleText("统计详情");

        // Tint for the active sort icon; inactive icons get a fixed grey in switchSortIcon.
        sortColor = getResources().getColor(getCustomTheme().getColorId());
        orgNodes = (List<OrgNode>) getIntent().getSerializableExtra("nodes");
        months = getIntent().getStringArrayListExtra("months");
        posts = (List<SalaryFilterItem>) getIntent().getSerializableExtra("posts");
        tabLayout = findViewById(R.id.tabLayout);
        // The 1dp shadow under the tab bar is removed while the filter fragment is open and
        // restored by showMainView.
        ViewCompat.setElevation(tabLayout, (float) DensityUtil.dip2px(this, 1.0F));
        checkView = (CheckedTextView) findViewById(R.id.checkView);
        dateLayout = findViewById(R.id.dateLayout);
        dataLayout = findViewById(R.id.dataLayout);
        listHeadLayout = findViewById(R.id.listHeadLayout);
        footLayout = findViewById(R.id.footLayout);
        rangeLayout = findViewById(R.id.rangeLayout);
        rangeFilterView = (TextView) findViewById(R.id.rangeFilterView);
        cancelFilterView = findViewById(R.id.cancelFilterView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        orgView = (TextView) findViewById(R.id.orgView);
        positionView = (TextView) findViewById(R.id.positionView);
        dateView = (TextView) findViewById(R.id.dateView);
        refreshLayout = (RefreshView) findViewById(R.id.refreshLayout);
        totalView = (TextView) findViewById(R.id.totalView);
        // Wired so that the sortOrder value of each column's ascending and descending state
        // indexes its own icon.
        sortIcons[1] = (ImageView) findViewById(R.id.ascView1);
        sortIcons[2] = (ImageView) findViewById(R.id.descView1);
        sortIcons[3] = (ImageView) findViewById(R.id.ascView2);
        sortIcons[4] = (ImageView) findViewById(R.id.descView2);
        sortIcons[5] = (ImageView) findViewById(R.id.ascView3);
        sortIcons[6] = (ImageView) findViewById(R.id.descView3);
        headTabViews[0] = findViewById(R.id.headTabView1);
        headTabViews[1] = findViewById(R.id.headTabView2);
        headTabViews[2] = findViewById(R.id.headTabView3);

        // All these views route to onClick, which tells them apart by reference.
        headTabViews[0].setOnClickListener(this);
        headTabViews[1].setOnClickListener(this);
        headTabViews[2].setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        rangeLayout.setOnClickListener(this);
        cancelFilterView.setOnClickListener(this);
        checkView.setOnClickListener(this);

        ((RefreshRecyclerContainer) refreshLayout).getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerRefreshPage<?, ?>) getRefreshProxy()).setEmptyViewController(new EmptyViewController() {
            @Override
            public void showEmpty(View emptyView, ErrorInfo errorInfo) {
                // Uses the activity's own emptyView field, and hides the column header, data area
                // and footer so no totals or headings remain above an empty or failed list.
                SalaryStatisticsInfoActivity.this.emptyView.setVisibility(View.VISIBLE);
                listHeadLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
                footLayout.setVisibility(View.GONE);
                // No error is an empty result. A retryable error offers a retry that reruns the
                // whole refresh. Any other error shows the server-error state with no retry.
                if (errorInfo == null) {
                    SalaryStatisticsInfoActivity.this.emptyView.showEmptyResult();
                } else if (errorInfo.isRetryable()) {
                    SalaryStatisticsInfoActivity.this.emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startRefreshing();
                        }
                    });
                } else {
                    SalaryStatisticsInfoActivity.this.emptyView.showServerError();
                }
            }

            @Override
            public void resetEmpty(View emptyView) {
                // Reverses showEmpty once data is present again.
                SalaryStatisticsInfoActivity.this.emptyView.setVisibility(View.GONE);
                listHeadLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.VISIBLE);
                footLayout.setVisibility(View.VISIBLE);
            }
        });
        // The labels and the archived check are set before the first refresh, so the first request
        // already uses the archived flag from the intent.
        updateDateText();
        updateOrgPostText();
        checkView.setChecked(getIntent().getBooleanExtra("archived", false));
        startRefreshing();
    }

    //更新月份显示内容
    private void updateDateText() {
        // The separator check works because the prefix is three characters long, so ";" goes only
        // between months; for months "A" and "B" the label becomes the prefix followed by "A;B".
        if (months.size() == 0) {
            dateView.setText("时间：未选择");
        } else {
            StringBuilder builder = new StringBuilder("时间：");
            for (String month : months) {
                if (builder.length() > 3) {
                    builder.append(";");
                }
                builder.append(month);
            }
            dateView.setText(builder);
        }
    }

    //更新机构岗位显示内容
    private void updateOrgPostText() {
        // An empty list means no restriction and shows the "all" label; the prefix-length check
        // adds separators as in updateDateText, and the same applies to posts below.
        if (orgNodes.size() == 0) {
            orgView.setText("组织：全部");
        } else {
            StringBuilder builder = new StringBuilder("组织：");
            for (OrgNode node : orgNodes) {
                if (builder.length() > 3) {
                    builder.append(";");
                }
                builder.append(node.Name);
            }
            orgView.setText(builder);
        }
        if (posts.size() == 0) {
            positionView.setText("岗位：全部");
        } else {
            StringBuilder builder = new StringBuilder("岗位：");
            for (SalaryFilterItem node : posts) {
                if (builder.length() > 3) {
                    builder.append(";");
                }
                builder.append(node.Name);
            }
            positionView.setText(builder);
        }
    }

    /**
     * Closes the filter fragment and restores the date bar, the cancel control and the tab shadow;
     * called from cancel, onDismiss and onConfirm.
     */
    private void showMainView() {
        hideFragment(filterFragment);
        dateLayout.setVisibility(View.VISIBLE);
        cancelFilterView.setVisibility(View.GONE);
        ViewCompat.setElevation(tabLayout, (float) DensityUtil.dip2px(this, 1.0F));
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return buildRefreshProxy();
    }

    /**
     * Supplies the paged page's adapter, request and layout config; createRefreshProxy returns
     * this object.
     */
    protected RecyclerRefreshPage<SalaryUser, ViewHolder<SalaryUser>> buildRefreshProxy() {
        return new RecyclerRefreshPage<SalaryUser, ViewHolder<SalaryUser>>(this) {
            @Override
            protected RecyclerView.Adapter createAdapter(Context mContext, ArrayList<SalaryUser> mData) {
                // Builds the adapter with the activity's mContext field rather than the context
                // parameter.
                return new SalaryUserAdapter(SalaryStatisticsInfoActivity.this.mContext, mData);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return buildRefreshConfig();
            }

            @Override
            protected PageRequest2<SalaryUser> initRefreshRequest() {
                // Posts to "Salary/GetUsersSalary", reads a SalaryUsers wrapper and returns its
                // nested row list.
                return new ConvertRequest<SalaryUsers, SalaryUser>(this, "Salary/GetUsersSalary", SalaryUsers.class) {
                    @Override
                    protected ArrayList<SalaryUser> parseResult(SalaryUsers result) {
                        // Updating the total here has a side effect: each parsed response
                        // overwrites the footer total, formatted to two decimals.
                        totalView.setText(AmountFormatter.format(result.ActualAmount, 2));
                        return result.Data.Data;
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("months", JsonUtils.toJson(months));
                        List<String> list = new ArrayList<>();
                        for (OrgNode node : orgNodes) {
                            list.add(node.Id);
                        }
                        params.put("nodeIds", JsonUtils.toJson(list));
                        // Reusing the list is harmless because nodeIds has already been turned
                        // into a JSON string.
                        list.clear();
                        for (SalaryFilterItem node : posts) {
                            list.add(node.Id);
                        }
                        params.put("postIds", JsonUtils.toJson(list));
                        // These three filters are always sent as empty JSON arrays.
                        params.put("userTypes", "[]");
                        params.put("userStates", "[]");
                        params.put("salaryItems", "[]");
                        params.put("order", String.valueOf(sortOrder));
                        params.put("archived", String.valueOf(checkView.isChecked()));
                    }
                };
            }

            //构建刷新配置
            protected RefreshListConfig buildRefreshConfig() {
                // The layout and view ids given here must match those looked up in onCreate, in
                // particular refreshLayout and emptyView.
                return new RefreshListConfig(RefreshMode.BOTH, null, SalaryUser.class, R.layout.personnel_activity_salary_statistics_info_layout,
                        R.id.refreshLayout, R.id.emptyView);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == dateLayout) {
            if (filterDialog == null) {
                filterDialog = new MonthChooseDialog(this, true);
                filterDialog.setListener(new MonthChooseListener() {
                    @Override
                    public boolean isMonthSelectable(Calendar calendar) {
                        // Compares against server time, not the device clock. A month is
                        // selectable if it is in an earlier year, or in the current year at or
                        // before the current month. For example, if the server month index is 5,
                        // index 6 of that year is rejected and any month of the previous year is
                        // accepted.
                        Calendar currentMonth = Calendar.getInstance();
                        currentMonth.setTimeInMillis(TimeManager.getInstance().getServerTime());
                        int currentYear = currentMonth.get(Calendar.YEAR);
                        int year = calendar.get(Calendar.YEAR);
                        if (year < currentYear || (year == currentYear && currentMonth.get(Calendar.MONTH) >= calendar.get(Calendar.MONTH))) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onSelectionConfirmed(List<String> selectedMonths) {
                        // An empty confirmation returns false with a toast and leaves months
                        // unchanged.
                        if (selectedMonths.size() > 0) {
                            months.clear();
                            months.addAll(selectedMonths);
                            // Months are kept sorted, so months.get(0) in onItemClick is the first
                            // month in string order.
                            Collections.sort(months);
                            updateDateText();
                            startRefreshing();
                            return true;
                        } else {
                            ToastUtil.showToast("请选择月份");
                            return false;
                        }
                    }
                });
            }
            // Re-seeded with the current months on every open, so the dialog reflects the latest
            // confirmed choice.
            filterDialog.setSelectedMonths(months);
            filterDialog.show();
        } else if (v == rangeLayout) {
            // The fragment's arguments are set only when it is created, from the current posts and
            // org nodes. Later opens reuse the fragment without passing it the lists again.
            if (filterFragment == null) {
                filterFragment = new SalaryFilterFragment();
                Bundle args = new Bundle();
                args.putBoolean("hideSalary", true);
                ArrayList<String> postIds = new ArrayList<>();
                ArrayList<String> orgIds = new ArrayList<>();
                for (SalaryFilterItem post : posts) {
                    postIds.add(post.Id);
                }
                for (OrgNode node : orgNodes) {
                    orgIds.add(node.Id);
                }
                args.putStringArrayList("postIds", postIds);
                args.putStringArrayList("nodeIds", orgIds);
                filterFragment.setArguments(args);
                addFragment(R.id.frameLayout, filterFragment);
                filterFragment.setListener(this);
            }
            showFragment(filterFragment);
            dateLayout.setVisibility(View.GONE);
            cancelFilterView.setVisibility(View.VISIBLE);
            // Drops the tab shadow while the fragment covers the content.
            ViewCompat.setElevation(tabLayout, 0);
        } else if (v == cancelFilterView) {
            showMainView();
        } else if (v == headTabViews[0]) {
            // Each header passes its ascending and descending values; switchSortIcon picks which
            // one applies.
            switchSortIcon(1, 2);
            startRefreshing();
        } else if (v == headTabViews[1]) {
            switchSortIcon(3, 4);
            startRefreshing();
        } else if (v == headTabViews[2]) {
            switchSortIcon(5, 6);
            startRefreshing();
        } else if (v == checkView) {
            // The state is flipped here by hand because a CheckedTextView does not toggle itself
            // when clicked.
            checkView.toggle();
            startRefreshing();
        }
    }

    //切换排序按钮状态
    private void switchSortIcon(int sort1, int sort2) {
        // Greys the current icon, picks the new order, then tints the new icon. From order 1,
        // tapping column 1 gives 2, tapping column 1 again gives 1, and tapping column 2 gives 3,
        // since a new column always starts ascending.
        sortIcons[sortOrder].getDrawable().setColorFilter(0xffaaaaaa, PorterDuff.Mode.SRC_IN);
        if (sortOrder == sort1) {
            sortOrder = sort2;
        } else {
            sortOrder = sort1;
        }
        sortIcons[sortOrder].getDrawable().setColorFilter(sortColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onSelectionChanged(ArrayList<String> orgNodeIds, ArrayList<String> postIds, ArrayList<String> salaryIds) {
        // Only marks the range label as selected when any organisation, post or salary item is
        // chosen. It does not refresh, because the list reloads only on onConfirm.
        int count = orgNodeIds.size() + (postIds == null ? 0 : postIds.size()) + (salaryIds == null ? 0 : salaryIds.size());
        rangeFilterView.setSelected(count > 0);
    }

    @Override
    public void onDismiss() {
        showMainView();
    }

    @Override
    public void onConfirm(ArrayList<OrgNode> nodes, ArrayList<SalaryFilterItem> posts, ArrayList<SalaryFilterItem> levels) {
        // Refills the same lists the request reads from. The field is written through this because
        // the posts parameter has the same name.
        orgNodes.clear();
        orgNodes.addAll(nodes);
        this.posts.clear();
        this.posts.addAll(posts);
        updateOrgPostText();
        showMainView();
        startRefreshing();
    }

    @Override
    public CustomTheme initCustomTheme() {
        // Fixes the theme that styles the head bar and gives sortColor.
        return CustomTheme.BLUE;
    }

    public class SalaryUserAdapter extends ItemAdapter<SalaryUser> implements OnItemClickListener<SalaryUser> {
        public SalaryUserAdapter(Context context, List<SalaryUser> objects) {
            super(context, objects, R.layout.personnel_item_salary_statistics_info_layout);
            setOnItemClickListener(this);
        }

        /**
         * Fills the name and three amount columns, each formatted to two decimals.
         */
        public void bindItemView(int position, ViewHolder<SalaryUser> viewHolder, SalaryUser data) {
            TextView nameView = (TextView) viewHolder.getView(R.id.nameView);
            TextView valueView1 = (TextView) viewHolder.getView(R.id.valueView1);
            TextView valueView2 = (TextView) viewHolder.getView(R.id.valueView2);
            TextView valueView3 = (TextView) viewHolder.getView(R.id.valueView3);
            nameView.setText(data.Name);
            valueView1.setText(AmountFormatter.format(data.TotalAmount, 2));
            valueView2.setText(AmountFormatter.format(data.ActualAmount, 2));
            valueView3.setText(AmountFormatter.format(data.IncomeTax, 2));
        }

        @Override
        public void updateView(int position, ViewHolder viewHolder, SalaryUser data) {
            bindItemView(position, viewHolder, data);
        }

        @Override
        public void onItemClick(android.view.View v, int position, SalaryUser item) {
            // Opens the salary slip for the tapped user with the first selected month and the
            // current archived state.
            Intent intent = new Intent(SalaryStatisticsInfoActivity.this.mContext, SalarySlipInfoActivity.class);
            intent.putExtra("userId", item.Id);
            intent.putExtra("userName", item.Name);
            intent.putExtra("month", months.get(0));
            intent.putExtra("archived", checkView.isChecked());
            jumpToActivity(intent);
        }
    }
}
