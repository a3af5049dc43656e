/*
 * Shows one day's tasks for a target user and tenant, loaded from Honor/GetUserTasksInDay, and
 * lets a reviewer move between days with previous/next arrows or a calendar dialog and approve or
 * reject selected rows. The day lives in three linked pieces of state: paramDay (yyyy-MM-dd, sent
 * to the server), showDay (the displayed text) and startCalendar, which is nowCalendar shifted by
 * index days. Selection is kept in taskIds, netMap and states. The adapter reads them to enable
 * checkboxes and toggle the bottom panel. A day change, tab change, approval or returning result
 * starts a refresh and clears states, and the load's success or error callback then clears taskIds
 * and netMap. onCreate must set both calendars before initViews, because calcIndex writes into
 * startCalendar.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.ScaleTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.inspection.calendar.CalendarDayPainter;
import com.tormerex.cloud.module.medalTask.bean.MissionRequestBean;
import com.tormerex.cloud.module.medalTask.bean.MyMissionItemBean;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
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
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for the previous/next day arrows; the approve and reject buttons
 * use myOnClickListener instead.
 */
public class ExamineMissionByDay extends BaseActivity implements OnClickListener {

    private RefreshListContainer refreshLayout;
    private ListView recycle;
    /**
     * The first successful load adopts the server's list object, and later loads clear and refill
     * that same list, so the adapter keeps one list reference.
     */
    private ArrayList<MyMissionItemBean> myMissionItemBeanList;
    private MissionAdapter adapter;

    private View preView;
    private View nextView;
    private TextView dateView;
    private EmptyView emptyView;

    /**
     * nowCalendar is midnight of the server-time day, set once in onCreate; startCalendar is the
     * day being shown, always recomputed as nowCalendar plus index days.
     */
    private Calendar nowCalendar;
    private Calendar startCalendar;

    private LinearLayout ll_operateLayout;
    private TextView tv_rejectApply;
    private TextView tv_submitOk;

    ScaleTabLayout tabLayout;
    /**
     * Signed day offset from today to paramDay; the class treats a negative value as a past day,
     * and the next arrow is enabled only while it is below zero.
     */
    private int index = 0;
    private String taskType = "0";// 0岗位任务 1额外任务
    /**
     * Replaced in onCreate by the server day or the paramDay extra; showDay is re-derived there
     * only when the extra is present, and otherwise keeps the value computed here.
     */
    private String paramDay = TimeManager.getCurrentDate();
    private String showDay = DateUtil.convertDateFormat(paramDay, "yyyy-MM-dd", "yyyy年MM月dd日");

    /**
     * Holds the same ids as taskIds with their beans; both must be non-empty for the bottom panel
     * to show and for a request to be built.
     */
    private Map<String, MyMissionItemBean> netMap = new HashMap<>();//key是任务id
    /**
     * Ids are stored as strings built from item.getId() + "", so every lookup must use the same
     * string form.
     */
    private HashSet<String> taskIds=new HashSet<>();
    /**
     * The states of the selected tasks. A state is added when a task is selected, the set is rebuilt
     * from the remaining selection when one is deselected, and it limits which other rows can be
     * selected.
     */
    private HashSet<Integer> states=new HashSet<>();
    private LinearLayout calendarLayout;

    /**
     * Read from the intent in onCreate; only when true is the second tab, tagged "1", added.
     */
    boolean CanAddExtra=false;

    /**
     * Both target ids are sent with every request and forwarded to each screen this activity
     * opens.
     */
    private String targetTenantId;

    private String targetUserId;

