/*
 * Screen that compares report items for one month: a left list of items and, on the right, one
 * CompareFragment per item, with only one fragment visible at a time. onCreate reads the month,
 * experience and no-data flags from the intent, builds the head bar and list, then
 * loadComparisonData fetches the items. On success the items are sorted and the first is shown.
 * selectedItem and the fragments map, keyed by item Code, are shared by every path. A month pick,
 * a store choice (request 100) and a new item set (request 101) each push a fresh query into the
 * visible fragment, and the adapter draws straight from selectedItems.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.MonthChoosePopup;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.ReportSimpleItem;
import com.tormerex.cloud.module.report.compare.CompareFragment;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyReportCompareActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener, MonthChoosePopup.MonthSelectListener
{
    /**
     * Month in "yyyy-MM" form; it is given to each new fragment's arguments and to every setQuery
     * call.
     */
    private String month;
    /**
     * Backing list of CompareAdapter, passed in its constructor, so it is changed in place with
     * addAll and clear rather than replaced, followed by notifyDataSetChanged.
     */
    private ArrayList<ReportSimpleItem> selectedItems = new ArrayList<ReportSimpleItem>();
    /**
     * Item whose fragment is currently shown; it stays null until the first showReport call.
     */
    private ReportSimpleItem selectedItem;
    /**
     * One fragment per item Code. A fragment is created once, then only hidden or shown, so its
     * state survives switching between items.
     */
    private Map<String, CompareFragment> fragments = new HashMap<String, CompareFragment>();
    private MonthChoosePopup titleChooser;

    private View moreView;
    private EmptyView emptyView;
    private ListView listView;
    private CompareAdapter adapter;
    private View leftLayout;

    /**
     * isExperience adds IsDemo=1 to the request and is passed on to fragments and child screens;
     * fromNoDataActivity decides where the exit button leads.
     */
    private boolean isExperience, fromNoDataActivity;
    private TextView experienceExit;
    private View experienceHead;

    /**
     * Fetches the comparison items using the session parameters plus mode=1. A progress dialog is
     * shown on start and closed on finish, whether the call succeeds or fails.
     */
    private void loadComparisonData()
    {
        App.getInstance();
        Map<String, String> params = App.sessionParams;
        RequestParams request = new RequestParams(params);
        if (isExperience)
        {
            request.putInt("IsDemo", 1);
        }
        request.put("mode", "1");
        HttpUtil.request(mContext, "mDailyReport/GetSingleTenantTrendComparisonReportItems", request,
                new ListResponseHandler<ReportSimpleItem>(ReportSimpleItem.class, false, false)
                {
                    @Override
                    protected void handFinish()
                    {
                        closeMyDialog();
                    }

                    @Override
                    protected void handStart()
                    {
                        showMyDialog();
                    }

                    @Override
                    public void onError(ErrorInfo error, String msg)
                    {
                        super.onError(error, msg);
                        // Retryable errors show a network-error view whose tap hides it and
                        // reloads. Other errors show the server's message for SERVER_ERROR, or
                        // else a generic server error.
                        if (error.isRetryable())
                        {
                            emptyView.showNetError(true, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    emptyView.setVisibility(View.GONE);
                                    loadComparisonData();
                                }
                            });
                        } else {
                            if (error.getErrorType() == ErrorType.SERVER_ERROR)
                                emptyView.showError(0, error.getMessage());
                            else
                                emptyView.showServerError();
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(List<ReportSimpleItem> t)
                    {
                        // Results are appended and then sorted by ReportSimpleItem's natural
                        // ordering, so the first item after sorting is the one shown initially.
                        selectedItems.addAll(t);
                        Collections.sort(selectedItems);
                        // The first item is opened only if there is at least one item, but the
                        // left list becomes visible even when the result is empty.
                        if (selectedItems.size() > 0) {
                            showReport(selectedItems.get(0));
                        }
                        adapter.notifyDataSetChanged();
                        leftLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Finds or creates the fragment for the item's Code and makes it the only visible one. A new
     * fragment gets its code, month, the intent's stores and both flags as arguments and is added
     * to fragmentLayout.
     */
    private void showReport(ReportSimpleItem item)
    {
        boolean isNew = false;
        CompareFragment f;
        if (fragments.containsKey(item.Code))
        {
            f = fragments.get(item.Code);
        } else
        {
            f = new CompareFragment();
            Bundle args = new Bundle();
            args.putString("code", item.Code);
            args.putString("month", month);
            args.putSerializable("stores", this.getIntent().getSerializableExtra("stores"));
            args.putBoolean("isExperience", isExperience);
            args.putBoolean("fromNoDataActivity", fromNoDataActivity);
            f.setArguments(args);
            addFragment(R.id.fragmentLayout, f);
            fragments.put(item.Code, f);
            isNew = true;
        }
        LogManager.debug("showReportByCode code = " + item.Code);
        // Fragment of the previously selected item. When it is the same fragment (the selected
        // item tapped again), nothing changes.
        CompareFragment of = selectedItem == null ? null : fragments.get(selectedItem.Code);
        if (f != of)
        {
            if (of != null)
                hideFragment(fragments.get(selectedItem.Code));
            showFragment(f);
            selectedItem = item;
            // A reused fragment is re-queried with the current month, because onMonthSelected only
            // updates the fragment that was visible. A new fragment already has the month in its
            // arguments.
            if (!isNew)
            {
                f.setQuery(month, null);
            }
        }
    }

    @Override
    public void onMonthSelected(Calendar c)
    {
        // Stores the month in "yyyy-MM" form for queries and shows a localized year-month in the
        // second title. Only the visible fragment is re-queried; hidden ones catch up in
        // showReport.
        month = DateUtil.formatTime(c.getTimeInMillis(), "yyyy-MM");
        getHeadBar().setSecondTitleText(DateUtil.formatTime(c.getTimeInMillis(), "yyyy年MM月"));
        if (selectedItem != null && fragments.containsKey(selectedItem.Code))
        {
            fragments.get(selectedItem.Code).setQuery(month, null);
        }
    }

    @Override
    protected boolean darkStatusBar()
    {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from the store chooser: its "selectIds" list is applied to the visible
        // fragment with the current month.
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            if (fragments.containsKey(selectedItem.Code))
            {
                fragments.get(selectedItem.Code).setQuery(month, (ArrayList<String>) data.getSerializableExtra("selectIds"));
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK)
        {
            // Request 101 comes from the item chooser: the list contents are replaced and sorted.
            // If the current item is no longer in it (by equals), the first item is shown instead.
            selectedItems.clear();
            selectedItems.addAll((ArrayList<ReportSimpleItem>) data.getSerializableExtra("selectItems"));
            Collections.sort(selectedItems);
            if (!selectedItems.contains(selectedItem))
            {
                showReport(selectedItems.get(0));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Opens the item chooser with the current items; its result returns as request 101.
        if (v == moreView)
        {
            Intent intent = new Intent(mContext, DailyReportKeyPointItemChooseActivity.class);
            intent.putExtra("selectItems", selectedItems);
            intent.putExtra("isExperience", isExperience);
            intent.putExtra("fromNoDataActivity", fromNoDataActivity);
            jumpToActivityForResult(intent, CustomTheme.RED, 101);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_compare_layout);
        // Multi-tenant logins get a different title and a right-hand button for choosing focus
        // stores.
        boolean isMultiTenant = App.getInstance().getLoginInfo().IsMultiTenant();
        getHeadBar().applyColors(0, -1, -1, -1, false);
        experienceHead = addTopView(R.layout.report_experience_head);
        experienceExit = (TextView) experienceHead.findViewById(R.id.experience_exit);
        getHeadBar().setTitleText(isMultiTenant ? "门店对比分析" : "趋势比较");
        if (isMultiTenant)
        {
            getHeadBar().setRightText("重点关注门店");
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Ignored until an item is shown, since the chooser needs that item's fragment
                    // and its current stores.
                    if (adapter == null || selectedItem == null) return;
                    // Store chooser for the selected report: its preselected stores come from the
                    // visible fragment, with at most 20 stores, the report code sent as a
                    // one-element JSON array and codeType 2. Its result returns as request 100.
                    Intent intent = new Intent(mContext, DailyReportStoreChooseLandscapeActivity.class);
                    intent.putStringArrayListExtra("selectIds", fragments.get(selectedItem.Code).getStores());
                    intent.putExtra("requestIds", true);
                    intent.putExtra("maxCount", 20);
                    List<String> codes = new ArrayList<String>();
                    codes.add(selectedItem.Code);
                    intent.putExtra("reportCode", JsonUtils.toJson(codes));
                    intent.putExtra("codeType", 2);
                    intent.putExtra("isExperience", isExperience);
                    intent.putExtra("fromNoDataActivity", fromNoDataActivity);
                    jumpToActivityForResult(intent, CustomTheme.RED, 100);
                }
            });
        }
        getHeadBar().setSecondTitleVisible(true);
        getHeadBar().setSecondTitleIcon(R.drawable.report_icon_calendar_chart);
        getHeadBar().setTitleListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The month popup is created on the first title tap and reused afterwards. It is
                // anchored to the title and opened at the current month, and it calls back
                // onMonthSelected because this activity is its listener.
                if (titleChooser == null)
                {
                    titleChooser = new MonthChoosePopup(mContext, DailyReportCompareActivity.this);
                }
                titleChooser.show(getHeadBar().getTitleView(), month);
            }
        });

        month = getIntent().getStringExtra("month");
        isExperience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
        // A missing or empty month falls back to TimeManager's best time, formatted as "yyyy-MM".
        if (TextUtils.isEmpty(month))
        {
            month = DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM");
        }
        getHeadBar().setSecondTitleText(DateUtil.convertDateFormat(month, "yyyy-MM", "yyyy年MM月"));
        // Experience mode shows the banner head. On Lollipop and later it also tints the status
        // bar and switches to light status-bar icons.
        if(isExperience){
            experienceHead.setVisibility(View.VISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
                WindowUtil.setLightStatusBar(getWindow(), true);
            }
        }else{
            experienceHead.setVisibility(View.GONE);
        }

        experienceExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit closes this screen and opens the no-data screen if that is where it came
                // from. Otherwise it opens the multi-tenant or single-store main screen, chosen by
                // the login info.
                destroyCurrentActivity();
                if(fromNoDataActivity){
                    jumpToActivity(DailyReportNoDataActivity.class);
                }else {
                    jumpToActivity(App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
                }
            }
        });
        leftLayout = findViewById(R.id.leftLayout);

        moreView = findViewById(R.id.moreView);
        moreView.setOnClickListener(this);

        emptyView = (EmptyView) findViewById(R.id.emptyView);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new CompareAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Called last, because the response callbacks use emptyView, adapter and leftLayout, which
        // must already be assigned.
        loadComparisonData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Shows the tapped item, then redraws the list so the highlight moves to it.
        showReport((ReportSimpleItem) adapter.getItem(position));
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws each entry of selectedItems, highlighting the one whose Code matches selectedItem.
     */
    class CompareAdapter extends BaseListAdapter {

        public CompareAdapter(Context context) {
            super(context, selectedItems, R.layout.report_item_compare_layout);
        }

        @Override
        public void bindData(ViewHolder holder, Object o, int position) {
            bindItem(holder, (ReportSimpleItem)o, position);
        }

        public void bindItem(ViewHolder holder, ReportSimpleItem item, int position)
        {
            // Selection is compared by Code, not by object identity. The marker view takes the
            // item's color from ReportValueUtils but is only visible when selected; INVISIBLE
            // keeps its space so rows stay aligned.
            boolean isSelected = selectedItem != null && TextUtils.equals(item.Code, selectedItem.Code);
            View selectView = holder.findView(R.id.selectView);
            int color = getResources().getColor(ReportValueUtils.getColorRes(item.Code));
            selectView.setBackgroundColor(color);
            selectView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            nameView.setText(item.Name);
            // The name uses the item's color when selected and white otherwise.
            nameView.setTextColor(isSelected ? color : Color.WHITE);
            nameView.setSelected(isSelected);
        }
    }
}
