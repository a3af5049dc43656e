/*
 * Shows one month of performance history for the current user, or for a target user when
 * "targetUserId" is passed in the intent. The month starts as the previous calendar month and can
 * be changed in a dialog, created once, with a year-month calendar. Each change stores
 * selectedMonth as yyyy-MM and calls loadHistory, which sends the first day of that month plus any
 * target ids. The response updates the score, replaces the list rows in place and records the
 * server's SelDay in dateNow. A row tap passes dateNow and the row's workId to the detail screen.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.PerformanceOrEvaluation;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.view.LunarView.view.GregorianLunarCalendarView;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*** 绩效考核历史绩效 */
public class PerformanceHistoryActivity extends BaseActivity {

    private TextView tvScore, tvDate;

    private List<PerformanceOrEvaluation.PerformanceItem> performanceItems = new ArrayList<PerformanceOrEvaluation.PerformanceItem>();

    private CommonAdapter adapter;

    private ListView listView;

    /**
     * Zero-padded year-month text; loadHistory reads it at call time, so retries use the latest
     * choice.
     */
    private String selectedMonth;

    /**
     * Built on the first tap and reused, so the calendar view keeps the last picked position.
     */
    private AlertDialog dateDialog;

    /*** 目标人员 id*/
    private String targetUserId;

    /*** 目标人员所在企业 id*/
    private String targetTenantId;

    /*** 无数据*/
    private SimpleNoDataView noDataView;

    /*** 当前列表对应的日期*/
    private String dateNow;

