/*
 * Shows the logged-in user's tasks for one day, with previous and next day buttons and a calendar
 * dialog for jumping to another day. Each way of moving writes the day into dateView and calls
 * startRefresh on refreshLayout. The refresh listener parses dateView's text back into paramDay
 * and requests that day's tasks, which MissionAdapter binds into the list. nowCalendar holds
 * today's midnight from server time, and startCalendar is rebuilt from it plus index, the signed
 * day offset of the shown day, which also decides whether the next button is enabled. The calendar
 * dialog fetches each shown month's history once and caches it in mMonths and mResultMap for its
 * day markers.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View.OnClickListener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.medalTask.bean.CalendarMissionBean;
import com.tormerex.cloud.module.medalTask.bean.MyMissionItemBean;
import com.tormerex.cloud.module.medalTask.calendarListener.MissionDayDrawListener;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DateUtil2;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SpanUtils;
import com.tormerex.cloud.util2.DialogHelper;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.progressbar.MyProgressBar2;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务显示 按天和上下月显示
 *
 */
public class MissionShowByDay extends BaseActivity implements android.view.View.OnClickListener {

    private LinearLayout calendarLayout;
    /**
     * Bound anew each time the calendar dialog opens. loadMonthData refreshes it when a month's
     * data arrives, and it stays non-null after the dialog closes.
     */
    CalendarView calendarView;

    private ListView recycle;
    private TextView dateView;
    private EmptyView emptyView;
    private RefreshListContainer refreshLayout;
    private String taskType;//任务类型
    private String taskId;
    /**
     * Should match dateView. The refresh listener and the record button re-derive it from
     * dateView's text, and calcIndex in onClick starts from it.
     */
    private String paramDay = TimeManager.getCurrentDate();//发送数据请求- 日期
    private String showDay = DateUtil.convertDateFormat(paramDay, "yyyy-MM-dd", "yyyy年MM月dd日");//显示 - 日期
    private View preView;
    private View nextView;
    private ArrayList<MyMissionItemBean> myMissionItemBeanList;
    private Calendar nowCalendar;//当前天
    private Calendar startCalendar;//开始天
    /**
     * Negative for past days and zero for today; two days back gives -2. The next button is
     * enabled only while it is below zero.
     */
    private int index = 0;//点击上一次或下一天 index 相对于 当前天的值
    private MissionAdapter adapter;//列表显示 adapter

    /**
     * Months, as "yyyy-MM", whose history has been loaded. A month is added only when its request
     * succeeds, so a failed month is requested again the next time it is shown.
     */
    private List<String> mMonths = new ArrayList<>();
    /**
     * Calendar history beans keyed by day in "yyyy-MM-dd", filled from every loaded month and read
     * by the calendar's draw listener. A later bean for the same day replaces the earlier one.
     */
    private Map<String, CalendarMissionBean> mResultMap = new HashMap<>();

    @Override
    public CustomTheme initCustomTheme() {
        // Also used to style the head bar and to pick the colour passed to the calendar's day
        // drawer.
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_show_byday);
        taskType = getIntent().getStringExtra("taskType");//任务类型
        taskId = getIntent().getStringExtra("taskId");

