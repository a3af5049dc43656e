/*
 * Fetches per-group turnover totals from the server and shows each group as a list row with
 * today's, this month's and target amounts, a two-layer progress bar and an overflow icon; tapping
 * a row opens a detail screen. onAttach stores the host activity, onViewCreated builds the adapter
 * over the still empty turnoverItems, and onActivityCreated reads the arguments and starts
 * loadData. The response clears and refills turnoverItems in place and calls refreshAdapter, which
 * on that second call only notifies the adapter. The group type, date and experience flags read
 * from the arguments are reused both for the request and for every detail Intent.
 */
package com.tormerex.cloud.module.report.compare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.report.TurnoverItem;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.report.activity.DailyReportTurnoverDetailActivity;
import com.tormerex.cloud.module.report.activity.DailyReportTurnoverGeneralActivity;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.cloud.module.report.view.TextProgressBar;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.chart.AmountFormatter;

import java.util.ArrayList;
import java.util.List;

public class TurnoverGeneralFragment extends BaseFragment {

    /**
     * Set in onAttach and used as the Context of each detail Intent.
     */
    private DailyReportTurnoverGeneralActivity activity;
    /**
     * Read from argument "type"; sent as GroupType and passed to the detail screen as "type".
     */
    private int groupType;
    /**
     * turnoverItems is the list given to the adapter and indexed by click position; it is only
     * cleared and refilled, never reassigned, so the object passed to the adapter stays the one
     * holding current rows.
     */
    private List<TurnoverItem> turnoverItems = new ArrayList<>(), cachedItems = new ArrayList<>(), tempItems = new ArrayList<>();
    private ListView listView;
    private BaseListAdapter<TurnoverItem> adapter;
    private String targetDate;
    //保存体验版的状态
    private boolean isExperience;
    //区分从无数据的界面进入体验版
    private boolean fromNoDataActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_fragment_turnover_general_brand_and_area, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        // listView must be assigned before refreshAdapter, because the first call attaches the new
        // adapter to it.
        listView = view.findViewById(R.id.listview);
        refreshAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each extra comes from the tapped row or from the arguments read in
                // onActivityCreated, so the detail screen queries the same group type, date and
                // demo mode.
                Intent intent = new Intent(activity, DailyReportTurnoverDetailActivity.class);
                if (turnoverItems != null) {
                    intent.putExtra("ItemName", turnoverItems.get(position).ItemName);
                    intent.putExtra("type", groupType);
                    intent.putExtra("itemId", turnoverItems.get(position).ItemId);
                    intent.putExtra("targetDate", targetDate);
                    intent.putExtra("isExperience", isExperience);
                    intent.putExtra("fromNoDataActivity", fromNoDataActivity);
                    jumpToActivity(intent);
                }
            }
        });
    }

    /**
     * The first call, from initView, creates the adapter over the empty list and attaches it;
     * later calls, after a response, only notify it of the refilled list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BaseListAdapter(getContext(), turnoverItems, R.layout.report_item_fragment_turnover_general_brand_and_area) {
                public void bindItemView(ViewHolder holder, TurnoverItem data, int position) {
                    float currentMonthNumberLevel = data.CurMonthValue;//本月实际金额
                    float planNumberLevel = data.TargetValue;//计划（目标）金额
                    float todayNumberLevel = data.CurDayValue;//今日实际
                    // splitMoneyUnit returns {number, unit}; e.g. 12345 gives {"1.23", "万元"} and
                    // 850.5 gives {"850.5", "元"}.
                    String[] currentMonthNumberLevelArrays = ReportValueUtils.splitMoneyUnit(currentMonthNumberLevel);
                    String[] planNumberLevelArrays = ReportValueUtils.splitMoneyUnit(planNumberLevel);
                    String[] todayNumberLevelArrays = ReportValueUtils.splitMoneyUnit(todayNumberLevel);
                    holder.setText2(R.id.tv_name, data.ItemName);
                    StringBuilder todayStrBuilder = new StringBuilder();
                    // Builds for example "今日1.23万元".
                    todayStrBuilder.append("今日").append(todayNumberLevelArrays[0]).append(todayNumberLevelArrays[1]);
                    holder.setText2(R.id.tv_today_money, todayStrBuilder.toString());
                    TextView currentMonthTxt = (TextView) holder.findView(R.id.tv_month_money);
                    TextView targetMonthTxt = (TextView) holder.findView(R.id.tv_target_money);
                    TextProgressBar textProgressBar = (TextProgressBar) holder.findView(R.id.progressBar);
                    ImageView change_view = (ImageView) holder.findView(R.id.iv_chaoe);
                    //Progress,SecondaryProgress设施当前的进度为Progress，当前可缓冲的进度为SecondaryProgress

                    if (data.CurMonthValue > data.TargetValue) {
                        change_view.setVisibility(View.VISIBLE);
                    } else {
                        change_view.setVisibility(View.GONE);
                    }

                    String rateStr = "";
                    //当目标值不为0的时候
                    if (data.TargetValue != 0) {
                        // Rate is a percentage of target. Up to 100 it fills the secondary layer;
                        // from 100 to 200 the secondary layer stays full and the primary layer
                        // shows the excess; above 200 both are full. E.g. month 150, target 100
                        // gives rate 150, secondary 100, progress 50.
                        float rate = data.CurMonthValue / data.TargetValue * 100;
                        if (rate <= 100) {
                            textProgressBar.setProgress(0);
                            textProgressBar.setSecondaryProgress((int) rate);
                        } else if (rate > 100 && rate <= 200) {
                            textProgressBar.setSecondaryProgress(100);
                            textProgressBar.setProgress((int) rate - 100);
                        } else {
                            textProgressBar.setSecondaryProgress(100);
                            textProgressBar.setProgress(100);
                        }
                        //这里保留两位小数
                        rateStr = AmountFormatter.format(rate, 2) + "%";
                    } else {
                        //当目标值为0的时候，实际值不大于目标值时进度为0，实际值大于目标值时进度条显示为满
                        if (data.CurMonthValue <= data.TargetValue) {
                            textProgressBar.setProgress(0);
                            textProgressBar.setSecondaryProgress(0);
                        } else {
                            textProgressBar.setProgress(0);
                            textProgressBar.setSecondaryProgress(100);
                        }

                    }
                    // rateStr stays empty when TargetValue is 0, so the bar then carries no
                    // percentage label.
                    textProgressBar.setProgressBarText(rateStr);
                    //本月实际
                    StringBuilder currentMonthStrBuilder = new StringBuilder();
                    currentMonthStrBuilder.append("本月").append(currentMonthNumberLevelArrays[0]).append(currentMonthNumberLevelArrays[1]);
                    String currentMonthStr = currentMonthStrBuilder.toString();
                    SpannableStringBuilder currentsp = new SpannableStringBuilder(currentMonthStr);
                    // The span starts at 2 to skip the two-character prefix "本月" and ends before
                    // the unit, so only the number is red; e.g. "本月1.23万元" has length 8, unit
                    // length 2, span [2, 6) covers "1.23".
                    currentsp.setSpan(new ForegroundColorSpan(Color.RED), 2, currentMonthStr.length() - currentMonthNumberLevelArrays[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentMonthTxt.setText(currentsp);
                    //目标值
                    StringBuilder planStrBuilder = new StringBuilder();
                    planStrBuilder.append("目标").append(planNumberLevelArrays[0]).append(planNumberLevelArrays[1]);
                    String planStr = planStrBuilder.toString();
                    SpannableStringBuilder planSp = new SpannableStringBuilder(planStr);
                    // Same span bounds as the month text: after "目标" and before the unit, coloured
                    // black.
                    planSp.setSpan(new ForegroundColorSpan(Color.BLACK), 2, planStr.length() - planNumberLevelArrays[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    targetMonthTxt.setText(planSp);

                }

                @Override
                public void bindData(ViewHolder holder, Object data, int position) {
                    // The adapter passes rows as Object; every row here is a TurnoverItem from
                    // turnoverItems.
                    bindItemView(holder, (TurnoverItem) data, position);
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is read and loadData is never called, so the list stays empty.
        Bundle bundle = getArguments();
        if (null != bundle) {
            groupType = bundle.getInt("type");
            targetDate = bundle.getString("targetDate");
            isExperience = bundle.getBoolean("isExperience", false);
            fromNoDataActivity = bundle.getBoolean("fromNoDataActivity", false);
            loadData();
        }

    }

    public void loadData() {
        // Starts from the shared session parameters; IsDemo=1 is added only in experience mode.
        RequestParams params = new RequestParams(App.sessionParams);
        if (isExperience)
            params.putInt("IsDemo", 1);
        params.put("targetDate", targetDate);
        params.putInt("GroupType", groupType);
        // handStart and handFinish show and close the loading dialog around the request.
        HttpUtil.request(getContext(), "mDailyReport/GetMultTenantTurnoverGroupTotalData", params, new ListResponseHandler<TurnoverItem>(TurnoverItem.class) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(List<TurnoverItem> BrandArray) {
                // Cleared before the size check, so a null or empty response leaves no old rows in
                // turnoverItems, and the adapter is told either way.
                turnoverItems.clear();
                if (null != BrandArray && BrandArray.size() > 0) {
                    turnoverItems.addAll(BrandArray);
                }
                refreshAdapter();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DailyReportTurnoverGeneralActivity, otherwise this cast throws
        // ClassCastException.
        activity = (DailyReportTurnoverGeneralActivity) context;
    }
}