    /**
     * Shared by formatMonth only; the picker path builds the same yyyy-MM form by hand.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_history);

        Intent intent = getIntent();
        // Both extras may be absent; without targetUserId the request covers the current user.
        targetUserId = intent.getStringExtra("targetUserId");
        targetTenantId = intent.getStringExtra("targetTenantId");

        setupHeadBar();
        initViews();
        // Offset -1 is the previous month; Calendar.add rolls the year back, so in January it
        // yields December of the prior year.
        selectedMonth = formatMonth(-1);
        tvDate.setText("" + selectedMonth);
        tvDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dateDialog == null) {
                    final GregorianLunarCalendarView calendarView = new GregorianLunarCalendarView(
                            PerformanceHistoryActivity.this);
                    Calendar calendar = Calendar.getInstance();
                    // Starts at the current date with the day column hidden, so only year and
                    // month are picked.
                    calendarView.init(calendar, true);
                    calendarView.setDayVisible(false);
                    dateDialog = DialogUtil.createBuilder(PerformanceHistoryActivity.this).setView(calendarView).setTitle("选择时间").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    GregorianLunarCalendarView.CalendarData calendarData = calendarView
                                            .getCalendarData();
                                    // Calendar.MONTH is zero-based, so 1 is added and single
                                    // digits are padded: index 2 becomes 3 and gives "-03".
                                    String tempDate = "" + calendarData.getCalendar().get(Calendar.YEAR);
                                    int month = calendarData.getCalendar().get(Calendar.MONTH) + 1;
                                    if (month < 10) {
                                        tempDate += "-0" + month;
                                    } else {
                                        tempDate += "-" + month;
                                    }
                                    LogUtil.log("tempDate" + tempDate);

                                    // Stored before loadHistory, which reads the field rather than
                                    // taking a parameter.
                                    selectedMonth = tempDate;
                                    tvDate.setText("" + selectedMonth);

                                    loadHistory();
                                }
                            }).create();
                }
                dateDialog.show();
            }
        });
        loadHistory(); // 请求网络加载数据
    }

    private String formatMonth(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, offset);
        return monthFormat.format(calendar.getTime());
    }

    /**
     * Same title and complaint action as the main performance screen, without the red dot
     * handling.
     */
    private void setupHeadBar() {
        getHeadBar().setTitleText("绩效考核");
        getHeadBar().setCustomTheme(CustomTheme.RED);
        getHeadBar().setRightText("绩效申诉");
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToActivity(PerformanceComplaintActivity.class);
            }
        });
        getHeadBar().setRightVisible(true);
    }

    private void showHistoryList(String selDay, List<PerformanceOrEvaluation.PerformanceItem> items) {
        // Read by the click listener at tap time, so a tap sends the date of the latest loaded
        // list.
        dateNow = selDay;
        performanceItems.clear();
        performanceItems.addAll(items);
        // The adapter and listener are created on the first response; later months only refresh
        // the same list object.
        if (adapter == null) {
            adapter = new CommonAdapter(this, performanceItems, R.layout.item_activity_performance_evaluation_performance) {

                @Override
                public void bindData(ViewHolder holder, Object o, int position) {
                    fill(holder, (PerformanceOrEvaluation.PerformanceItem) o, position);
                }

                public void fill(ViewHolder holder, final PerformanceOrEvaluation.PerformanceItem item, int position) {
                    ImageView iv_tip = (ImageView) holder.getView(R.id.iv_tip);
                    if (item.Type == 1) { // 日绩效
                        iv_tip.setBackgroundResource(R.drawable.day);
                    } else if (item.Type == 2) { // 月绩效
                        iv_tip.setBackgroundResource(R.drawable.month);
                    }

                    holder.setText(R.id.tv_content, "" + item.Content);
                    // Status 0 shows "未打" and 1 the score; other statuses leave the text as bound
                    // before.
                    if (item.Status == 0) {
                        holder.setText(R.id.tv_score, "未打");
                    } else if (item.Status == 1) {
                        holder.setText(R.id.tv_score, "" + item.Score);
                    }

                }
            };
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the detail screen with request code 9, passing both workId and
                    // dateNow.
                    if (performanceItems.get(position) != null) {
                        Intent intent = new Intent(PerformanceHistoryActivity.this, MyEvaluationDetailActivity.class);
                        intent.putExtra("workId", performanceItems.get(position).workId);
                        intent.putExtra("dateNow", dateNow);
                        jumpToActivityForResult(intent, 9);
                    }
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /*** （请求网络）加载历史绩效*/
    private void loadHistory() {
        RequestParams params = new RequestParams(BaseApp.baseParams);
        // The request needs a yyyy-MM-dd date, so the first day of the chosen month is sent.
        params.put("SelDay", selectedMonth + "-01"); // 传入yyyy-MM-dd格式
        // targetTenantId is sent only together with a non-empty targetUserId.
        if (!TextUtils.isEmpty(targetUserId)) {
            params.put("targetUserId", targetUserId);
            params.put("targetTenantId", targetTenantId);
        }
        HttpHelper.request(this, "MyPerformance/GetHistoryPerformance", params, new JsonCallback(PerformanceOrEvaluation.class) {

            public void onData(PerformanceOrEvaluation data) {
                if (data == null) return;
                tvScore.setText("" + data.Score);
                List<PerformanceOrEvaluation.PerformanceItem> items = data.HistoryList;
                if (null == items) {
                    items = new ArrayList<PerformanceOrEvaluation.PerformanceItem>();
                }
                showHistoryList(data.SelDay, items);
                // Emptiness is judged on performanceItems, so a null HistoryList clears the
                // previous month's rows and shows the no-data view.
                noDataView.showNoData(performanceItems.isEmpty(), 0, "暂无数据", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadHistory();
                    }
                });
            }

            @Override
            protected void handFinish() {
            }

            @Override
            protected void handStart() {
                // Shows loading before each request, including retries and month changes.
                noDataView.showLoading();
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType type, String msg) {
                super.onError(type, msg);
                // The retry calls loadHistory again with the current selectedMonth.
                noDataView.showError(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadHistory();
                    }
                });
            }

            @Override
            public void onSuccess(Object o) {
                onData((PerformanceOrEvaluation) o);
            }
        });
    }

    /**
     * Must run before onCreate sets tvDate's text and listener.
     */
    private void initViews() {
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvScore = (TextView) findViewById(R.id.tv_score);
        listView = (ListView) findViewById(R.id.listView);
        noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

}
