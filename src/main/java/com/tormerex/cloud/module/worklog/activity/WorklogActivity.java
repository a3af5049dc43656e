/*
 * Shows one worklog of the daily (Type 0), weekly (Type 1) or monthly (Type 2) kind and lets the
 * user move between periods: days and weeks are picked on a CalendarView, months on a
 * MonthPickLayout. The log arrives through intent extras in one of four ways: a ready Worklog, an
 * id fetched from the server, a user id for browsing another person's logs, or a RedDot item id.
 * Once workLog and logType are set, initView28 wires the matching picker and loadCurrentLog puts
 * either a read-only WorklogDetailFragment or an editable WorklogEditFragment into the same
 * container, hiding the other. Per-period status requests fill worklogsByDate. The picker drawers
 * read that map to mark periods that have logs, and clicks use it to choose between detail and
 * edit, taking edit content from drafts in WorklogDBHelper. initView28 must run before
 * loadCurrentLog, because Type 2 uses monthPickLayout and that field is only looked up there.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.bean.worklog.WorklogDraft;
import com.tormerex.cloud.bean.worklog.WorklogPlan;
import com.tormerex.cloud.module.worklog.calendar.SimpleCalendarDrawer;
import com.tormerex.cloud.module.worklog.calendar.SpanCalendarDrawer;
import com.tormerex.cloud.module.worklog.db.WorklogDBHelper;
import com.tormerex.cloud.module.worklog.detail.WorklogDetailFragment;
import com.tormerex.cloud.module.worklog.detail.WorklogEditFragment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.MonthPickLayout;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 日志界面 包括日、周、月
 *
 */