    /**
     * Handles the two bottom buttons; both work only on rows whose ids are in taskIds and also
     * present in netMap.
     */
    private OnClickListener myOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_rejectApply:
                    // Rejection goes through a reason screen: the selected tasks are sent as JSON
                    // with state "2", and request code 1002 makes onActivityResult reload the day
                    // when it returns RESULT_OK.
                    if (taskIds != null && taskIds.size() > 0 && netMap != null && netMap.size() > 0) {
                        ArrayList<MissionRequestBean> tasks = new ArrayList<>();
                        for(String id:taskIds){
                            if(netMap.containsKey(id)){
                                MyMissionItemBean item= netMap.get(id);
                                tasks.add(new MissionRequestBean(paramDay,item.Id+""));
                            }
                        }
                        Intent intent = new Intent(mContext, PublishRecordRejectPassActivity.class);
                        intent.putExtra("title", "驳回理由");
                        intent.putExtra("hint", "请输入驳回理由...");
                        intent.putExtra("state", "2");
                        intent.putExtra("targetTenantId",targetTenantId);
                        intent.putExtra("targetUserId",targetUserId);
                        intent.putExtra("tasks", JsonUtils.toJson(tasks));
                        intent.putExtra("taskType", taskType + "");
                        jumpToActivityForResult(intent, 1002);
                    }
                    break;
                case R.id.tv_submitOk:
                    // Approval needs no extra input, so state "1" goes straight to
                    // HandleUserTasks.
                    HandleUserTasks("1");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 计算相差天数
     */
    private int calcIndex(String paramDay) {
        //相差天数
        String now = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
        // Both dates are cut to yyyy-MM-dd strings and reparsed, so the time of day is dropped and
        // the difference counts whole calendar days.
        Date a = DateUtil2.parseDate(now, "yyyy-MM-dd");
        Date b = DateUtil2.parseDate(paramDay, "yyyy-MM-dd");
        index = DateUtil2.daysBetween(a, b);
        LogManager.warn("ABC:相差天数=" + index);
        // Resetting to nowCalendar before adding keeps repeated calls from piling up; for example
        // an index of -3 puts startCalendar at midnight three days before today.
        startCalendar.setTimeInMillis(nowCalendar.getTimeInMillis());
        startCalendar.add(Calendar.DATE, index);
        return index;
    }

