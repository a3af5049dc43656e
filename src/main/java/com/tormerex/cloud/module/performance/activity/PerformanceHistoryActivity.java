/*
 * Shows one month of performance items with its total score, starting with the month before the
 * current one. initViews reads optional target user and tenant ids from the launching Intent, then
 * wires a month picker dialog and the list adapter. loadHistory requests
 * MyPerformance/GetHistoryPerformance for the first day of selectedMonth and replaces historyItems
 * with the response. Picking a month updates selectedMonth and the date label before reloading.
 * Tapping a row opens its detail with its workId and the dateNow from the last response.
 */
package com.tormerex.cloud.module.performance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.performance.PerformanceOrEvaluation;
import com.tormerex.cloud.bean.performance.PerformanceOrEvaluation.PerformanceItem;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.LunarView.view.GregorianLunarCalendarView;
import com.tormerex.core.app.DialogBuilderFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *历史绩效
 */
public class PerformanceHistoryActivity extends BaseActivity {
    private TextView dateText;
    private TextView scoreText;
    private ListView listView;
    private BaseListAdapter historyAdapter;
    private EmptyView emptyView;
    private List<PerformanceItem> historyItems = new ArrayList<PerformanceItem>();
    private AlertDialog datePickerDialog;
    private String selectedMonth; // 上次选择的月份或者默认为上个月
    /**
     * Stays null until the first non-null response and is passed unchanged to item details.
     */
    private String dateNow;  // 接口返回的所选日期

    private String targetUserId;  // TA的ID
    private String targetTenantId;  // TA的租户ID

    //月度时间格式
    private SimpleDateFormat monthf = new SimpleDateFormat("yyyy-MM");

    /**
     * Formats the current date shifted by offset months as yyyy-MM. Calendar.add rolls the year
     * over, so -1 in January gives December of the previous year.
     */
    private String getMonthOffset(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, offset);
        Date d = c.getTime();
        return monthf.format(d);
    }

    private void initViews() {
        Intent intent = getIntent();
        // Both ids may be absent; loadHistory sends them only when targetUserId is non-empty, and
        // otherwise the request carries neither.
        targetUserId = intent.getStringExtra("targetUserId");
        targetTenantId = intent.getStringExtra("targetTenantId");
        selectedMonth = getMonthOffset(-1); // 默认显示上个月的日期
        getHeadBar().setTitleText("绩效考核");
        getHeadBar().applyCustomTheme(CustomTheme.RED);
        getHeadBar().setRightText("绩效申诉");
        getHeadBar().setRightListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToActivity(PerformanceComplaintActivity.class);
            }
        });
        getHeadBar().setRightVisible(true);

        dateText = (TextView) findViewById(R.id.tv_date);
        scoreText = (TextView) findViewById(R.id.tv_score);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        dateText.setText("" + selectedMonth);
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its calendar view are built on the first tap only, and the same
                // instances are shown on every later tap.
                if (datePickerDialog == null) {
                    final GregorianLunarCalendarView calendarView = new GregorianLunarCalendarView(PerformanceHistoryActivity.this);
                    calendarView.init(Calendar.getInstance(), true);
                    calendarView.setGregorian(true);
                    datePickerDialog = DialogBuilderFactory.createBuilder(PerformanceHistoryActivity.this).setView(calendarView).setTitle("选择时间").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GregorianLunarCalendarView.CalendarData data = calendarView.getCalendarData();
                            // Builds yyyy-MM from the picked date. Calendar.MONTH is zero-based,
                            // so 1 is added, and months below 10 get a leading zero: MONTH 2 gives
                            // "-03".
                            String tempDate = "" + data.getCalendar().get(Calendar.YEAR) + "-" + (data.getCalendar().get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (data.getCalendar().get(Calendar.MONTH) + 1);
                            LogManager.debug("tempDate" + tempDate);
                            selectedMonth = tempDate;
                            // The label changes before the request, so it shows the chosen month
                            // even if the load then fails.
                            dateText.setText("" + selectedMonth);
                            loadHistory();
                        }
                    }).create();
                }
                datePickerDialog.show();
            }
        });

        historyAdapter = new BaseListAdapter(this, historyItems, R.layout.performance_item_performance_evaluation_layout) {

            // Same row binding as the own list on the evaluation screen but without the per-item
            // dot; Type values other than 1 or 2 and Status values other than 0 or 1 leave the
            // icon or score untouched.
            public void bindItem(ViewHolder holder, PerformanceItem item, int index) {
                ImageView tipImage = (ImageView) holder.findView(R.id.iv_tip);
                if (item.Type == 1) {
                    tipImage.setBackgroundResource(R.drawable.performance_ic_day);
                } else if (item.Type == 2) {
                    tipImage.setBackgroundResource(R.drawable.performance_ic_month);
                }
                holder.setText2(R.id.tv_content, "" + item.Content);
                // 绩效内容状态：0:未打分，1: 显示分数
                if (item.Status == 0) {
                    holder.setText2(R.id.tv_score, "未打");
                } else if (item.Status == 1) {
                    holder.setText2(R.id.tv_score, "" + item.Score);
                }
            }

            @Override
            public void bindData(ViewHolder holder, Object object, int position) {
                bindItem(holder, (PerformanceItem) object, position);
            }
        };
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes historyItems directly; null entries are skipped
                // without opening anything.
                if (historyItems.get(position) != null) {
                    Intent intent = new Intent(PerformanceHistoryActivity.this, MyEvaluationDetailActivity.class);
                    intent.putExtra("workId", historyItems.get(position).workId);
                    // dateNow is the SelDay from the latest non-null response, or null if none has
                    // arrived yet.
                    intent.putExtra("dateNow", dateNow);
                    jumpToActivityForResult(intent, 9);
                }
            }
        });
    }

    private void loadHistory() {
        RequestParams params = new RequestParams(App.sessionParams);
        // The server takes a full day, so "-01" is appended: yyyy-MM becomes yyyy-MM-01, the first
        // of the selected month.
        params.put("SelDay", selectedMonth + "-01");
        // targetTenantId is sent alongside targetUserId without its own emptiness check.
        if (!TextUtils.isEmpty(targetUserId)) {
            params.put("targetUserId", targetUserId);
            params.put("targetTenantId", targetTenantId);
        }
        HttpUtil.request(this, "MyPerformance/GetHistoryPerformance", params, new ObjectResponseHandler(PerformanceOrEvaluation.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((PerformanceOrEvaluation) result);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable error offers a retry that hides the empty view and reloads the
                // current selectedMonth; the list, score and dateNow keep their previous values.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadHistory();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }

            // A null bean leaves the list, score, dateNow and empty view unchanged.
            public void handleResult(PerformanceOrEvaluation bean) {
                if (bean != null) {
                    // dateNow and the score update on every non-null response; a null
                    // HistoryList clears the previous rows.
                    dateNow = bean.SelDay;
                    scoreText.setText("" + bean.Score);
                    historyItems.clear();
                    if (bean.HistoryList != null) {
                        historyItems.addAll(bean.HistoryList);
                    }
                    historyAdapter.notifyDataSetChanged();
                    // The empty state is decided from the refreshed list, so a null HistoryList
                    // shows the empty view.
                    if (historyItems.isEmpty()) {
                        emptyView.showEmptyResult();
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.performance_activity_performance_history_layout);
        initViews();
        // The first load uses the previous month that initViews set as selectedMonth, so initViews
        // must run first.
        loadHistory();
    }

}
