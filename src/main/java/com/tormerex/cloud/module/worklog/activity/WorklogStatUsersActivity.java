/*
 * Shows, for one statistics rule, which users submitted on time, late or not at all in a day, week
 * or month period (LogType 0, 1 or 2). displayCalendar holds the start of the shown period, and
 * the previous/next buttons step it by one period while pageOffset counts periods back from the
 * current one. loadData fetches "mWorkLog/GetRuleStatisticsDetail" for the period's start date,
 * splits the users by Type into three lists, and caches them per date string. The three tabs pick
 * which list the adapter shows and display the counts. The settings button opens the rule editor,
 * and its result either clears the cache and reloads or closes this screen.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.worklog.StatRuleInfo;
import com.tormerex.cloud.bean.worklog.WorklogStatUser;
import com.tormerex.cloud.module.worklog.dialog.WeekHourPickerDialog;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分析用户界面
 * (包含按时、迟交、未提交列表)
 * @see WorklogStatRulesActivity
 */
public class WorklogStatUsersActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Read from the "ruleInfo" extra in onCreate, then mutated: initViews trims its times and
     * onActivityResult updates its name and type.
     */
    private StatRuleInfo ruleInfo;
    
    private TextView ruleView;
    private View preView;
    private View nextView;
    private TextView dateView;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private EmptyView emptyView;
    
    /**
     * todayCalendar is midnight of the server's today and is not moved after onCreate;
     * displayCalendar is the start of the period on screen.
     */
    private Calendar todayCalendar;
    private Calendar displayCalendar;
    
    /**
     * 0 is the current period and -1 the previous one; it is not raised above 0 because the next
     * button is disabled at 0.
     */
    private int pageOffset = 0;
    /**
     * Indexed by tab position, so the order must match the tabs added in initViews.
     */
    private String[] emptyTips = new String[]{"暂无人提交", "暂无人迟交", "暂无人未提交"};
    
    /**
     * Keyed by the period start as "yyyy-MM-dd"; each value holds three lists in tab order (on
     * time, late, not submitted).
     */
    private Map<String, List<WorklogStatUser>[]> usersCache = new HashMap<String, List<WorklogStatUser>[]>();
    /**
     * Stays null until the first load succeeds or a cache hit occurs.
     */
    private List<WorklogStatUser>[] dayUsers;
    
    private StatUserAdapter adapter;
    
    /**
     * 按规则类型对齐显示日期
     */
    private void alignCalendar() {
        // Starts from today each time, so a daily rule (LogType 0) shows today unchanged.
        displayCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
        if (ruleInfo.LogType == 1) { // 周规则时，调整显示日期为本周起始日
            // Element 0 of DateUtil.getWeekRange is taken as the week's first day.
            long[] weekRangeDate = DateUtil.getWeekRange(displayCalendar);
            displayCalendar.setTimeInMillis(weekRangeDate[0]);
        }else if (ruleInfo.LogType == 2) { // 月规则时，调整显示日期为1号
            // todayCalendar is already at midnight, so this gives midnight on the 1st.
            displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        }
    }
    
    private void initViews() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText(ruleInfo.LogTypeName);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("设置");
        getHeadBar().setRightListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WorklogStatRuleInfoActivity.class);
                // The editor receives only the rule Id, and its result is handled under code 100
                // in onActivityResult.
                intent.putExtra("ruleId", ruleInfo.Id);
                jumpToActivityForResult(intent, 100);
            }
        });
        preView = findViewById(R.id.preView);
        nextView = findViewById(R.id.nextView);
        dateView = (TextView) findViewById(R.id.dateView);
        ruleView = (TextView) findViewById(R.id.ruleView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        // Tabs are added before the listener is registered, so selecting the first tab
        // automatically does not reach onTabSelected while adapter is still null.
        tabLayout.addTab(tabLayout.newTab().setText("按时提交"));
        tabLayout.addTab(tabLayout.newTab().setText("迟交"));
        tabLayout.addTab(tabLayout.newTab().setText("未提交"));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        preView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        // It opens on the current period, which has no next one.
        nextView.setAlpha(0.3f);
        nextView.setEnabled(false);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 切换标签，刷新列表数据
                if (dayUsers != null) {
                    // Before any data arrives, the adapter keeps its initial empty list.
                    adapter.refreshData(dayUsers[tab.getPosition()]);
                }
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                // The tip is updated even when the view is hidden, so it already matches the tab
                // when it next shows.
                emptyView.showEmpty(emptyTips[tab.getPosition()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        adapter = new StatUserAdapter(mContext, new ArrayList<WorklogStatUser>());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // 显示去掉秒
        int lastColon = ruleInfo.StartTime.lastIndexOf(":");
        if (lastColon > 2) {
            ruleInfo.StartTime =  ruleInfo.StartTime.substring(0, lastColon);
        }
        lastColon = ruleInfo.EndTime.lastIndexOf(":");
        if (lastColon > 2) {
            ruleInfo.EndTime =  ruleInfo.EndTime.substring(0, lastColon);
        }
        // 显示规则描述
        if (ruleInfo.LogType == 0) {
            // For daily rules, IsNext puts the "next day" prefix before the end time.
            ruleView.setText("每天" + ruleInfo.StartTime + "开始提交，" + (ruleInfo.IsNext ? "次日" : "") + ruleInfo.EndTime + "前完成，否则计为迟交");
        }else if (ruleInfo.LogType == 1) {
            // StartInterval and EndInterval are 1-based weekday numbers, so 1 maps to
            // WEEKDAY_NAMES[0].
            ruleView.setText("每周" + WeekHourPickerDialog.WEEKDAY_NAMES[ruleInfo.StartInterval - 1] + ruleInfo.StartTime + "开始提交，"
                    + (ruleInfo.IsNext ? "下" : "") + WeekHourPickerDialog.WEEKDAY_NAMES[ruleInfo.EndInterval - 1] + ruleInfo.EndTime + "完成，否则计为迟交");
        }else if (ruleInfo.LogType == 2) {
            // Monthly intervals are day numbers shown with two digits, e.g. 5 becomes "05日".
            ruleView.setText("每月" + String.format("%02d日", ruleInfo.StartInterval) + ruleInfo.StartTime + "开始提交，"
                    + (ruleInfo.IsNext ? "次月" : "") + String.format("%02d日", ruleInfo.EndInterval) + ruleInfo.EndTime + "完成，否则计为迟交");
        }
    }
    
    private void updateDateText() {
        // Only offsets 0 and -1 get the today/yesterday label; older days show just the date.
        if (ruleInfo.LogType == 0) {
            if (pageOffset == 0) {
                dateView.setText("今天（" + DateUtil.formatTime(displayCalendar.getTimeInMillis(), "MM月dd日") + "）");
            }else if(pageOffset == -1) {
                dateView.setText("昨天（" + DateUtil.formatTime(displayCalendar.getTimeInMillis(), "MM月dd日") + "）");
            }else {
                dateView.setText(DateUtil.formatTime(displayCalendar.getTimeInMillis(), "MM月dd日"));
            }
        }else if(ruleInfo.LogType == 1) {
            if (pageOffset == 0) {
                // 518400000 ms is 6 × 86,400,000, so the range ends six days after the week start,
                // covering seven days.
                dateView.setText("本周（" + DateUtil.formatTime(displayCalendar.getTimeInMillis(), "MM月dd日-") + DateUtil.formatTime(displayCalendar.getTimeInMillis() + 518400000L, "MM月dd日") + "）");
            }else if (pageOffset == -1) {
                dateView.setText("上周（" + DateUtil.formatTime(displayCalendar.getTimeInMillis(), "MM月dd日-") + DateUtil.formatTime(displayCalendar.getTimeInMillis() + 518400000L, "MM月dd日") + "）");
            }else {
                dateView.setText(DateUtil.formatTime(displayCalendar.getTimeInMillis(), "MM月dd日-") + DateUtil.formatTime(displayCalendar.getTimeInMillis() + 518400000L, "MM月dd日"));
            }
        }else if(ruleInfo.LogType == 2) {
            if (pageOffset == 0) {
                dateView.setText("本月（" + DateUtil.formatTime(displayCalendar.getTimeInMillis(), "MM月") + "）");
            }else if (pageOffset == -1) {
                dateView.setText("上月（" + DateUtil.formatTime(displayCalendar.getTimeInMillis(), "MM月") + "）");
            }else {
                dateView.setText(DateUtil.formatTime(displayCalendar.getTimeInMillis(), "MM月"));
            }
        }
    }
    
    /**
     * 加载某天列表
     */
    @SuppressWarnings("unchecked")
    private void loadData() {
        // The same day string is used as the request parameter and as the cache key, and the
        // callback captures it.
        final String day = DateUtil.formatTime(displayCalendar.getTimeInMillis(), "yyyy-MM-dd");
        // A cache hit skips the request and the progress dialog.
        if (usersCache.containsKey(day)) {
            dayUsers = usersCache.get(day);
            refreshTabs();
        }else {
            // Built from App.sessionParams, then ruleId and day are added.
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("ruleId", ruleInfo.Id);
            params.put("day", day);
            HttpUtil.request(mContext, "mWorkLog/GetRuleStatisticsDetail", params, new ListResponseHandler<WorklogStatUser>(WorklogStatUser.class, false, false) {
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
                public void onSuccess(List<WorklogStatUser> list) {
                    // Fresh lists are built on each success: Type 1 goes to tab 0, Type 2 to tab
                    // 1, Type 3 to tab 2, and any other Type is dropped.
                    dayUsers = new List[]{new ArrayList<WorklogStatUser>(), new ArrayList<WorklogStatUser>(), new ArrayList<WorklogStatUser>()};
                    for (WorklogStatUser item : list) {
                        if (item.Type == 1) {
                            dayUsers[0].add(item);
                        }else if (item.Type == 2) {
                            dayUsers[1].add(item);
                        }else if (item.Type == 3) {
                            dayUsers[2].add(item);
                        }
                    }
                    // Stored under the captured day, not the current displayCalendar value.
                    usersCache.put(day, dayUsers);
                    refreshTabs();
                }
            });
        }
    }
    
    private void refreshTabs() {
        // Shows the list for the selected tab and appends the counts to the labels, e.g. "迟交 3".
        adapter.refreshData(dayUsers[tabLayout.getSelectedTabPosition()]);
        tabLayout.getTabAt(0).setText("按时提交 " + dayUsers[0].size());
        tabLayout.getTabAt(1).setText("迟交 " + dayUsers[1].size());
        tabLayout.getTabAt(2).setText("未提交 " + dayUsers[2].size());
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The editor returns the new name and type as extras; type defaults to 0 when
                // absent.
                ruleInfo.LogTypeName = data.getStringExtra("name");
                int type = data.getIntExtra("type", 0);
                getHeadBar().setTitleText(ruleInfo.LogTypeName);
                if (type != ruleInfo.LogType) {// 规则类型发生变化
                    ruleInfo.LogType = type;
                    // A changed type changes the period length, so paging restarts at the current
                    // period and the date is realigned.
                    pageOffset = 0;
                    nextView.setAlpha(0.3f);
                    nextView.setEnabled(false);
                    alignCalendar();
                    updateDateText();
                }
                // Cached lists were computed under the old rule, so they are dropped and the
                // current period is reloaded.
                usersCache.clear();
                loadData();
                // Passes RESULT_OK back so WorklogStatRulesActivity, which launched this screen
                // with code 100, refreshes its list.
                setResult(RESULT_OK);
            }else if (resultCode == 1) {
                setResult(RESULT_OK);
                destroyCurrentActivity();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == preView) {
            // Moving back always leaves a later period, so the next button is enabled.
            pageOffset--;
            if (ruleInfo.LogType == 0) {
                displayCalendar.add(Calendar.DATE, -1);
            }else if (ruleInfo.LogType == 1) {
                displayCalendar.add(Calendar.DATE, -7);
            }else if (ruleInfo.LogType == 2) {
                displayCalendar.add(Calendar.MONTH, -1);
            }
            nextView.setAlpha(1);
            nextView.setEnabled(true);
            loadData();
        }else if (v == nextView) {
            pageOffset++;
            if (ruleInfo.LogType == 0) {
                displayCalendar.add(Calendar.DATE, 1);
            }else if (ruleInfo.LogType == 1) {
                displayCalendar.add(Calendar.DATE, 7);
            }else if (ruleInfo.LogType == 2) {
                displayCalendar.add(Calendar.MONTH, 1);
            }
            // Next stays enabled only while behind the current period, e.g. going from -1 to 0
            // disables it.
            boolean hasNext = pageOffset < 0;
            nextView.setAlpha(hasNext ? 1 : 0.3f);
            nextView.setEnabled(hasNext);
            loadData();
        }
        // Runs after either button so the label matches the moved calendar.
        updateDateText();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ruleInfo = (StatRuleInfo) getIntent().getSerializableExtra("ruleInfo");
        todayCalendar = Calendar.getInstance();
        // Server time truncated to midnight, so the cache keys and the period starts are
        // day-aligned.
        todayCalendar.setTimeInMillis(TimeManager.getInstance().getServerTime());
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        displayCalendar = Calendar.getInstance();
        // Needs ruleInfo and both calendars, so it runs after they are set; loadData runs after
        // initViews because it uses adapter and tabLayout.
        alignCalendar();
        setContentView(R.layout.worklog_activity_stat_users_layout);
        initViews();
        loadData();
        updateDateText();
    }
    
    /**
     * Binds user rows and acts as its own item click listener.
     */
    class StatUserAdapter extends ItemAdapter implements ItemAdapter.OnItemClickListener<WorklogStatUser> {
        
        public StatUserAdapter(Context context, List<WorklogStatUser> items) {
            super(context, items, R.layout.worklog_item_stat_user_layout);
            setOnItemClickListener(this);
        }
        
        public void fillItem(int position, ItemAdapter.ViewHolder<WorklogStatUser> holder, WorklogStatUser item) {
            UserHeadView headView = (UserHeadView) holder.getView(R.id.headView);
            TextView nameView = (TextView) holder.getView(R.id.nameView);
            TextView positionView = (TextView) holder.getView(R.id.positionView);
            TextView timeView = (TextView) holder.getView(R.id.timeView);
            View arrowView = holder.getView(R.id.arrowView);
            
            headView.bindUser(item.UserId, item.HeadIcon, item.Name);
            nameView.setText(item.Name);
            positionView.setText(item.PositonName);
            // Reformats LogTime from "yyyy-MM-dd HH:mm:ss" to "MM月dd日HH:mm".
            timeView.setText(DateUtil.convertDateFormat(item.LogTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日HH:mm"));
            // The arrow shows only on on-time or late rows that the viewer may read; INVISIBLE
            // keeps the row layout aligned.
            arrowView.setVisibility((item.Type == 1 || item.Type == 2) && item.HasReadRight ? View.VISIBLE : View.INVISIBLE);
        }

        public void onItemClick(View view, int position, WorklogStatUser item) {
            // Not-submitted rows (Type 3) do nothing when tapped.
            if (item.Type == 1 || item.Type == 2) {
                if (item.HasReadRight) {
                    Intent intent = new Intent(WorklogStatUsersActivity.this.mContext, WorklogActivity.class);
                    intent.putExtra("workLogId", item.LogId);
                    jumpToActivity(intent);
                }else {
                    ToastUtil.showToast("您无权查看该日志!");
                }
            }
        }

        @Override
        public void updateView(int position, ItemAdapter.ViewHolder holder, Object item) {
            // Casts the item and delegates to fillItem.
            fillItem(position, holder, (WorklogStatUser) item);
        }
    }

}