public class WorklogActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Resolved from the custom theme's colour in initView28 and handed to the calendar drawers; it
     * is only set for day and week logs.
     */
    private int themeColor;

    /**
     * Set each time the calendar shows a month page or the month picker shows a year page; it is
     * then passed on as the cache key to loadPeriodStatus.
     */
    private String currentYear, currentMonth;//当前的年月份 用于获取本年内或者本月内已经发送的所有的日志的状态，用来标记有日志的日程

    /**
     * Looked up only when the log type is not 0 or 1, so it stays null for day and week logs;
     * toggleCalendar and loadCurrentLog touch it only on their Type 2 paths.
     */
    private MonthPickLayout monthPickLayout;

    /**
     * Assigned only for day and week logs, which is why onBackPressed checks calendarLayout for
     * null; calendarLayout also serves as the backdrop that closes the calendar when tapped.
     */
    private View calendarLayout, lastLayout, nextLayout;//日历布局

    /**
     * Shows the year and month of the calendar page currently in view, first set from server time
     * and then updated in onMonthShow.
     */
    private TextView todayView;

    private CalendarView calendarView;

    /**
     * Despite its name, this is the detail fragment for every log type; showViewFragment creates
     * it once and reuses it afterwards.
     */
    private WorklogDetailFragment
            monthFragment; //展示日志的详情fragment

    /**
     * Despite its name, this is the edit fragment for every log type; showEditFragment creates it
     * once and reuses it afterwards.
     */
    private WorklogEditFragment
            dayFragment;

    /**
     * Returned to SimpleCalendarDrawer through getSelectedDate, so the highlighted day follows
     * this value; loadCurrentLog starts it at today.
     */
    private String selectedDay;//选择的日期 yyyy-MM-dd

    /**
     * Uses the same "start-end" key form as worklogsByDate's week entries and is handed to
     * SpanCalendarDrawer as its current key.
     */
    private String selectedWeek;//选择的周

    private String selectedMonth;//选择的月

    /**
     * Its Type picks the picker layout, and its CreatorId decides isMyself; on the userId path it
     * is a placeholder built locally rather than a server log.
     */
    private Worklog
            workLog;

    /**
     * Also true when CreatorId is empty. It controls the calendar title button, the future-date
     * messages, whether empty periods open an editor or only show a toast, and whether
     * loadPeriodStatus sends targetUserId.
     */
    private boolean isMyself;//当前正在编辑的日志是否是自己的

    /**
     * Server time formatted as yyyy-MM-dd in loadCurrentLog; onPause compares it with selectedDay.
     */
    private String today;//当前的日期

    /**
     * A copy of workLog.Type. loadPeriodStatus sends it to the server and branches on it, and
     * toggleCalendar switches on it.
     */
    private int logType;

    /**
     * Filled only from loadPeriodStatus responses. When two logs fall on the same key, the later
     * list entry overwrites the earlier one; a key being present is what makes a click open the
     * detail view instead of the editor.
     */
    private Map<String, Worklog>
            worklogsByDate = new HashMap<>();//日志信息保存的map 日：yyyy-MM-dd 周：开始时间-截止时间 月：yyyy-MM

    /**
     * Set from the week start (or from the current time in loadCurrentLog) before the week title
     * is built, because both show methods read it to form "yyyy年第N周".
     */
    private int weekOfYear;//当前是一年中的第几周

    /**
     * Holds month keys (yyyy-MM) for day and week logs and year keys (yyyy) for month logs. A key
     * is added only inside onSuccess, so a failed request is sent again the next time that page is
     * shown.
     */
    private List<String>
            loadedKeys = new ArrayList<>();//已经加载过日志状态的年份或月份

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worklog_activity_worklog_layout);

        // All setup, including finishing early on bad input, happens in initData after the layout
        // is set, because initView28 looks views up by id.
        initData();
    }

    /**
     * 加载日志详情
     */
    private void loadWorklog(String workLogId) {
        // Starts from the shared session parameters and adds the requested id as myLogId.
        RequestParams rp = new RequestParams(App.sessionParams);
        rp.put("myLogId", workLogId);
        // The handler parses the response into a Worklog; handStart and handFinish show and close
        // the progress dialog around the request.
        HttpUtil.request(mContext, "mWorkLog/GetMyWorkLog", rp, new ObjectResponseHandler(Worklog.class) {

            public void handleWorklog(Worklog worklog) {
                // A null result, or a log with no receiver list or an empty one, is treated as a
                // failure: a toast is shown and the activity is closed.
                if (worklog == null || worklog.ReceiveMyLogUserList == null || worklog.ReceiveMyLogUserList.size() == 0) {
                    ToastUtil.show("获取日志信息失败");
                    destroyCurrentActivity();
                } else {
                    workLog = worklog;
                    logType = workLog.Type;
                    // When the current login user created the log, it is stored locally as a
                    // WorklogPlan; the day-draft path later reads such plans with getPlan for the
                    // day before the one clicked.
                    if (TextUtils.equals(worklog.CreatorId, App.getInstance().getLoginInfo().Id)) {
                        WorklogDBHelper.getInstance().addPlan(new WorklogPlan(worklog));
                    }

                    // Passing updated=true lets showViewFragment display the fetched log directly
                    // rather than reloading it by id.
                    initView28();
                    loadCurrentLog(true);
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
            public void onSuccess(Object result) {
                handleWorklog((Worklog) result);
            }

        });
    }

    /**
     * The first call builds the fragment from arguments; later calls push the new day string and
     * log into the existing instance through showWorklog.
     */
    private void showEditFragment(String dayStr, Worklog worklog) {
        if (dayFragment == null) {
            dayFragment = new WorklogEditFragment();
            Bundle args = new Bundle();
            args.putSerializable("workLog", worklog);
            args.putSerializable("dayString", dayStr);
            dayFragment.setArguments(args);
            addFragment(R.id.contentLayout, dayFragment);
        } else {
            dayFragment.showWorklog(dayStr, worklog);
        }
        showFragment(dayFragment);
        if (monthFragment != null) {
            hideFragment(monthFragment);
        }

        // For week logs, dayStr must be a yyyy-MM-dd week start, and weekOfYear must already be
        // set for that week; the title keeps only the year and appends the week number.
        if (worklog.Type == 1) {
            dayStr = DateUtil.convertDateFormat(dayStr, "yyyy-MM-dd", "yyyy") + "年第" + weekOfYear + "周";
            getHeadBar().setTitleText(dayStr);
        } else if (worklog.Type == 2) {
            // For month logs, dayStr is expected as yyyy-MM and is shown as year and month.
            dayStr = DateUtil.convertDateFormat(dayStr, "yyyy-MM", "yyyy年MM月");
            getHeadBar().setTitleText(dayStr);
        } else {
            getHeadBar().setTitleText(dayStr);
        }

        // Turns the second right button into a send action that calls submit on the edit fragment;
        // the "更多" button is hidden while editing.
        getHeadBar().setRight2Text("发送");
        getHeadBar().setRightVisible(false);
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRight2Listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dayFragment.submit();
            }
        });

    }

    /**
     * 展示详情fragment
     */
    private void showViewFragment(String dayStr, Worklog worklog, boolean updated) {
        // On first creation, updated travels in the arguments; afterwards updated=true shows the
        // passed log as it is, and false makes the fragment reload it by Id, Type and date.
        if (monthFragment == null) {
            monthFragment = new WorklogDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("workLog", worklog);
            // The date is shown inside the fragment only when the log belongs to someone else,
            // matching the title rules below.
            args.putBoolean("showDate", !isMyself);
            args.putString("date", dayStr);
            args.putBoolean("updated", updated);
            args.putBoolean("myself", isMyself);
            monthFragment.setArguments(args);
            addFragment(R.id.contentLayout, monthFragment);
        } else {
            if (updated) {
                monthFragment.showWorklog(worklog);
            } else {
                monthFragment.reloadWorklog(worklog.Id, worklog.Type, dayStr);
            }
        }
        showFragment(monthFragment);
        if (dayFragment != null) {
            hideFragment(dayFragment);
        }

        // The title is rewritten only for the user's own logs; for other people's logs it keeps
        // the "name + 的日志/周志/月志" text set in loadCurrentLog.
        if (isMyself) {
            if (worklog.Type == 0) {
                getHeadBar().setTitleText(dayStr);
            } else if (worklog.Type == 1) {
                dayStr = DateUtil.convertDateFormat(dayStr, "yyyy-MM-dd", "yyyy") + "年第" + weekOfYear + "周";
                getHeadBar().setTitleText(dayStr);
            } else if (worklog.Type == 2) {
                dayStr = DateUtil.convertDateFormat(dayStr, "yyyy-MM", "yyyy年MM月");
                getHeadBar().setTitleText(dayStr);
            }
        }

        // The "发送给" button is configured but made invisible here; its listener opens
        // ShareToContactsActivity through the detail fragment with request code 101.
        getHeadBar().setRight2Text("发送给");
        getHeadBar().setRightVisible(false);
        getHeadBar().setRight2Visible(false);
        getHeadBar().setRight2Listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShareToContactsActivity.class);
                intent.putExtra("shareConfig", ShareConfig.build("发送给"));
                monthFragment.jumpToActivityForResult(intent, getCustomTheme(), 101);
            }
        });
    }

    /**
     * 加载当前年份或月份已经保存过的所有日志的状态
     */
    private void loadPeriodStatus(final String key, String time) {
        // Each month or year key is requested at most once after a successful reply, so paging
        // back to a loaded period sends no request.
        if (!loadedKeys.contains(key)) {
            RequestParams rp = new RequestParams(App.sessionParams);
            rp.put("logDate", time);
            // The server receives the full timestamp of the shown page together with the log type;
            // for another person's logs, their CreatorId is sent as targetUserId.
            rp.putInt("logType", logType);
            if (!isMyself) {
                rp.put("targetUserId", workLog.CreatorId);
            }
            HttpUtil.request(mContext, "mWorkLog/GetWorkLogStatusByType", rp, new ListResponseHandler<Worklog>(Worklog.class) {

                @Override
                public void onSuccess(List<Worklog> list) {
                    // The key is recorded before the list is checked, so a null list still marks
                    // the period as loaded.
                    loadedKeys.add(key);
                    if (list != null) {
                        Iterator<Worklog> iterators = list.iterator();
                        if(logType == 0){
                            while (iterators.hasNext()) {
                                Worklog log = iterators.next();
                                // Day keys are the log's CreateTime cut to yyyy-MM-dd, which is
                                // the same form onDayClick builds from the clicked day.
                                String itemKey = DateUtil.convertDateFormat(log.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                                worklogsByDate.put(itemKey, log);
                            }
                            // Replies can arrive after the user has paged away, so the calendar is
                            // redrawn only when the month it shows still equals the requested key.
                            if (DateUtil.formatTime(calendarView.getCurCalendar().getTimeInMillis(), "yyyy-MM").equals(key)) {
                                calendarView.refresh();
                            }
                        }else if(logType == 1){
                            while (iterators.hasNext()) {
                                Worklog log = iterators.next();
                                // Week keys join the start and end strings of the week containing
                                // CreateTime with "-", giving the same key form that onDayClick
                                // and selectedWeek use.
                                String[] strings = DateUtil.getWeekDateStrings(DateUtil.parseToMillis(log.CreateTime, "yyyy-MM-dd HH:mm:ss"));
                                String itemKey = strings[0] + "-" + strings[1];
                                worklogsByDate.put(itemKey, log);
                            }
                            if (DateUtil.formatTime(calendarView.getCurCalendar().getTimeInMillis(), "yyyy-MM").equals(key)) {
                                calendarView.refresh();
                            }
                        }else if(logType == 2){
                            while (iterators.hasNext()) {
                                Worklog log = iterators.next();
                                // Month keys are CreateTime cut to yyyy-MM, which is the form
                                // isChecked and canSelectMonth look up.
                                String itemKey = DateUtil.convertDateFormat(log.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM");
                                worklogsByDate.put(itemKey, log);
                            }
                            // Month logs are requested per year, so the picker page is refreshed
                            // only when the year it shows equals the key.
                            if (DateUtil.formatTime(monthPickLayout.getCurCalendar().getTimeInMillis(), "yyyy").equals(key)) {
                                monthPickLayout.refreshCurrentPage();
                            }
                        }
                    }
                }
            });
        }
    }

    private void initData() {

        // The "更多" popup menu uses this activity as its listener, and onMenuItemClick forwards
        // every item to the detail fragment.
        getHeadBar().applyInvertedTheme(CustomTheme.GREEN);
        getHeadBar().setRightText("更多");
        getHeadBar().setRightPopup(R.menu.worklog_menu_worklog, false, this);
        workLog = (Worklog) getIntent().getSerializableExtra("workLog");

        String workLogId = getIntent().getStringExtra("workLogId");
        String userId = getIntent().getStringExtra("userId");
        final RedDot redDot = (RedDot) getIntent().getSerializableExtra("serializable");

        // With no log, no id, no user id and no usable RedDot item id, nothing can be shown, so
        // the activity closes with a toast.
        if (workLog == null && workLogId == null && userId == null && (redDot == null || TextUtils.isEmpty(redDot.getItemId()))) {
            destroyCurrentActivity();
            ToastUtil.show("获取日志信息失败");
        } else {
            // A log passed in directly is shown with updated=false, so an existing detail fragment
            // reloads it from the server by id.
            if (workLog != null) {
                logType = workLog.Type;
                initView28();
                loadCurrentLog(false);
            } else {
                if (workLogId == null) {
                    // For browsing a user's logs, a placeholder log is built. Its Id "0" is
                    // non-empty, so loadCurrentLog takes the detail path; the type comes from the
                    // "type" extra (default 0) and the date from "date". The picker is then opened
                    // right away with toggleCalendar.
                    if (userId != null) {
                        workLog = new Worklog();
                        workLog.Id = "0";
                        workLog.CreatorId = userId;
                        logType = getIntent().getIntExtra("type", 0);
                        workLog.Type = logType;
                        workLog.DateTimeNow = getIntent().getStringExtra("date");
                        workLog.CreatorName = getIntent().getStringExtra("userName");
                        initView28();
                        loadCurrentLog(true);
                        toggleCalendar();
                    } else if (redDot != null) {
                        workLogId = redDot.getItemId();
                        loadWorklog(workLogId);
                    }
                    // Returning here keeps the code from calling loadWorklog with a null id below.
                    return;
                }
                loadWorklog(workLogId);
            }
        }

    }

    private void initView28() {
        if (workLog != null) {
            // 如果workLog是我的 加载头部标题栏的操作
            isMyself = (TextUtils.isEmpty(workLog.CreatorId) || TextUtils.equals(workLog.CreatorId, App.getInstance().getLoginInfo().Id));
            if (isMyself) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_calendar_black);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // 画在右边。
                getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
                getHeadBar().getTitleView().setSelected(false);
                // Tapping the title first saves the open edit fragment's content and then opens or
                // closes the period picker.
                getHeadBar().setTitleListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dayFragment != null) {
                            dayFragment.saveWorklog(false, false);
                        }
                        toggleCalendar();
                    }
                });
            }

            // Day and week logs share the calendar view and differ only in the drawer and click
            // rules; any other type falls through to the month picker.
            if (workLog.Type == 0 || workLog.Type == 1) {//当前界面用的日历布局
                themeColor = getResources().getColor(getCustomTheme().getColorId());
                lastLayout = findViewById(R.id.lastLayout);
                todayView = (TextView) findViewById(R.id.todayView);
                nextLayout = findViewById(R.id.nextLayout);
                calendarLayout = findViewById(R.id.calendarLayout);
                // The white bubble background is sized in screen-density units, 12 and 4 times the
                // density.
                findViewById(R.id.calendarContentLayout).setBackgroundDrawable(new BubbleDrawable2(Color.WHITE, App.getInstance().getScreenDensity() * 12, App.getInstance().getScreenDensity() * 4, 0));
                lastLayout.setOnClickListener(this);
                nextLayout.setOnClickListener(this);
                calendarLayout.setOnClickListener(this);
                calendarView = (CalendarView) findViewById(R.id.calendarView);
                if (workLog.Type == 0) {
                    // The day drawer reads statuses straight from worklogsByDate and highlights
                    // selectedDay, so changing either and refreshing the calendar updates the
                    // marks.
                    calendarView.setDrawListener(new SimpleCalendarDrawer(mContext, themeColor) {

                        @Override
                        public Worklog findWorklog(String key) {
                            return worklogsByDate.get(key);
                        }

                        @Override
                        public String getSelectedDate() {
                            return selectedDay;
                        }

                    });
                } else if (workLog.Type == 1) {
                    // The week drawer reads the same map and treats selectedWeek as its current
                    // key.
                    calendarView.setDrawListener(new SpanCalendarDrawer(mContext, themeColor) {
                        @Override
                        public Worklog findWorklog(String key) {
                            return worklogsByDate.get(key);
                        }

                        @Override
                        public String getCurrentMonthKey() {
                            return selectedWeek;
                        }

                    });
                }

                long curTime = TimeManager.getInstance().getServerTime();
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTimeInMillis(curTime);
                // Until the first onMonthShow, the month label shows the current server month.
                todayView.setText(DateUtil.formatTime(curTime, "yyyy年MM月"));

                calendarView.setCalendarListener(new CalendarView.CalendarListener() {

                    @Override
                    public boolean onDayClick(Calendar curCalendar, boolean flag) {
                        long selectTime = curCalendar.getTimeInMillis();
                        if (workLog.Type == 0) {
                            boolean isFlag = flag;
                            // For day logs, a click with flag false is declined at once with no
                            // toast, by returning that false flag.
                            if (isFlag) {
                                // Days later than the server's current time are refused, and the
                                // message depends on whether the user would be writing or viewing.
                                if (selectTime > TimeManager.getInstance().getServerTime()) {
                                    ToastUtil.show(isMyself ? "不能填写今天以后的日志" : "不能查看今天以后的日志");
                                    return false;
                                }
                                String key = DateUtil.formatTime(curCalendar.getTimeInMillis(), "yyyy-MM-dd");
                                // A day that has a status entry opens the detail view with
                                // updated=false, so the fragment loads that log by its id.
                                if (worklogsByDate.containsKey(key)) {
                                    calendarLayout.setVisibility(View.GONE);
                                    selectedDay = key;
                                    showViewFragment(key, worklogsByDate.get(key), false);
                                } else {
                                    if (isMyself) {
                                        calendarLayout.setVisibility(View.GONE);
                                        // Draft content is chosen in order: the draft saved under
                                        // this date, then the default DAY draft, then a new log
                                        // seeded with the plan stored for the previous day.
                                        Worklog draft = WorklogDBHelper.getInstance().getDraft(key);//优先取当前日期的草稿
                                        if (draft == null || draft.isLocalEmpty()) {
                                            draft = WorklogDBHelper.getInstance().getDraft(WorklogDraft.DraftType.DAY.name());//其次取默认日志的草稿
                                            if (draft == null || draft.isLocalEmpty()) {
                                                draft = new Worklog();
                                                // The key was built before this shift, so moving the
                                                // calendar back one day only affects which plan is
                                                // looked up.
                                                curCalendar.add(Calendar.DATE, -1);
                                                String lastDay = DateUtil.formatTime(curCalendar.getTimeInMillis(), "yyyy-MM-dd");
                                                draft.Type = 0;
                                                draft.SendStatus = 1;
                                                WorklogPlan plan = WorklogDBHelper.getInstance().getPlan(lastDay);
                                                if (plan != null) {
                                                    draft.WorkContent = plan.planContent;
                                                    draft.WorkContentPictureList = plan.planContentPictureList();
                                                    draft.WorkContentPictureLocalList = plan.planContentPictureLocalList();
                                                }
                                            }
                                        }
                                        // A draft with SendStatus 2 is still being sent and cannot
                                        // be opened; new drafts get SendStatus 1, so they always
                                        // pass this check.
                                        if (draft.SendStatus == 2) {
                                            ToastUtil.show("日志正在发送中 请稍后查看");
                                            return false;
                                        }
                                        selectedDay = key;
                                        showEditFragment(key, draft);
                                    } else {
                                        ToastUtil.show("没有可以查看的日志");
                                        return false;
                                    }
                                }
                            } else {
                                return isFlag;
                            }
                        } else if (workLog.Type == 1) {
                            // The clicked day is mapped to its week, and only the week start is
                            // compared with server time, so the current week can be opened even
                            // though it ends in the future.
                            String[] weekStrings = DateUtil.getWeekDateStrings(selectTime);
                            long startTime = DateUtil.parseToMillis(weekStrings[0], "yyyy-MM-dd");
                            if (startTime > TimeManager.getInstance().getServerTime()) {
                                ToastUtil.show(isMyself ? "不能填写今天以后的周志" : "不能查看今天以后的周志");
                                return false;
                            }
                            // This start-end key matches the keys built in loadPeriodStatus.
                            String key = weekStrings[0] + "-" + weekStrings[1];
                            LogManager.debug("-----------------" + key);
                            if (worklogsByDate.containsKey(key)) {
                                calendarLayout.setVisibility(View.GONE);
                                selectedWeek = key;
                                weekOfYear = DateUtil.getWeekOfYear(startTime);
                                showViewFragment(weekStrings[0], worklogsByDate.get(key), false);
                            } else {
                                if (isMyself) {
                                    calendarLayout.setVisibility(View.GONE);
                                    // Week logs have no per-week draft; only the single default
                                    // WEEK draft is tried before a new log is made.
                                    Worklog draft = WorklogDBHelper.getInstance().getDraft(WorklogDraft.DraftType.WEEK.name());//获取默认周志草稿
                                    if (draft == null || draft.isLocalEmpty()) {
                                        draft = new Worklog();
                                        draft.Type = 1;
                                        draft.SendStatus = 1;
                                    }
                                    if (draft.SendStatus == 2) {
                                        ToastUtil.show("周志正在发送中 请稍后查看");
                                        return false;
                                    }
                                    selectedWeek = key;
                                    weekOfYear = DateUtil.getWeekOfYear(startTime);
                                    showEditFragment(weekStrings[0], draft);
                                } else {
                                    ToastUtil.show("没有可以查看的周志");
                                    return false;
                                }
                            }
                        }
                        // Reached after a detail or edit view was opened, and also for any type
                        // other than 0 or 1.
                        return true;
                    }

                    @Override
                    public boolean onDayLongClick(Calendar curCalendar, boolean flag) {
                        return false;
                    }

                    @Override
                    public void onMonthShow(Calendar curCalendar) {
                        // Every month page shown triggers a status load keyed by yyyy-MM, with the
                        // page's full timestamp sent as logDate; loadedKeys keeps repeated shows
                        // from sending a second request.
                        currentMonth = DateUtil.formatTime(curCalendar.getTimeInMillis(), "yyyy-MM");
                        loadPeriodStatus(currentMonth, DateUtil.formatTime(curCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
                        todayView.setText(DateUtil.formatTime(curCalendar.getTimeInMillis(), "yyyy年MM月"));
                    }
                });
            } else {
                monthPickLayout = (MonthPickLayout) findViewById(R.id.monthPickLayout);
                monthPickLayout.setRootPadding(15, 0, 15, 0);
                monthPickLayout.setContentBackground(new BubbleDrawable2(Color.WHITE, App.getInstance().getScreenDensity() * 12, App.getInstance().getScreenDensity() * 4, 0));
                monthPickLayout.setMonthEnableController(new MonthPickLayout.MonthEnableController() {//是否可选

                    @Override
                    public boolean isEnabled(Calendar calendar) {
                        // Months whose calendar time is before the server's current time are
                        // selectable.
                        return calendar.getTimeInMillis() < TimeManager.getInstance().getServerTime();
                    }
                });
                monthPickLayout.setMonthCheckController(new MonthPickLayout.MonthCheckController() {//是否已有月志

                    @Override
                    public boolean isChecked(Calendar calendar) {
                        // A month is drawn as checked when a month-log status for its yyyy-MM key
                        // has been loaded.
                        return worklogsByDate.containsKey(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM"));
                    }
                });
                monthPickLayout.setYearShowListener(new MonthPickLayout.YearShowListener() {//年份修改的监听切换 主要用来分页请求获取数据

                    @Override
                    public void onYearChanged(Calendar calendar) {
                        // Month logs are loaded one year at a time, each time the picker shows a
                        // year page.
                        currentYear = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy");
                        loadPeriodStatus(currentYear, DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
                    }
                });
                monthPickLayout.setMonthPickListener(new MonthPickLayout.MonthPickListener() {//月份点击的监听事件 如果已编辑就显示详情 如果未编辑转到编辑页面

                    @Override
                    public boolean canSelectMonth(Calendar calendar) {
                        // Returns true only when a detail or edit view was opened; in that case
                        // the picker is hidden.
                        if (calendar.getTimeInMillis() > TimeManager.getInstance().getServerTime()) {
                            ToastUtil.show(isMyself ? "不能填写今天以后的月志" : "不能查看今天以后的月志");
                            return false;
                        }

                        String key = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
                        if (worklogsByDate.containsKey(key)) {
                            monthPickLayout.setVisibility(View.GONE);
                            selectedMonth = key;
                            showViewFragment(key, worklogsByDate.get(key), false);
                        } else {
                            String emptyToastString;
                            if (isMyself) {
                                // As with weeks, only the default MONTH draft is tried before a
                                // new month log is made.
                                Worklog draft = WorklogDBHelper.getInstance().getDraft(WorklogDraft.DraftType.MONTH.name());//获取默认月志草稿
                                if (draft == null || draft.isLocalEmpty()) {
                                    draft = new Worklog();
                                    draft.Type = 2;
                                    draft.SendStatus = 1;
                                }
                                if (draft.SendStatus == 2) {
                                    ToastUtil.show("月志正在发送中 请稍后查看");
                                    return false;
                                }
                                selectedMonth = key;
                                monthPickLayout.setVisibility(View.GONE);
                                showEditFragment(key, draft);
                                return true;
                            } else {
                                emptyToastString = "没有可以查看的月志";
                            }
                            ToastUtil.show(emptyToastString);
                            return false;
                        }
                        return true;
                    }
                });
            }

        }

    }

    public void toggleCalendar() {
        // Only types 0 to 2 have a picker; for any other value nothing happens.
        switch (logType) {
            case 0://日
            case 1://周
                boolean isOpen = calendarLayout.getVisibility() == View.VISIBLE;
                if (isOpen) {
                    calendarLayout.setVisibility(View.GONE);
                } else {
                    calendarLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2://月
                boolean isopen = monthPickLayout.getVisibility() == View.VISIBLE;
                if (isopen) {
                    monthPickLayout.setVisibility(View.GONE);
                } else {
                    monthPickLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 初始化view里面的内容 日志 左上角日志信息
     */
    public void loadCurrentLog(boolean updated) {
        // Every selected period starts from server time rather than device time.
        long curTime = TimeManager.getInstance().getServerTime();
        today = DateUtil.formatTime(curTime, "yyyy-MM-dd");

        // The selection is reset to the period containing today, and other people's logs get a
        // title naming their creator.
        if (workLog.Type == 0) {
            selectedDay = today;
            if (!isMyself) {
                getHeadBar().setTitleText(workLog.CreatorName + "的日志");
            }
        } else if (workLog.Type == 1) {
            String[] weekStrings = DateUtil.getWeekDateStrings(curTime);
            selectedWeek = weekStrings[0] + "-" + weekStrings[1];
            weekOfYear = DateUtil.getWeekOfYear(curTime);
            if (!isMyself) {
                getHeadBar().setTitleText(workLog.CreatorName + "的周志");
            }
        } else if (workLog.Type == 2) {
            selectedMonth = DateUtil.formatTime(curTime, "yyyy-MM");
            // Preselects the current month in the picker, which exists only after initView28 has
            // run for a month log.
            monthPickLayout.setSelectMonthString(selectedMonth);
            if (!isMyself) {
                getHeadBar().setTitleText(workLog.CreatorName + "的月志");
            }
        }

        // A log with a non-empty Id is shown read-only for the date in its DateTimeNow, cut to
        // yyyy-MM-dd; without an Id it is opened for editing on today.
        if (!TextUtils.isEmpty(workLog.Id)) {
            showViewFragment(DateUtil.convertDateFormat(workLog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), workLog, updated);
        } else {
            showEditFragment(today, workLog);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Forwards every menu item to the detail fragment, so this relies on showViewFragment
        // having already created that fragment.
        return monthFragment.handleMenuItem(item);
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }

    @Override
    public void onBackPressed() {
        // Only the day and week calendar is closed here; for month logs, back always finishes the
        // activity.
        if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.GONE);
        } else {
            destroyCurrentActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // The arrow areas page the calendar by one month; tapping the backdrop closes it and flips
        // the title's selected state.
        if (v == lastLayout) {
            calendarView.animateToPrevious();
        } else if (v == nextLayout) {
            calendarView.animateToNext();
        } else if (v == calendarLayout) {
            calendarLayout.setVisibility(View.GONE);
            getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dayFragment != null) {
            // The edit fragment is saved on pause for week and month logs, and for day logs only
            // when the selected day is today.
            if (workLog.Type != 0 || TextUtils.equals(selectedDay, today)) {
                dayFragment.saveWorklog(false, false);
            }
        }
    }

}