        //当天对象
        nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(TimeManager.getInstance().getServerTime());
        // Truncated to midnight so that a copy shifted by a whole number of days lands exactly on
        // the start of that day.
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);
        //开始天对象
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(nowCalendar.getTimeInMillis());
        //给定 paramDay、showDay
        String paramDateString = "yyyy-MM-dd";
        String showDateString = "yyyy年MM月dd日";
        // Today's server-time date in request form, unless the intent overrides it below.
        paramDay = DateUtil.formatTime(startCalendar.getTimeInMillis(), paramDateString);//发送数据请求- 日期
        // A paramDay passed in the intent replaces the server-derived default and must be in
        // "yyyy-MM-dd". Without it, showDay keeps its field initializer from
        // TimeManager.getCurrentDate().
        if (!TextUtils.isEmpty(getIntent().getStringExtra("paramDay"))) {
            paramDay = getIntent().getStringExtra("paramDay");
            showDay = DateUtil.convertDateFormat(paramDay, paramDateString, showDateString);
        }
        // initViews runs first so that dateView already holds showDay and startCalendar is
        // positioned before initRefreshLayout starts the first refresh, whose listener reads
        // dateView.
        initViews();
        initRefreshLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1000 comes from the record button in MissionAdapter. A successful
            // return reloads the day so that changed counts and states show.
            if (requestCode == 1000) {
                refreshLayout.startRefresh(true);
            }
        }
    }

    private void initViews() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        // Uses the taskName extra as the title, falling back to "任务" when it is absent or empty.
        getHeadBar().setTitleText(!TextUtils.isEmpty(getIntent().getStringExtra("taskName")) ? getIntent().getStringExtra("taskName") : "任务");

        preView = findViewById(R.id.preView);
        nextView = findViewById(R.id.nextView);
        dateView = (TextView) findViewById(R.id.dateView);
        dateView.setText(showDay);
        dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogCalendar();
            }
        });
        this.emptyView = (EmptyView) findViewById(R.id.emptyView);
        preView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        // calcIndex also moves startCalendar to paramDay's day, which later previous and next
        // clicks build on.
        index = calcIndex(paramDay);
        LogManager.warn("index=" + index);
        boolean enable = true;
        if (index < 0) {//此天 小于 当前天
            enable = true;
        } else {//此天 等于或大于 当前天
            enable = false;
        }
        // The next button is dimmed and disabled when the shown day is today or later, so the user
        // cannot step past today.
        nextView.setAlpha(enable ? 1.0f : 0.3f);
        nextView.setEnabled(enable);
    }

    private void initRefreshLayout() {
        this.emptyView = (EmptyView) findViewById(R.id.emptyView);
        refreshLayout = (RefreshListContainer) findViewById(R.id.refreshLayout);
        recycle = refreshLayout.getRefreshableView();
        refreshLayout.setMode(RefreshMode.NONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogManager.warn("DEV:refreshLayout_onRefresh()");
                // dateView holds the day as "yyyy年MM月dd日" and is parsed back to request form, so
                // the day it shows is the day loaded. An empty text keeps the current paramDay.
                String text = dateView.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    String paramDateString = "yyyy-MM-dd";
                    String showDateString = "yyyy年MM月dd日";
                    paramDay = DateUtil.convertDateFormat(text, showDateString, paramDateString);
                }
                loadData(paramDay);
            }
        });
        refreshLayout.startRefresh(true);
    }

    /**
     * Computes the offset in days from today's server date to paramDay, negative for past days as
     * the checks on index assume. It stores the offset in index and resets startCalendar to
     * today's midnight plus that offset. For a paramDay three days back it returns -3, and
     * startCalendar becomes today's midnight minus three days.
     */
    private int calcIndex(String paramDay) {
        String paramDateString = "yyyy-MM-dd";
        index = DateUtil2.daysBetween(DateUtil2.parseDate(DateUtil.formatTime(TimeManager.getInstance().getServerTime(), paramDateString), paramDateString), DateUtil2.parseDate(paramDay, paramDateString));
        LogManager.warn("DEV:相差天数=" + index);
        startCalendar.setTimeInMillis(nowCalendar.getTimeInMillis());
        startCalendar.add(Calendar.DATE, index);
        return index;
    }

    /**
     * The adapter is created once around myMissionItemBeanList. Later loads refill that same list
     * in place, so only a data-change notification is needed.
     */
    private void initAdapter(ArrayList<MyMissionItemBean> myMissionItemBeanList) {
        if (adapter == null) {
            adapter = new MissionAdapter(mContext, myMissionItemBeanList, R.layout.item_mission_layout);
            recycle.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests one "yyyy-MM-dd" day's tasks of taskType for the logged-in user's tenant and id. A
     * progress dialog shows while the request runs, and the retry button reuses the day string
     * captured here.
     */
    private void loadData(final String paramDay) {
        LogManager.warn("DEV:paramDay=" + paramDay);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("taskType", taskType);
        params.put("day", paramDay);
        params.put("targetTenantId", App.getInstance().getLoginInfo().TenantId);
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);

        HttpUtil.request(mContext, "Honor/GetUserTasksInDay", params, new ListResponseHandler<MyMissionItemBean>(MyMissionItemBean.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(List<MyMissionItemBean> result) {
                DebugLog.print("DEV", "result=" + JsonUtils.toJson(result));
                // The first result list becomes the backing list. Later results are copied into it
                // so that the adapter, which holds that list, sees the new rows.
                if (null == myMissionItemBeanList) {
                    myMissionItemBeanList = (ArrayList<MyMissionItemBean>) result;
                } else {
                    myMissionItemBeanList.clear();
                    myMissionItemBeanList.addAll(result);
                }
                // The empty view shows for a null or empty result and hides otherwise.
                emptyView.setVisibility((result != null && result.size() > 0) ? View.GONE : View.VISIBLE);
                initAdapter(myMissionItemBeanList);
            }

            @Override
            protected void handFinish() {
                // Ends the refresh indicator and closes the progress dialog opened in handStart.
                refreshLayout.refreshComplete();
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable error shows a network-error view whose button hides it and reloads
                // the same day. Other errors show a server-error view, and in either case the
                // empty view is made visible.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadData(paramDay);
                        }
                    });
                } else
                    emptyView.showServerError();
                emptyView.setVisibility(View.VISIBLE);

            }
        });
    }

    //加载月份入口
    private void loadMonthData(String date) {
        // mMonths is checked here but written only on success. Showing the same month twice before
        // its first reply arrives therefore sends two requests.
        if (!mMonths.contains(date)) {
            //日历显示
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("date", date);
            params.put("taskId", taskId);
            params.put("taskType", taskType);
            HttpUtil.request(mContext, "Honor/GetMyTaskHistory", params, new ListResponseHandler<CalendarMissionBean>(CalendarMissionBean.class) {
                @Override
                public void onSuccess(List<CalendarMissionBean> result) {
                    mMonths.add(date);
                    if (result != null) {
                        if (result != null) {
                            for (CalendarMissionBean bean : result) {
                                String dateString = "yyyy-MM-dd HH:mm:ss";
                                String paramDateString = "yyyy-MM-dd";
                                // Cuts each bean's "yyyy-MM-dd HH:mm:ss" timestamp down to its
                                // day, so the draw listener can look it up by the calendar's day
                                // string.
                                mResultMap.put(DateUtil.convertDateFormat(bean.Date, dateString, paramDateString), bean);
                            }
                        }
                    }
                    // calendarView stays null until the dialog first opens. Calling refresh
                    // redraws the days with the new markers.
                    if (calendarView != null) {
                        calendarView.refresh();
                    }
                }
            });
        }
    }

    //入口为点击上一天或者下一天
    @Override
    public void onClick(View v) {
        // Rebuilds index and startCalendar from paramDay before stepping one day, so each click
        // starts from the last loaded day. paramDay itself is not changed here; the refresh
        // listener derives it from the text set below.
        index = calcIndex(paramDay);
        if (v == preView) {//上一天
            index--;
            startCalendar.add(Calendar.DATE, -1);
            // Stepping back from today or any earlier day leaves a day before today, so the next
            // button is enabled.
            nextView.setAlpha(1.0f);
            nextView.setEnabled(true);
        } else if (v == nextView) {//下一天
            index++;
            startCalendar.add(Calendar.DATE, 1);
            // After a forward step, the next button stays enabled only while the new day is still
            // before today. From -1, one click gives 0 and disables it.
            boolean enable = true;
            if (index < 0) {//此天 小于 当前天
                enable = true;
            } else {//此天 等于或大于 当前天
                enable = false;
            }
            nextView.setAlpha(enable ? 1.0f : 0.3f);
            nextView.setEnabled(enable);
        }
        dateView.setText(DateUtil.formatTime(startCalendar.getTimeInMillis(), "yyyy年MM月dd日"));
        refreshLayout.startRefresh(true);
    }

    /**
     * Binds one MyMissionItemBean per row. It shows the title, a description with a star icon and
     * coloured reward, progress from current to end points, the reject and comment counts, and a
     * state badge. Each row also has a button that opens a record screen for that task and the
     * shown day.
     */
    private class MissionAdapter extends BaseListAdapter<MyMissionItemBean> {

        public MissionAdapter(Context context, List<MyMissionItemBean> dataList, int resId) {
            super(context, dataList, resId);
        }

        @Override
        public void bindData(ViewHolder holder, final MyMissionItemBean item, int position) {
            TextView isMustCompletedView = (TextView) holder.findView(R.id.tv_isMustCompleted);//必答标记
            TextView taskNameView = (TextView) holder.findView(R.id.tv_name);//标题
            TextView honorDescView = (TextView) holder.findView(R.id.tv_content);//描述
            ImageView honorImgView = (ImageView) holder.findView(R.id.iv_icon);//图标
            ImageView imgTaskStateView = (ImageView) holder.findView(R.id.iv_state);//奖章状态
            TextView tvStandard = (TextView) holder.findView(R.id.tv_standard);//任务标准

            TextView currentPointView = (TextView) holder.findView(R.id.tv_currentPort);
            TextView totalPointView = (TextView) holder.findView(R.id.tv_endPort);
            TextView rejectTxt = (TextView) holder.findView(R.id.tv_rejectCount);
            TextView commentNumTextView = (TextView) holder.findView(R.id.tv_commentCount);//评论数量
            ImageView iv_publishTaskRecord = (ImageView) holder.findView(R.id.iv_publishTaskRecord);

            if (item.isIsMustCompleted()) {
                isMustCompletedView.setVisibility(View.VISIBLE);
            } else {
                isMustCompletedView.setVisibility(View.GONE);
            }
            taskNameView.setText(item.getName());
            // For content "X" and 5 stars the text is "X奖励[star]+5". The six-character "[star]"
            // marker spans 3 to 9, and the range from '+' at 9 to the end, 11, is coloured. Only
            // the first "[star]" and the first '+' are used, including any inside the content.
            honorDescView.setText(item.getContent() + "奖励[star]+" + item.getCompleteStars());

            String inputStr = honorDescView.getText().toString().trim();
            SpanUtils.applySpans(mContext, honorDescView, inputStr, inputStr.indexOf("[star]"), inputStr.indexOf("[star]") + 6, R.mipmap.ic_star, inputStr.indexOf("+"), inputStr.length(),
                    Color.parseColor("#FFB359"));

            // Uses coverOptions when the image view has no drawable yet, and honorOptions when it
            // already shows one, as a reused row does.
            ImageLoader.getInstance().displayImage(item.getHonorImg(), honorImgView, honorImgView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.honorOptions());

            tvStandard.setText("任务标准：" + item.getStandard());
            currentPointView.setText(item.getCurrentPort() + "");
            totalPointView.setText(item.getEndPort() + "");
            // The reject line is shown only for a positive reject count.
            rejectTxt.setVisibility(item.getRejectCount() > 0 ? View.VISIBLE : View.GONE);
            rejectTxt.setText("已被驳回" + item.getRejectCount() + "次");
            commentNumTextView.setText(item.getCommentCount() + "");

            // States 2 and 4 show the finished badge and state 1 shows the review badge. Any other
            // state hides the badge.
            if (item.getState() == 2 || item.getState() == 4) {
                imgTaskStateView.setVisibility(View.VISIBLE);
                imgTaskStateView.setImageResource(R.drawable.task_finish);
            } else if (item.getState() == 1) {
                imgTaskStateView.setVisibility(View.VISIBLE);
                imgTaskStateView.setImageResource(R.drawable.task_review);
            } else {
                imgTaskStateView.setVisibility(View.GONE);
            }
            MyProgressBar2 pb2 = (MyProgressBar2) holder.findView(R.id.myProgressBar);

            // Percentage of end points reached, or 0 when end is zero or negative. For 3 of 4
            // points this is 75.0.
            float ratio = item.getEndPort() > 0 ? ((float) item.getCurrentPort()) / item.getEndPort() * 100 : 0;
            pb2.setProgress(ratio);

            iv_publishTaskRecord.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PublishRecordActivity.class);
                    intent = new Intent(mContext, PublishRecordActivity.class);
                    // Rows with comments open the record display screen, and the rest open the
                    // publish screen.
                    if (item.getCommentCount() > 0) {
                        intent = new Intent(mContext, PublishRecordShowActivity.class);
                    }
                    String paramDateString = "yyyy-MM-dd";
                    String showDateString = "yyyy年MM月dd日";
                    // Re-derives the day from dateView so that the date passed to the next screen
                    // is the one on display.
                    String text = dateView.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        paramDay = DateUtil.convertDateFormat(text, showDateString, paramDateString);
                    }
                    intent.putExtra("taskId", item.getId() + "");
                    intent.putExtra("currentYMD", paramDay);
                    intent.putExtra("taskType", taskType + "");
                    intent.putExtra("item", item);
                    intent.putExtra("targetTenantId", App.getInstance().getLoginInfo().TenantId);
                    intent.putExtra("targetUserId", App.getInstance().getLoginInfo().Id);
                    // Request code 1000 makes onActivityResult reload the day when the screen
                    // returns RESULT_OK.
                    jumpToActivityForResult(intent, 1000);
                }
            });
        }

    }

    /**
     * Wires the calendar dialog's view. The arrows page through months, and the header shows the
     * current month. The draw listener marks days from mResultMap and highlights time, which must
     * be "yyyy-MM-dd". Each month shown triggers loadMonthData.
     */
    public void selectCalendarDialog(final Dialog dialog, View view, final String time) {
        //日历
        ImageView lastLayout = (ImageView) view.findViewById(R.id.lastLayout);
        final TextView todayView = (TextView) view.findViewById(R.id.todayView);
        ImageView nextLayout = (ImageView) view.findViewById(R.id.nextLayout);
        calendarLayout = (LinearLayout) view.findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);

        lastLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendarView.animateToPrevious();
            }
        });
        nextLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendarView.animateToNext();
            }
        });
        long parseTime = DateUtil.parseToMillis(time, "yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parseTime);
        todayView.setText(DateUtil.formatTime(parseTime, "yyyy年MM月"));
        calendarView.setDrawListener(new MissionDayDrawListener(getApplicationContext(), getResources().getColor(getCustomTheme().getColorId())) {

            @Override
            public CalendarMissionBean getItemBean(String dateString) {
                return mResultMap.get(dateString);
            }

            @Override
            public String getSelectDayString() {
                return time;
            }
        });
        calendarView.setCalendarListener(new CalendarView.CalendarListener() {
            @Override
            public void onMonthShow(Calendar month) {
                todayView.setText(DateUtil.formatTime(month.getTimeInMillis(), "yyyy年MM月"));
                LogManager.warn("日历：显示 月 加载处理数据 month=" + DateUtil.formatTime(month.getTimeInMillis(), "yyyy-MM"));
                // The month key is "yyyy-MM", the same form stored in mMonths.
                loadMonthData(DateUtil.formatTime(month.getTimeInMillis(), "yyyy-MM"));
            }

            @Override
            public boolean onDayClick(Calendar day, boolean isEnable) {
                long timeInMillis = day.getTimeInMillis();
                if (isEnable) {
                    // A day whose timestamp is later than the current server time is refused with
                    // a toast and the click returns false. Disabled days do nothing but still
                    // return true.
                    if (timeInMillis > TimeManager.getInstance().getServerTime()) {
                        ToastUtil.toast("不能查看今天以后");
                        return false;
                    }
                    paramDay = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
                    showDay = DateUtil.formatTime(day.getTimeInMillis(), "yyyy年MM月dd日");
                    LogManager.warn("DEV:paramDay=" + paramDay);
                    // The dialog closes before the page moves to the chosen day.
                    dialog.dismiss();
                    showUpdateUIByDate(paramDay);
                }
                return true;
            }

            @Override
            public boolean onDayLongClick(Calendar day, boolean isEnable) {
                return false;
            }
        });
    }

    public void showDialogCalendar() {
        // Opens the calendar with the currently loaded day, paramDay, as the highlighted day.
        View view = LayoutInflater.from(this).inflate(R.layout.mission_dialog_calendar_layout, null);
        Dialog dialog = DialogHelper.getInstance().show(this, view, Gravity.CENTER, false);
        selectCalendarDialog(dialog, view, paramDay);
    }

    private void showUpdateUIByDate(String date) {
        // Moves the page to a "yyyy-MM-dd" day. It recomputes index and startCalendar as calcIndex
        // does and sets the next button's state. It then re-formats paramDay and showDay from
        // startCalendar, updates dateView and starts a refresh.
        String dateString = "yyyy-MM-dd";
        //相差天数
        index = DateUtil2.daysBetween(DateUtil2.parseDate(DateUtil.formatTime(TimeManager.getInstance().getServerTime(), dateString), dateString),
                DateUtil2.parseDate(date, dateString));
        LogManager.warn("DEV:相差天数=" + index);
        startCalendar.setTimeInMillis(nowCalendar.getTimeInMillis());
        startCalendar.add(Calendar.DATE, index);
        //处理next状态
        boolean enable = true;
        if (index < 0) {//此天 小于 当前天
            enable = true;
        } else {//此天 等于或大于 当前天
            enable = false;
        }
        // For index 0 or below the usual rule applies, enabling the button only before today. A
        // positive index, a day after today, keeps the next button enabled.
        if (index <= 0) {
            nextView.setAlpha(enable ? 1.0f : 0.3f);
            nextView.setEnabled(enable);
        } else {
            nextView.setAlpha(1.0f);
            nextView.setEnabled(true);
        }
        //重新设置发送的 参数 日期
        String paramDateString = "yyyy-MM-dd";
        String showDateString = "yyyy年MM月dd日";
        // Both strings are formatted from startCalendar, so they name the same day in request and
        // display form.
        paramDay = DateUtil.formatTime(startCalendar.getTimeInMillis(), paramDateString);//发送数据请求- 日期
        showDay = DateUtil.formatTime(startCalendar.getTimeInMillis(), showDateString);//显示 - 日期
        dateView.setText(showDay);
        refreshLayout.startRefresh(true);
    }
}