    /**
     * Sends a one-element JSON array of ids to Honor/DeleteExtraTask; position is the row index
     * captured when the row was bound and is used to drop that row from the adapter list on
     * success.
     */
    private void doDeleteExtraTask(final int taskId, final int position, final MyMissionItemBean item) {
        // This local list shadows the field of the same name, which is why the success callback
        // has to reach the selection set through ExamineMissionByDay.this.
        final ArrayList<Integer> taskIds = new ArrayList<>();
        taskIds.add(taskId);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("taskIds", JsonUtils.toJson(taskIds));
        HttpUtil.request(mContext, "Honor/DeleteExtraTask", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String result) {
                LogManager.warn("doDeleteExtraTask=" + result);
                adapter.getList().remove(position);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(adapter.getList() != null && adapter.getList().size() > 0 ? View.GONE : View.VISIBLE);

                if (ExamineMissionByDay.this.taskIds.contains(taskId + "")) {
                    ExamineMissionByDay.this.taskIds.remove(taskId + "");
                }

                if (netMap.containsKey(taskId + "")) {
                    netMap.remove(taskId + "");
                }

                // states is rebuilt from the remaining selected beans rather than removing one
                // value, because another selected task may share the deleted task's state.
                states.clear();
                for (MyMissionItemBean selected : netMap.values()) {
                    states.add(selected.getState());
                }
                setOperateStyle();
                showOperateState();
            }
        });
    }

    /**
     * Later calls only notify, because loadData refills the same list object that the adapter was
     * created with.
     */
    private void initAdapter(ArrayList<MyMissionItemBean> myMissionItemBeanList) {
        if (adapter == null) {
            adapter = new MissionAdapter(mContext, myMissionItemBeanList);
            recycle.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化界面
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        // The theme comes from initCustomTheme, so the header follows the same purple theme used
        // for the calendar painter.
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("审核历史");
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
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        preView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        //初始index
        index = calcIndex(paramDay);
        LogManager.warn("index=" + index);
        // For today the next arrow is dimmed to 0.3 alpha and disabled, so the user cannot step
        // forward from today with it.
        boolean isEnable = index < 0;
        nextView.setAlpha(isEnable ? 1F : 0.3F);
        nextView.setEnabled(isEnable);
        ll_operateLayout = (LinearLayout) findViewById(R.id.ll_operateLayout);
        tv_rejectApply = (TextView) findViewById(R.id.tv_rejectApply);
        tv_submitOk = (TextView) findViewById(R.id.tv_submitOk);
        tv_submitOk.setOnClickListener(myOnClickListener);
        tv_rejectApply.setOnClickListener(myOnClickListener);
        tabLayout = (ScaleTabLayout) findViewById(R.id.tabLayout);
        // Each tab's tag carries the taskType value that onTabSelected copies into the field and
        // that loadData sends.
        tabLayout.addTab(tabLayout.newTab().setText("岗位任务").setTag("0"));
        if(CanAddExtra) {
            tabLayout.addTab(tabLayout.newTab().setText("额外任务").setTag("1"));
        }
        // The listener is set after the tabs are added, so adding them fires no selection
        // callback; selecting a tab switches taskType, updates the panel and reloads.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                taskType = tab.getTag().toString();
                LogManager.warn("tab taskType=" + taskType);
                setOperateStyle();

                // Only states is cleared here; taskIds and netMap stay until the load's success or
                // error callback clears them.
                refreshLayout.startRefresh(true);
                states.clear();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        refreshLayout = (RefreshListContainer) findViewById(R.id.refreshLayout);
        recycle = refreshLayout.getRefreshableView();
        refreshLayout.setMode(RefreshMode.NONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogManager.warn("ABC:refreshLayout_onRefresh()");
                // Each refresh reads the paramDay field at that moment, so callers change paramDay
                // before calling startRefresh.
                loadData(paramDay);
            }
        });
        // Starts the first load for the initial day once the views and listeners are in place.
        refreshLayout.startRefresh(true);
        states.clear();
    }

    /**
     * 是否与今天相差七天以内
     */
    private boolean isMis7Day(String paramDay) {
        // Uses getBestTime, while calcIndex uses getServerTime, and compares the absolute
        // distance, so past and future days both count; for example a day 7 days away gives true
        // and 8 days away gives false.
        String now = DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd");
        Date a = DateUtil2.parseDate(now, "yyyy-MM-dd");
        Date b = DateUtil2.parseDate(paramDay, "yyyy-MM-dd");
        int index = DateUtil2.daysBetween(a, b);
        LogManager.warn("ABC:相差天数 7天内=" + index);
        if (index < 0) {
            index = 0 - index;
        }
        return index <= 7;
    }

    @SuppressWarnings("unchecked")
    private void loadData(String paramDay) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("taskType", taskType);
        params.put("day", paramDay);
        params.put("targetTenantId", targetTenantId);
        params.put("targetUserId", targetUserId);
        // The handler parses the response into MyMissionItemBean objects; handFinish stops the
        // refresh indicator.
        HttpUtil.request(mContext, "Honor/GetUserTasksInDay", params, new ListResponseHandler<MyMissionItemBean>(MyMissionItemBean.class) {
            @Override
            protected void handFinish() {
                refreshLayout.refreshComplete();
            }

            @Override
            protected void handStart() {

            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable error gets a retry action that reloads the current paramDay field
                // rather than the argument of this call.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadData(ExamineMissionByDay.this.paramDay);
                        }
                    });
                } else {
                    if (error.getErrorType() == ErrorType.SERVER_ERROR)
                        emptyView.showError(0, error.getMessage());
                    else
                        emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
                // On failure the rows and the whole selection are cleared and the panel is hidden,
                // so rows from an earlier day cannot stay selected.
                if (myMissionItemBeanList != null) {
                    myMissionItemBeanList.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                taskIds.clear();
                netMap.clear();
                states.clear();
                setOperateStyle();
            }

            @Override
            public void onSuccess(List<MyMissionItemBean> result) {
                DebugLog.print("ABC", "result=" + JsonUtils.toJson(result));
                // The selection is dropped on every successful load because ids from the previous
                // day or tab may no longer be listed.
                taskIds.clear();
                netMap.clear();
                if (myMissionItemBeanList == null) {
                    // The cast assumes the handler returns an ArrayList; this list then becomes
                    // the one that later loads refill in place.
                    myMissionItemBeanList = (ArrayList<MyMissionItemBean>) result;
                } else {
                    myMissionItemBeanList.clear();
                    myMissionItemBeanList.addAll(result);
                }
                // The empty view shows when the result is null or has no rows.
                emptyView.setVisibility(result != null && result.size() > 0 ? View.GONE : View.VISIBLE);
                initAdapter(myMissionItemBeanList);
                setOperateStyle();
            }
        });
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the record screens (1000) and the reject screen (1002) reload the day only on
        // RESULT_OK; a cancelled screen leaves the list and selection as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                refreshLayout.startRefresh(true);//重新请求数据
                states.clear();
            }
            if (requestCode == 1002) {
                refreshLayout.startRefresh(true);//重新请求数据
                states.clear();
            }
        }
    }

    @Override
    public void onClick(View v) {
        //取得今天与选择的时间相差天数
        index = calcIndex(paramDay);
        // index is first recomputed from paramDay, so the arrows step from the day on screen even
        // after a calendar pick; for example from yesterday (index -1) next gives 0, which
        // disables the next arrow.
        if (v == preView) {
            index--;
            startCalendar.add(Calendar.DATE, -1);
            nextView.setAlpha(1F);
            nextView.setEnabled(true);
        } else if (v == nextView) {
            index++;
            startCalendar.add(Calendar.DATE, 1);
            boolean isEnable = index < 0;
            nextView.setAlpha(isEnable ? 1F : 0.3F);
            nextView.setEnabled(isEnable);
        }
        // Both strings are formatted from the shifted startCalendar, so the display text and the
        // request day cannot drift apart.
        showDay = DateUtil.formatTime(startCalendar.getTimeInMillis(), "yyyy年MM月dd日");
        paramDay = DateUtil.formatTime(startCalendar.getTimeInMillis(), "yyyy-MM-dd");
        dateView.setText(showDay);
        refreshLayout.startRefresh(true);
        states.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_examine_mission_byday);
        CanAddExtra = getIntent().getBooleanExtra("CanAddExtra",false);
        targetTenantId = getIntent().getStringExtra("targetTenantId");
        targetUserId = getIntent().getStringExtra("targetUserId");
        // Truncating to midnight makes nowCalendar a stable day start for calcIndex and
        // showUpdateUIByDate to add day offsets to.
        nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(TimeManager.getInstance().getServerTime());
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(nowCalendar.getTimeInMillis());//一天的开始
        // Defaults to the server day; a non-empty paramDay extra overrides it and the display
        // text.
        paramDay = DateUtil.formatTime(startCalendar.getTimeInMillis(), "yyyy-MM-dd");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("paramDay"))) {
            paramDay = getIntent().getStringExtra("paramDay");
            showDay = DateUtil.convertDateFormat(paramDay, "yyyy-MM-dd", "yyyy年MM月dd日");
        }
        // Must run after both calendars exist, because initViews calls calcIndex, which writes
        // into startCalendar.
        initViews();
    }

    /**
     * 设置日历选择对话框
     */
    public void selectCalendarDialog(final Dialog dialog, View handView, final String _paramDay) {
        // Wires a month-paging calendar inside the dialog view; picking an allowed day closes the
        // dialog and reloads through showUpdateUIByDate.
        ImageView lastButton = (ImageView) handView.findViewById(R.id.lastLayout);
        final TextView curMonthView = (TextView) handView.findViewById(R.id.todayView);
        ImageView nextButton = (ImageView) handView.findViewById(R.id.nextLayout);
        calendarLayout = (LinearLayout) handView.findViewById(R.id.calendarLayout);
        final CalendarView calendarView = (CalendarView) handView.findViewById(R.id.calendarView);
        lastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.animateToPrevious();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.animateToNext();
            }
        });
        Calendar calendar = Calendar.getInstance();
        long time = DateUtil.parseToMillis(_paramDay, "yyyy-MM-dd");
        calendar.setTimeInMillis(time);
        curMonthView.setText(DateUtil.formatTime(time, "yyyy年MM月"));

        // The painter highlights the day that was shown when the dialog opened, using the theme
        // colour.
        calendarView.setDrawListener(new CalendarDayPainter(getApplicationContext(), getResources().getColor(getCustomTheme().getColorId())) {
            @Override
            public String getSelectDayString() {
                return _paramDay;
            }
        });
        calendarView.setCalendarListener(new CalendarView.CalendarListener() {
            @Override
            public void onMonthShow(Calendar calendar) {
                curMonthView.setText(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy年MM月"));
            }

            @Override
            public boolean onDayClick(Calendar calendar, boolean isCurrentMonth) {
                long time = calendar.getTimeInMillis();
                if (isCurrentMonth) {
                    // A day later than the current server time is refused with a toast and the
                    // dialog stays open.
                    if (time > TimeManager.getInstance().getServerTime()) {
                        ToastUtil.show("不能查看今天以后");
                        return false;
                    }
                    // Days outside the shown month fall through and only return true, so they
                    // neither change the day nor close the dialog.
                    paramDay = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
                    showDay = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy年MM月dd日");
                    LogManager.warn("ABC:paramDay=" + paramDay);
                    dialog.dismiss();
                    showUpdateUIByDate(paramDay);
                }
                return true;
            }

            @Override
            public boolean onDayLongClick(Calendar calendar, boolean isCurrentMonth) {
                return false;
            }

        });
    }

    /**
     * 显示任务日历界面
     */
    public void showDialogCalendar() {
        // The dialog is built around an inflated view, which is then passed to
        // selectCalendarDialog to wire its buttons and calendar.
        View handView = LayoutInflater.from(this).inflate(R.layout.mission_dialog_calendar_layout, null);
        Dialog dialog = DialogHelper.getInstance().show(this, handView, Gravity.CENTER, false);
        selectCalendarDialog(dialog, handView, this.paramDay);
    }

    /**
     * 根据选择的日期刷新界面
     */
    private void showUpdateUIByDate(String dateStr) {
        //相差天数
        String now = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
        // The offset is worked out the same way as in calcIndex, then applied to a fresh copy of
        // nowCalendar so that startCalendar matches the picked day.
        Date a = DateUtil2.parseDate(now, "yyyy-MM-dd");
        Date b = DateUtil2.parseDate(dateStr, "yyyy-MM-dd");
        index = DateUtil2.daysBetween(a, b);
        LogManager.warn("ABC:相差天数=" + index);

        startCalendar.setTimeInMillis(nowCalendar.getTimeInMillis());
        startCalendar.add(Calendar.DATE, index);

        boolean isEnable = index < 0;
        if (index > 0) {
            nextView.setAlpha(1F);
            nextView.setEnabled(true);
        } else {
            nextView.setAlpha(isEnable ? 1F : 0.3F);
            nextView.setEnabled(isEnable);
        }
        // paramDay and showDay are reformatted from startCalendar so all three stay in step.
        paramDay = DateUtil.formatTime(startCalendar.getTimeInMillis(), "yyyy-MM-dd");
        showDay = DateUtil.formatTime(startCalendar.getTimeInMillis(), "yyyy年MM月dd日");
        dateView.setText(showDay);

        //重新刷新一遍
        refreshLayout.startRefresh(true);
        states.clear();
    }

    /**
     * 操作任务
     */
    public void HandleUserTasks(String state) {
        // Nothing is sent unless a task is selected; a progress dialog shows while the request
        // runs.
        if (taskIds != null && taskIds.size() > 0 && netMap != null && netMap.size() > 0) {
            showMyDialog();
            ArrayList<MissionRequestBean> tasks = new ArrayList<>();
            // Only ids still present in netMap are sent, each paired with the shown day.
            for(String id:taskIds){
                if(netMap.containsKey(id)){
                    MyMissionItemBean item= netMap.get(id);
                    tasks.add(new MissionRequestBean(paramDay,item.Id+""));
                }
            }

            RequestParams params = new RequestParams(App.sessionParams);
            params.put("targetTenantId", targetTenantId);
            params.put("targetUserId", targetUserId);
            params.put("state", state);
            params.put("tasks", JsonUtils.toJson(tasks));
            params.put("taskType", taskType);
            HttpUtil.request("Honor/HandleUserTasks", params, new HttpResultHandler() {
                @Override
                public void onSuccess(String result) {
                    // On success the day is reloaded, which clears the selection; on error only
                    // the progress dialog closes, leaving the selection in place for another try.
                    closeMyDialog();
                    refreshLayout.startRefresh(true);
                    states.clear();
                }

                @Override
                public void onError(ErrorInfo error, String msg) {
                    super.onError(error, msg);
                    closeMyDialog();
                }
            });
        }
    }

    /**
     * 设置底部操作面板显隐
     */
    private void setOperateStyle() {
        // The panel shows only while at least one task is selected.
        ll_operateLayout.setVisibility(taskIds != null && taskIds.size() > 0
                && netMap != null && netMap.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置下操作按钮显示
     */
    private void showOperateState() {
            // Selected states decide the buttons: any state 3 shows only approve, otherwise any
            // state 4 shows only reject, and for example a selection of states 0 and 1 shows both.
            if(states.contains(3)) {
                tv_submitOk.setVisibility(View.VISIBLE);
                tv_rejectApply.setVisibility(View.GONE);
            } else {
                if(states.contains(4)) {
                    tv_submitOk.setVisibility(View.GONE);
                } else {
                    tv_submitOk.setVisibility(View.VISIBLE);
                }
                tv_rejectApply.setVisibility(View.VISIBLE);
            }
    }
    /**
     * MissionAdapter
     */
    private class MissionAdapter extends BaseListAdapter<MyMissionItemBean> {

        /**
         * Binds each task to item_examine_mission_byday and applies the selection rules on every
         * bind.
         */
        public MissionAdapter(Context context, List<MyMissionItemBean> list) {
            super(context, list, R.layout.item_examine_mission_byday);
        }

        @Override
        public void bindData(ViewHolder vh, final MyMissionItemBean item, final int position) {
            LinearLayout itemLayout = (LinearLayout) vh.findView(R.id.ll_itemLayout);
            TextView tv_isMustCompleted = (TextView) vh.findView(R.id.tv_isMustCompleted);
            TextView tv_name = (TextView) vh.findView(R.id.tv_name);
            ImageView iv_date = (ImageView) vh.findView(R.id.iv_date);
            ImageView iv_delete = (ImageView) vh.findView(R.id.iv_delete);
            TextView tv_content = (TextView) vh.findView(R.id.tv_content);
            ImageView iv_icon = (ImageView) vh.findView(R.id.iv_icon);
            ImageView iv_state = (ImageView) vh.findView(R.id.iv_state); //状态
            TextView tv_currentPort = (TextView) vh.findView(R.id.tv_currentPort); //当前进度
            TextView tv_endPort = (TextView) vh.findView(R.id.tv_endPort);//目标进度

            TextView tv_rejectCount = (TextView) vh.findView(R.id.tv_rejectCount);//驳回次数
            TextView tv_commentCount = (TextView) vh.findView(R.id.tv_commentCount);//回复次数

            ImageView iv_publishTaskRecord = (ImageView) vh.findView(R.id.iv_publishTaskRecord);
            TextView tv_standard = (TextView) vh.findView(R.id.tv_standard);

            //额外任务的处理
            if("1".equals(taskType)) {
                // The delete icon appears only on the extra-task tab, for tasks not in state 2 or
                // 4, on a day within seven days of today.
                if (item.getState() != 2 && item.getState() != 4) {// 除去2=已完成 4=超时
                    if (isMis7Day(paramDay)) {
                        iv_delete.setVisibility(View.VISIBLE);
                    } else {
                        iv_delete.setVisibility(View.GONE);
                    }
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }else {
                iv_delete.setVisibility(View.GONE);
            }
            tv_isMustCompleted.setVisibility(item.isIsMustCompleted() ? View.VISIBLE : View.GONE);
            tv_name.setText(item.getName());
            // The text holds a "[star]" marker; the span call replaces those 6 characters with the
            // star icon and colours everything from the first "+" to the end.
            tv_content.setText(item.getContent() + "奖励[star]+" + item.getCompleteStars());
            String content = tv_content.getText().toString().trim();
            SpanUtils.applySpans(mContext, tv_content, content, content.indexOf("[star]"), content.indexOf("[star]") + 6, R.mipmap.ic_star, content.indexOf("+"), content.length(), Color.parseColor("#FFB359"));

            // 获取任务对应荣誉图标
            ImageLoader.getInstance().displayImage(item.getHonorImg(), iv_icon, iv_icon.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.honorOptions());

            tv_standard.setText("任务标准：" + item.getStandard());// 任务标准
            tv_currentPort.setText(item.getCurrentPort() + "");//完成进度
            tv_endPort.setText(item.getEndPort() + "");//目标进度
            tv_rejectCount.setVisibility(item.getRejectCount() > 0 ? View.VISIBLE : View.GONE);
            tv_rejectCount.setText("已被驳回" + item.getRejectCount() + "次");
            tv_commentCount.setText(item.getCommentCount() + "");
            tv_commentCount.setVisibility(item.getCommentCount() > 0 ? View.VISIBLE : View.GONE);

            // 任务状态
            if (item.getState() == 2 || item.getState() == 4) {// 已完成 已超时
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.task_finish);
            } else if (item.getState() == 1) {// 审核中
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.task_review);
            } else if (item.getState() == 0) {// 未提交
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.mipmap.ic_uncommitted);
            } else {
                iv_state.setVisibility(View.GONE);
            }

            LinearLayout ll_cb_select = (LinearLayout) vh.findView(R.id.ll_cb_select);
            final CheckBox cb_select = (CheckBox) vh.findView(R.id.cb_select);
            MyProgressBar2 mpb = (MyProgressBar2) vh.findView(R.id.myProgressBar);

            // Progress is a percentage, for example 3 of 4 gives 75; an end of zero or less keeps
            // it at 0 and avoids dividing by zero.
            float progress = 0;
            if (item.getEndPort() > 0) {
                progress = (float) item.getCurrentPort() / (float) item.getEndPort() * 100f;
            }
            mpb.setProgress(progress);//目标进度与当前进度

            // 未提交且无需补传图片的任务，或状态为3的任务可选
            if ((item.getState() == 0 && (item.IsUploadImage && item.IsExistsImage == false) == false) || item.getState() == 3) {
                cb_select.setEnabled(true);
            } else {
                cb_select.setEnabled(false);
            }

            cb_select.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox only toggles when no required image is missing; otherwise the
                    // toast is shown.
                    if (item.IsUploadImage && item.IsExistsImage == false) {
                        ToastUtil.show("此任务需要先上传图片！");
                    } else {
                        // Deselecting rebuilds states from the remaining selected beans; selecting
                        // adds the task's state.
                        if (taskIds.contains(item.getId() + "")) {
                            cb_select.setChecked(false);
                            taskIds.remove(item.getId() + "");
                            if (netMap.containsKey(item.getId() + "")) {
                                netMap.remove(item.getId() + "");
                            }
                            states.clear();
                            for (MyMissionItemBean selected : netMap.values()) {
                                states.add(selected.getState());
                            }

                        } else {
                            cb_select.setChecked(true);
                            taskIds.add(item.getId() + "");
                            netMap.put(item.getId() + "", item);
                            if (!states.contains(item.getState())) {
                                states.add(item.getState());
                            }
                        }

                        // Rebinding every row makes each row re-run the state restrictions against
                        // the new selection.
                        adapter.notifyDataSetChanged();

                        setOperateStyle();
                        showOperateState();
                    }
                }
            });

            // A must-complete task is selectable only when showDay equals today's display string
            // and the task is in state 3, or in state 0 with no missing required image.
            if (item.isIsMustCompleted()) {
                // 是否必须完成
                String thisDay = showDay;
                String todayDay = DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy年MM月dd日");
                if (!todayDay.equals(thisDay) || (item.getState() != 3 && (item.getState() != 0 || (item.IsUploadImage == true && item.IsExistsImage == false)))) {
                    cb_select.setEnabled(false);
                    // The click listener on the checkbox container explains why the disabled
                    // checkbox does nothing.
                    ll_cb_select.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show("此任务只能当天处理");
                        }
                    });
                }else {
                    cb_select.setEnabled(true);
                }
            } else {// 不是必须完成的，可在7天内处理
                // Other tasks are selectable when the shown day is within seven days of today in
                // either direction; the difference is written into the activity's index field.
                String thisDay = paramDay;

                Date a = DateUtil2.parseDate(DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd"), "yyyy-MM-dd");
                Date b = DateUtil2.parseDate(thisDay, "yyyy-MM-dd");
                index = DateUtil2.daysBetween(a, b);
                LogManager.warn("ABC:相差天数 7天内=" + index);
                if (index < 0) {
                    index = 0 - index;
                }
                if (index > 7) {
                    cb_select.setEnabled(false);
                    ll_cb_select.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show("此任务只能在七天内处理");
                        }
                    });
                } else {
                    cb_select.setEnabled(true);
                }
            }
            // 根据已选任务的状态限制可选项
            if(states.contains(3)) {
                if(item.getState() != 0 && item.getState() != 1 && item.getState() != 3) {
                    cb_select.setEnabled(false);
                }
            } else {
                if(states.contains(4)) {
                    if(item.getState() != 0 && item.getState() != 1 && item.getState() != 4) {
                        cb_select.setEnabled(false);
                    }
                }
            }

            //已完成处理
            if (item.getState() == 2) {
                cb_select.setEnabled(false);
            }
            // A row shows as checked only if its id is selected and it is still enabled after all
            // the rules above.
            cb_select.setChecked(taskIds.contains(item.getId() + "") && cb_select.isEnabled() ? true : false);


            //任务是否需要上传图片，且是否上传过
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //需要上传图片且还没有上传过图片时提示
                    if (item.IsUploadImage && item.IsExistsImage == false) {
                        ToastUtil.show("此任务需要先上传图片！");
                    }
                }
            });

            iv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first; only the positive button calls
                    // doDeleteExtraTask with this row's id and position.
                    DialogBuilderFactory.createBuilder(mContext).setMessage("确定删除 " + item.getName() + " 额外任务吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDeleteExtraTask(item.getId(), position, item);
                        }
                    }).show();

                }
            });


            // Tasks that already have comments open the record display screen, and the rest open
            // the publish screen; both use request code 1000 so a RESULT_OK return reloads the
            // day.
            iv_publishTaskRecord.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (item.getCommentCount() > 0) {
                        intent = new Intent(mContext, PublishRecordShowActivity.class);
                    } else {
                        intent = new Intent(mContext, PublishRecordActivity.class);
                    }
                    intent.putExtra("taskId", item.getId() + "");
                    intent.putExtra("currentYMD", paramDay);
                    intent.putExtra("taskType", taskType + "");
                    intent.putExtra("item", item);
                    intent.putExtra("targetUserId", targetUserId);
                    intent.putExtra("targetTenantId", targetTenantId);
                    jumpToActivityForResult(intent, 1000);
                }
            });

            // The date icon is hidden on every row.
            iv_date.setVisibility(View.GONE);

            //下面操作
            setOperateStyle();

        }
    }
}
