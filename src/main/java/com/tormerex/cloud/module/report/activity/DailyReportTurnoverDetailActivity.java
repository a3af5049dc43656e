/*
 * Shows turnover detail for one region or brand: today's, this month's and target turnover, a
 * month-versus-target progress bar, and a sortable list of sub-items. onCreate reads the intent
 * extras. setupHeader then builds the title and the optional experience-mode banner, and bindViews
 * wires the views, the sort headers and the adapter before loadTurnoverData sends the request. The
 * response fills the summary views, computes each item's progress and refreshes the list through
 * setupAdapter. Sorting writes static fields on TurnoverItem and re-sorts turnoverItems in place,
 * so the list, the adapter and those static fields form the shared state.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.Turnover;
import com.tormerex.cloud.bean.report.TurnoverItem;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.cloud.module.report.view.TextProgressBar;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.core.chart.AmountFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DailyReportTurnoverDetailActivity extends BaseActivity {
    private TextView todaySortText;
    private TextView progressSortText;
    private ListView listView;
    private TextProgressBar progressBar;
    private TextView todayMoneyText;
    private TextView monthMoneyText;
    private TextView targetMoneyText;

    private TextView todayUnitText,monthUnitText,targetUnitText;
    private String titleName;
    private String itemId;
    /**
     * Request type from the intent, -1 when the extra is absent; type 1 sends the item name to the
     * server and any other value sends itemId.
     */
    private int turnoverType;
    private List<TurnoverItem> turnoverItems = new ArrayList<>();
    private TurnoverItemAdapter adapter;

    private String targetDate;

    private boolean isExperience;
    /**
     * Direction flags for the two sort headers. Each is flipped after its own header's click, and
     * the other header's flag is reset to false, so going back to a header after using the other
     * one starts it from false.
     */
    private boolean todaySortAscending = true;
    private boolean progressSortAscending = false;
    private TextView exitView;
    /**
     * Set when this screen was opened from the no-data screen; the exit button then returns there
     * instead of to a main report screen.
     */
    private boolean fromNoDataActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_turnover_detail);
        titleName = getIntent().getStringExtra("ItemName");
        itemId = getIntent().getStringExtra("itemId");
        turnoverType = getIntent().getIntExtra("type", -1);
        targetDate = getIntent().getStringExtra("targetDate");
        isExperience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
        setupHeader();
        bindViews();

    }
    private View topView;
    private void setupHeader() {
        getHeadBar().applyCustomTheme(CustomTheme.RED);
        getHeadBar().setTitleText(titleName + "营业额详情");
        topView = addTopView(R.layout.report_experience_head);
        exitView = (TextView) topView.findViewById(R.id.experience_exit);
        // Experience mode shows the banner from report_experience_head. The status-bar colour and
        // light mode are applied only on API 21 and above, because Window.setStatusBarColor was
        // added in Lollipop.
        if(isExperience){
            topView.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
                WindowUtil.setStatusBarLightMode(getWindow(), true);
            }
        }else{
            topView.setVisibility(View.GONE);
        }
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current screen is closed before the jump. The target is the no-data screen,
                // or else the multi-tenant or simple-store main screen, chosen from the login
                // info.
                destroyCurrentActivity();
                if(fromNoDataActivity){
                    jumpToActivity(DailyReportNoDataActivity.class);
                }else{
                    jumpToActivity(App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
                }
            }
        });
    }
    private void bindViews() {
        progressBar = (TextProgressBar) findViewById(R.id.progressBar);
        todayMoneyText = (TextView) findViewById(R.id.tv_today_money);
        monthMoneyText = (TextView) findViewById(R.id.tv_month_money);
        targetMoneyText = (TextView) findViewById(R.id.tv_target_money);
        todaySortText = (TextView) findViewById(R.id.tv_today_turnover_sort);
        progressSortText = (TextView) findViewById(R.id.tv_progress_sort);

        todayUnitText = (TextView) findViewById(R.id.tv_today_unit);
        monthUnitText = (TextView) findViewById(R.id.tv_month_unit);
        targetUnitText = (TextView) findViewById(R.id.tv_target_unit);

        listView = (ListView) findViewById(R.id.listView);

        // setCompoundDrawables draws each drawable with its own bounds, so the bounds are set once
        // here to the minimum size; without them the sort icons would have zero size. The three
        // drawables are shared by both header listeners.
        final Drawable normalDrawable = getResources().getDrawable(R.drawable.report_sort_normal);
        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());

        final Drawable orderDrawable = getResources().getDrawable(R.drawable.report_sort_order);
        orderDrawable.setBounds(0,0, orderDrawable.getMinimumWidth(), orderDrawable.getMinimumHeight());

        final Drawable reverseDrawable = getResources().getDrawable(R.drawable.report_sort_reverse);
        reverseDrawable.setBounds(0,0,reverseDrawable.getMinimumWidth(), reverseDrawable.getMinimumHeight());

        todaySortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights this header, greys the other one and resets its icon. The icon is
                // picked from the flag before sorting, so the icon and the sort call see the same
                // value; the flag is flipped afterwards for the next click.
                todaySortText.setTextColor(getResources().getColor(R.color.defaultRed));
                progressSortText.setTextColor(Color.parseColor("#aaaaaa"));

                progressSortText.setCompoundDrawables(normalDrawable,null,null,null);
                todaySortText.setCompoundDrawables(todaySortAscending ? orderDrawable : reverseDrawable,null,null,null);

                // Sort type 1 orders by today's turnover.
                sortItems(turnoverItems,1, todaySortAscending);
                todaySortAscending = !todaySortAscending;
                progressSortAscending = false;
            }
        });
        progressSortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressSortText.setTextColor(getResources().getColor(R.color.defaultRed));
                todaySortText.setTextColor(Color.parseColor("#aaaaaa"));

                todaySortText.setCompoundDrawables(normalDrawable,null,null,null);
                progressSortText.setCompoundDrawables(progressSortAscending ? orderDrawable : reverseDrawable,null,null,null);
                // Sort type 2 orders by completion progress.
                sortItems(turnoverItems,2, progressSortAscending);

                progressSortAscending = !progressSortAscending;
                todaySortAscending = false;
            }
        });

        setupAdapter();
        loadTurnoverData();
    }

    /**
     * Creates the adapter and attaches it to the ListView on the first call only; later calls just
     * call notifyDataSetChanged. bindViews runs this before any header can be clicked, so
     * sortItems always finds a non-null adapter.
     */
    private void setupAdapter() {
        if(adapter == null){
            adapter = new TurnoverItemAdapter(DailyReportTurnoverDetailActivity.this, turnoverItems, R.layout.report_item_turnover_detail);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts the list in place with Collections.sort, which uses TurnoverItem's natural ordering.
     * That ordering is steered by the static SortType and isReverse fields set just before. Being
     * static, they are shared by every TurnoverItem list in the process, and they are set right
     * before each sort; the third argument receives the clicked header's current flag.
     */
    private void sortItems(List<TurnoverItem> models, int sortType, boolean isReverse) {
        //1.按今日营业额排序，2.按完成进度排序
        TurnoverItem.SortType = sortType;
        TurnoverItem.isReverse = isReverse;
        Collections.sort(models);
        adapter.notifyDataSetChanged();
    }

    private void loadTurnoverData() {
        // Starts from the session parameters; experience mode adds IsDemo=1.
        RequestParams params = new RequestParams(App.sessionParams);
        if(isExperience){
            params.putInt("IsDemo",1);
        }
        params.put("targetDate", targetDate);
        params.put("item", turnoverType == 1 ? titleName : itemId);
        params.putInt("type", turnoverType);
        HttpUtil.request(this, "mDailyReport/GetMultTenantTurnoverTotalDataByRange", params, new ObjectResponseHandler(Turnover.class) {
            public void onDataLoaded(Turnover result) {
                if (result != null) {
                    float cur = result.CurDayValue;
                    float curMonth = result.CurMonthValue;
                    float target = result.TargetValue;
                    String unit = result.Unit;
                    // Month progress as a percentage of target. Up to 100 the secondary bar shows
                    // it directly. From 100 to 200 the secondary bar is full and the primary bar
                    // shows the excess, so 150 gives secondary 100 and primary 50; above 200 both
                    // bars are full. The int cast truncates, so 99.9 fills to 99 while the text
                    // uses the float.
                    if (target != 0) {
                        float progress = curMonth / target * 100;
                        // 超过100%时次级进度满格，主进度显示超出部分
                        if (progress <= 100) {
                            progressBar.setProgress(0);
                            progressBar.setSecondaryProgress((int) progress);
                        } else if (progress > 100 && progress <= 200) {
                            progressBar.setSecondaryProgress(100);
                            progressBar.setProgress((int) progress - 100);
                        } else {
                            progressBar.setSecondaryProgress(100);
                            progressBar.setProgress(100);
                        }
                        String progressTxt = AmountFormatter.format(progress,2)+"%";
                        progressBar.setProgressBarText(progressTxt);
                    } else {
                        if (curMonth <= target) {
                            progressBar.setProgress(0);
                            progressBar.setSecondaryProgress(0);
                        } else {
                            progressBar.setProgress(0);
                            progressBar.setSecondaryProgress(100);
                        }
                        progressBar.setProgressBarText("");
                    }

                    String curMonth1 = AmountFormatter.format(curMonth,4);
                    String target1 = AmountFormatter.format(target,4);
                    String cur1 = AmountFormatter.format(cur,4);
                    todayMoneyText.setText(cur1);
                    monthMoneyText.setText(curMonth1);
                    targetMoneyText.setText(target1);

                    // Unit labels fall back to yuan (元) when the server sends no unit.
                    todayUnitText.setText("今日营业额("+(TextUtils.isEmpty(unit)?"元":unit)+")");
                    monthUnitText.setText("本月营业额("+(TextUtils.isEmpty(unit)?"元":unit)+")");
                    targetUnitText.setText("目标营业额("+(TextUtils.isEmpty(unit)?"元":unit)+")");

                    // Old items are dropped before the new ones are added, so a reload replaces
                    // the list rather than appending to it.
                    turnoverItems.clear();
                    if (result.Data != null && result.Data.size() > 0) {
                        for (TurnoverItem item : result.Data) {
                            // Each item's progress is precomputed here with the same month/target
                            // formula. A zero target stores 0 instead of dividing, which in float
                            // would give Infinity or NaN.
                            if(item.TargetValue!=0){
                                item.progress = item.CurMonthValue / item.TargetValue * 100;
                            }else{
                                item.progress = 0;
                            }
                        }
                        turnoverItems.addAll(result.Data);
                        setupAdapter();
                    }
                }
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(Object o) {
                onDataLoaded((Turnover) o);
            }
        });
    }

    /**
     * Binds one TurnoverItem per row: its name; today's, month and target amounts, each joined
     * from the first two parts returned by splitMoneyUnit; an over-target badge; and the same
     * two-layer progress bar as the summary.
     */
    class TurnoverItemAdapter extends BaseListAdapter {

        public TurnoverItemAdapter(Context context, List<TurnoverItem> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void bindData(final ViewHolder holder, Object data, int position) {
            TurnoverItem item = (TurnoverItem) data;

            String[]   curMonthSplit = ReportValueUtils.splitMoneyUnit(item.CurMonthValue);
            String[] targetSplit = ReportValueUtils.splitMoneyUnit(item.TargetValue);
            String[] curDaySplit = ReportValueUtils.splitMoneyUnit(item.CurDayValue);

            holder.setText2(R.id.tv_name, item.ItemName);

            holder.setText2(R.id.tv_today_money,"今日"+curDaySplit[0]+curDaySplit[1]);
            holder.setText2(R.id.tv_month_money,curMonthSplit[0]+curMonthSplit[1]);
            holder.setText2(R.id.tv_target_money,targetSplit[0]+targetSplit[1]);

            ImageView iv_chaoe = (ImageView) holder.findView(R.id.iv_chaoe);
            TextProgressBar progressBar = (TextProgressBar) holder.findView(R.id.item_progressBar);
            // The over-target badge shows only when month turnover is strictly above target; equal
            // values keep it hidden.
            if(item.CurMonthValue <= item.TargetValue){
                iv_chaoe.setVisibility(View.GONE);
            }else{
                iv_chaoe.setVisibility(View.VISIBLE);
            }
            // Same mapping as the summary bar. For example, month 300 and target 200 give 150, so
            // secondary is 100 and primary is 50. Every branch sets both progress values and the
            // text.
            if(item.TargetValue!=0){
                float progress = item.CurMonthValue / item.TargetValue * 100;
                if (progress <= 100) {
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress((int) progress);
                } else if (progress > 100 && progress <= 200) {
                    progressBar.setSecondaryProgress(100);
                    progressBar.setProgress((int) progress - 100);
                } else {
                    progressBar.setSecondaryProgress(100);
                    progressBar.setProgress(100);
                }
                String progressTxt = AmountFormatter.format(progress,2)+"%";
                progressBar.setProgressBarText(progressTxt);
            }else{
                if (item.CurMonthValue <= item.TargetValue) {
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(0);
                } else {
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(100);
                }
                progressBar.setProgressBarText("");
            }


        }
    }

    /**
     * Returns the same red theme that setupHeader applies to the head bar.
     */
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }
}
