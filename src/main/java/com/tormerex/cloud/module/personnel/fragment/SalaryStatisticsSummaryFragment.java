/*
 * Shows a salary statistics summary. It keeps the selected months, organization nodes, posts and
 * salary items, sends them with an archived flag to the server, and binds the returned charts to
 * three child chart fragments by chart type, along with the total and actual amounts. A month
 * dialog, a filter child fragment and the archived toggle each change the filters and then reload.
 * onCreateView seeds the current server month and the filter labels, and onViewCreated finds the
 * chart fragments and starts the first load. Chart taps show a reused popup placed next to the
 * tapped view, and items of type 0 or 1 open a detail activity with the filters narrowed to that
 * item.
 */
package com.tormerex.cloud.module.personnel.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.personnel.SalaryFilterItem;
import com.tormerex.cloud.bean.personnel.SalaryStatistics;
import com.tormerex.cloud.bean.personnel.SalaryStatistics.Chart;
import com.tormerex.cloud.bean.personnel.SalaryStatistics.Item;
import com.tormerex.cloud.calendar.MonthChooseDialog;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.personnel.activity.SalaryStatisticsInfoActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.GradientHelper;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SalaryStatisticsSummaryFragment extends BaseFragment implements OnClickListener, SalaryChartFragment.OnChartClickListener, SalaryFilterFragment.FilterListener {
    
    private EmptyView emptyView;
    private TextView totalView;
    private TextView actualView;
    private TextView orgView;
    private TextView positionView;
    private TextView salaryView;
    private TextView dateView;
    private TextView rangeFilterView;
    /**
     * Its checked state is the archived flag, sent with every statistics request and passed on to
     * the detail activity.
     */
    private CheckedTextView checkView;
    private View dateLayout;
    private View rangeLayout;
    private View cancelFilterView;
    private View filterLayout;
    private View chartLayout;

    /**
     * These three are bound to chart Type 0, 1 and 2. They are looked up in onViewCreated, so they
     * are null before that.
     */
    private SalaryChartFragment chartFragment1;
    private SalaryChartFragment chartFragment2;
    private SalaryChartFragment chartFragment3;
    /**
     * Created on the first tap of the date row and reused afterwards.
     */
    private MonthChooseDialog monthDialog;
    private SalaryFilterFragment filterFragment;
    
    /**
     * The filter lists are refilled in place by onConfirm and never replaced, so code that holds a
     * reference, such as the intent built in openStatisticsInfo, sees the same instances.
     */
    private ArrayList<OrgNode> orgNodes = new ArrayList<>();
    /**
     * Seeded with the current server month in onCreateView. After a dialog confirm it holds a
     * non-empty, sorted selection.
     */
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<SalaryFilterItem> posts = new ArrayList<>();
    private ArrayList<SalaryFilterItem> salaryItems = new ArrayList<>();
    /**
     * Null means nothing has loaded yet or the last load failed. updateView2 shows the empty view
     * in that case.
     */
    private SalaryStatistics statistics;
    /**
     * Built lazily by showPopup and reused for every chart tap.
     */
    private PopupWindow popupWindow;
    
    /**
     * Switches between the empty view and the charts. For each returned chart it picks the child
     * fragment by Type, and amounts are formatted to two decimals.
     */
    private void updateView2() {
        if (statistics == null) {
            //加载失败
            emptyView.setVisibility(View.VISIBLE);
            chartLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            chartLayout.setVisibility(View.VISIBLE);
            for (Chart c : statistics.Chart) {
                SalaryChartFragment fragment = null;
                if (c.Type == 0) {
                    fragment = chartFragment1;
                } else if (c.Type == 1) {
                    fragment = chartFragment2;
                } else if (c.Type == 2) {
                    fragment = chartFragment3;
                } else {
                    // Skipping unknown types keeps fragment non-null when bindChart is called.
                    continue;
                }
                fragment.bindChart(c);
            }
            totalView.setText(AmountFormatter.format(statistics.TotalAmount, 2));
            actualView.setText(AmountFormatter.format(statistics.ActualAmount, 2));
        }
    }
    
    /**
     * Opens the detail screen with the current months and archived state. A type 0 item replaces
     * the node filter with only itself, and a type 1 item replaces the post filter with only
     * itself. The other filter keeps the current selection, e.g. tapping item X of type 0 sends
     * nodes [X] plus the current posts.
     */
    private void openStatisticsInfo(int type, Item item) {
        Intent intent = new Intent(baseActivity, SalaryStatisticsInfoActivity.class);
        intent.putStringArrayListExtra("months", months);
        ArrayList<OrgNode> nodes;
        if (type == 0) {
            nodes = new ArrayList<>();
            nodes.add(new OrgNode(item.Id, item.Name, 2));
        } else {
            // Passes the field list itself rather than a copy.
            nodes = orgNodes;
        }
        intent.putExtra("nodes", nodes);
        ArrayList<SalaryFilterItem> posts;
        if (type == 1) {
            posts = new ArrayList<>();
            posts.add(new SalaryFilterItem(item.Id, item.Name));
        } else {
            posts = this.posts;
        }
        intent.putExtra("posts", posts);
        intent.putExtra("archived", checkView.isChecked());
        jumpToActivity(intent);
    }
    
    /**
     * Fills the shared popup with the item's name, amount and optional percentage, tints it with
     * the given color and wires the name row for drill-down. It only prepares and measures the
     * popup; callers position and show it.
     */
    private void showPopup(int type, Item item, boolean isShowRate, int color) {
        if (popupWindow == null) {
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.personnel_view_salary_column_popup_layout, null);
            // The width is 185 dp converted to pixels, e.g. about 555 px at density 3. Callers use
            // it for horizontal clamping.
            int width = (int) (185 * App.getInstance().getScreenDensity());
            popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            // A background drawable is set so that touches outside the popup can dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(0);
            ViewCompat.setElevation(view.findViewById(R.id.layout), DensityUtil.dp2px(baseActivity, 2.0f));
        }
        // The popup is reused, so every field is rewritten on each call to clear out the previous
        // item's content.
        View layout = popupWindow.getContentView().findViewById(R.id.layout);
        TextView nameView = (TextView) popupWindow.getContentView().findViewById(R.id.nameView);
        ImageView nameArrowView = (ImageView) popupWindow.getContentView().findViewById(R.id.nameArrowView);
        TextView rateView = (TextView) popupWindow.getContentView().findViewById(R.id.rateView);
        TextView valueView = (TextView) popupWindow.getContentView().findViewById(R.id.valueView);
        View nameLayout = popupWindow.getContentView().findViewById(R.id.nameLayout);
        nameView.setText(item.Name);
        valueView.setText("金额：" + AmountFormatter.format(item.Amount, 2));
        // Rate is a fraction, so it is scaled to percent with one decimal, e.g. 0.256 becomes
        // 25.6%.
        rateView.setText("百分比：" + AmountFormatter.format(item.Rate * 100.0, 1) + "%");
        rateView.setVisibility(isShowRate ? View.VISIBLE : View.GONE);
        layout.setBackgroundDrawable(GradientHelper.createDrawable(Color.WHITE, DensityUtil.dp2px(baseActivity, 0.5f), color, DensityUtil.dp2px(baseActivity, 5.0f)));
        nameView.setTextColor(color);
        nameArrowView.getDrawable().setColorFilter(color, Mode.SRC_IN);
        // Measuring with UNSPECIFIED specs makes getMeasuredHeight valid before the popup is
        // shown. The callers need that height to place the popup above or aligned to the view.
        popupWindow.getContentView().measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Only types 0 and 1 can drill down. Other types clear the listener so a reused popup does
        // not keep a click from an earlier item.
        if (type == 0 || type == 1) {
            nameArrowView.setVisibility(View.VISIBLE);
            nameLayout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    openStatisticsInfo(type, item);
                }
            });
        } else {
            nameArrowView.setVisibility(View.GONE);
            nameLayout.setOnClickListener(null);
        }
    }
    
    /**
     * Builds the date label, joining the months with semicolons.
     */
    private void updateDateText() {
        if (months.size() == 0) {
            dateView.setText("时间：未选择");
        } else {
            StringBuilder builder = new StringBuilder("时间：");
            for (String node : months) {
                // The prefix is 3 characters, so a separator goes in only after the first month,
                // e.g. months A and B give prefix plus "A;B".
                if (builder.length() > 3) {
                    builder.append(";");
                }
                builder.append(node);
            }
            dateView.setText(builder);
        }
    }
    
    /**
     * Builds the three filter labels, falling back to the "all" text when a list is empty.
     */
    private void updateFilterText() {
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
            for (SalaryFilterItem item : posts) {
                if (builder.length() > 3) {
                    builder.append(";");
                }
                builder.append(item.Name);
            }
            positionView.setText(builder);
        }
        if (salaryItems.size() == 0) {
            salaryView.setText("薪资项：全部");
        } else {
            StringBuilder builder = new StringBuilder("薪资项：");
            for (SalaryFilterItem item : salaryItems) {
                // This prefix is 4 characters long, so the threshold is 4 rather than 3.
                if (builder.length() > 4) {
                    builder.append(";");
                }
                builder.append(item.Name);
            }
            salaryView.setText(builder);
        }
    }
    
    /**
     * Sends each filter as a JSON array string of ids on top of the session parameters, then hands
     * the parsed result to updateView2.
     */
    private void loadStatistics() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("months", JsonUtils.toJson(months));
        List<String> list = new ArrayList<>();
        for (OrgNode node : orgNodes) {
            list.add(node.Id);
        }
        params.put("nodeIds", JsonUtils.toJson(list));
        // The id list is reused, and each toJson call has already produced its string before the
        // list is cleared for the next filter.
        list.clear();
        for (SalaryFilterItem item : posts) {
            list.add(item.Id);
        }
        params.put("postIds", JsonUtils.toJson(list));
        // User type and user state filters are always sent as empty arrays.
        params.put("userTypes", "[]");
        params.put("userStates", "[]");
        list.clear();
        for (SalaryFilterItem item : salaryItems) {
            list.add(item.Id);
        }
        params.put("salaryItems", JsonUtils.toJson(list));
        params.putBoolean("archived", checkView.isChecked());
        // The progress dialog is shown in handStart and closed in handFinish.
        HttpUtil.request(baseActivity, "Salary/GetSalaryStatistics", params, new ObjectResponseHandler(SalaryStatistics.class, false, false) {
            
            public void handleStatistics(SalaryStatistics statistics) {
                SalaryStatisticsSummaryFragment.this.statistics = statistics;
                updateView2();
            }
            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }
            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }
            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors offer a retry button that repeats the whole request with the
                // current filters. Other errors show the server error state.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            loadStatistics();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                statistics = null;
                updateView2();
            }

            @Override
            public void onSuccess(Object content) {
                handleStatistics((SalaryStatistics) content);
            }
        });
    }
    
    /**
     * Reverses the open-filter state set by the range row tap: it hides the filter fragment,
     * brings back the date row, hides the cancel button and restores the 1 dp elevation.
     */
    private void hideFilter() {
        hideFragment(filterFragment);
        dateLayout.setVisibility(View.VISIBLE);
        cancelFilterView.setVisibility(View.GONE);
        ViewCompat.setElevation(filterLayout, DensityUtil.dp2px(baseActivity, 1.0f));
    }
    
    @Override
    public void onItemClick(View view, int index, Item item) {
        // Only indices 0 and 1 have a detail screen. Other charts ignore plain item clicks.
        if (index == 0 || index == 1) {
            openStatisticsInfo(index, item);
        }
    }
    
    /**
     * Places the popup above the tapped slice. If the view's center lies in the right half of the
     * fragment, the popup's right edge lines up with the view's right edge, kept at least 5 dp
     * from the left. Otherwise its left edge lines up with the view's left edge, kept 5 dp from
     * the right. For example, with a fragment width of 1080, a popup of 555, a margin of 15 and a
     * view at x 800 with width 100, the center 850 is past 540, so x = max(15, 900 - 555) = 345.
     */
    @Override
    public void onSliceClick(View view, int index, Item item, int color) {
        // Any open popup is dismissed first because the same window is reused for the new item.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        showPopup(index, item, true, color);
        View parent = (View) view.getParent();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int margin = (int) (App.getInstance().getScreenDensity() * 5);
        if (location[0] + view.getWidth() / 2 > getView().getWidth() / 2) {
            //在右侧互动
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(margin, location[0] + view.getWidth() - popupWindow.getWidth()) , location[1] - popupWindow.getContentView().getMeasuredHeight());
        } else {
            //在左侧互动
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, Math.min(getView().getWidth() - popupWindow.getWidth() - margin, location[0]), location[1] - popupWindow.getContentView().getMeasuredHeight());
        }
    }
    
    /**
     * Marks the range filter row as selected while any selection is pending. Null post or salary
     * lists count as zero, but the org list must not be null.
     */
    @Override
    public void onSelectionChanged(ArrayList<String> mSelectedOrgList, ArrayList<String> mSelectedPostsList,
                                   ArrayList<String> mSelectedSalaryItemsList) {
        rangeFilterView.setSelected(mSelectedOrgList.size() + (mSelectedPostsList == null ? 0 : mSelectedPostsList.size())
                                    + (mSelectedSalaryItemsList == null ? 0 :mSelectedSalaryItemsList.size()) > 0);
    }
    
    @Override
    public void onDismiss() {
        hideFilter();
    }
    
    /**
     * Places the popup beside the selected view rather than above it. In the right half the popup
     * ends at the view's left edge, and otherwise it starts at the view's right edge. Its top sits
     * a quarter of the view height down, it uses the default blue and it hides the rate.
     */
    @Override
    public void onItemSelected(View view, int index, Item item) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        showPopup(index, item, false, getResources().getColor(R.color.defaultBlue));
        View parent = (View) view.getParent();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int margin = (int) (App.getInstance().getScreenDensity() * 5);
        if (location[0] + view.getWidth() / 2> getView().getWidth() / 2) {
            //在右侧互动
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(margin, location[0] - popupWindow.getWidth()) , location[1]  + view.getHeight() /4 );
        } else {
            //在左侧互动
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, Math.min(getView().getWidth() - popupWindow.getWidth() - margin, location[0] + view.getWidth()), location[1]  + view.getHeight() /4);
        }
    }
    
    /**
     * The popup is pinned at the left margin with its bottom aligned to the selected view's bottom
     * edge.
     */
    @Override
    public void onSliceSelected(View view, int index, Item item, int color) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        showPopup(index, item, true, color);
        View parent = (View) view.getParent();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int margin = (int) (App.getInstance().getScreenDensity() * 5);
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, margin, location[1] + view.getHeight() - popupWindow.getContentView().getMeasuredHeight());
    }
    
    /**
     * Copies the confirmed selections into this fragment's own lists, refreshes the labels, closes
     * the filter and reloads.
     */
    @Override
    public void onConfirm(ArrayList<OrgNode> orgNodes, ArrayList<SalaryFilterItem> posts,
                          ArrayList<SalaryFilterItem> salaryItems) {
        this.orgNodes.clear();
        this.orgNodes.addAll(orgNodes);
        this.posts.clear();
        this.posts.addAll(posts);
        this.salaryItems.clear();
        this.salaryItems.addAll(salaryItems);
        updateFilterText();
        hideFilter();
        loadStatistics();
    }
    
    /**
     * Starts the month filter at the current server month in yyyy-MM form so the first load has a
     * month. It also wires the click targets and fills the labels before the first request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personnel_fragment_salary_statistics_summary_layout, container, false);
        String date = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM");
        months.add(date);
        filterLayout = view.findViewById(R.id.filterLayout);
        ViewCompat.setElevation(filterLayout, DensityUtil.dp2px(baseActivity, 1.0f));
        dateLayout = view.findViewById(R.id.dateLayout);
        chartLayout = view.findViewById(R.id.chartLayout);
        rangeLayout = view.findViewById(R.id.rangeLayout);
        rangeFilterView = (TextView) view.findViewById(R.id.rangeFilterView);
        cancelFilterView = view.findViewById(R.id.cancelFilterView);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        totalView = (TextView) view.findViewById(R.id.totalView);
        actualView = (TextView) view.findViewById(R.id.actualView);
        orgView = (TextView) view.findViewById(R.id.orgView);
        positionView = (TextView) view.findViewById(R.id.positionView);
        dateView = (TextView) view.findViewById(R.id.dateView);
        salaryView = (TextView) view.findViewById(R.id.salaryView);
        checkView = (CheckedTextView) view.findViewById(R.id.checkView);

        dateLayout.setOnClickListener(this);
        rangeLayout.setOnClickListener(this);
        cancelFilterView.setOnClickListener(this);
        checkView.setOnClickListener(this);
        updateDateText();
        updateFilterText();
        return view;
    }
    
    /**
     * The chart fragments are children declared in the layout and can only be found once the view
     * exists. Their listeners are set before the first load so chart taps reach this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chartFragment1 = (SalaryChartFragment) getChildFragmentManager().findFragmentById(R.id.chartFragment1);
        chartFragment2 = (SalaryChartFragment) getChildFragmentManager().findFragmentById(R.id.chartFragment2);
        chartFragment3 = (SalaryChartFragment) getChildFragmentManager().findFragmentById(R.id.chartFragment3);
        chartFragment1.setChartClickListener(this);
        chartFragment2.setChartClickListener(this);
        chartFragment3.setChartClickListener(this);
        loadStatistics();
    }
    
    /**
     * Dispatches taps on the date row, the range row, the cancel button and the archived toggle.
     */
    @Override
    public void onClick(View v) {
        if (v == dateLayout) {
            if (monthDialog == null) {
                monthDialog = new MonthChooseDialog(baseActivity, true);
                monthDialog.setListener(new MonthChooseDialog.MonthChooseListener() {
                    
                    @Override
                    public boolean onSelectionConfirmed(List<String> selectedMonths) {
                        // An empty selection is rejected with a toast and a false return, so
                        // months never becomes empty here.
                        if (selectedMonths.size() > 0) {
                            months.clear();
                            months.addAll(selectedMonths);
                            // yyyy-MM strings sort in time order, so the label and the request
                            // list months in chronological order.
                            Collections.sort(months);
                            updateDateText();
                            loadStatistics();
                            return true;
                        } else {
                            ToastUtil.show("请选择月份");
                            return false;
                        }
                    }

                    @Override
                    public boolean isMonthSelectable(Calendar month) {
                        Calendar now = Calendar.getInstance();
                        now.setTimeInMillis(TimeManager.getInstance().getServerTime());
                        int curYear = now.get(Calendar.YEAR);
                        int year = month.get(Calendar.YEAR);
                        return year < curYear || (year == curYear && now.get(Calendar.MONTH) >= month.get(Calendar.MONTH));
                    }
                });
            }
            // The current selection is pushed in on every open, so the reused dialog reflects the
            // latest confirmed months.
            monthDialog.setSelectedMonths(months);
            monthDialog.show();
        } else if (v == rangeLayout) {
            // The filter fragment is added to frameLayout once and only shown or hidden after
            // that.
            if (filterFragment == null) {
                filterFragment = new SalaryFilterFragment();
                addFragment(R.id.frameLayout, filterFragment);
                filterFragment.setListener(this);
            }
            showFragment(filterFragment);
            dateLayout.setVisibility(View.GONE);
            cancelFilterView.setVisibility(View.VISIBLE);
            // Elevation drops to 0 while the filter is open, and hideFilter restores it.
            ViewCompat.setElevation(filterLayout, 0);
        } else if (v == cancelFilterView) {
            hideFilter();
        } else if (v == checkView) {
            // CheckedTextView does not toggle itself on click, so it is toggled here before
            // reloading with the new archived flag.
            checkView.toggle();
            loadStatistics();
        }
    }
}
