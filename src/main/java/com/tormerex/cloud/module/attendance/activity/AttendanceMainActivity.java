/*
 * Hosts the attendance module's tabbed screen, where a RadioGroup switches among sign-in,
 * statistics, scheduling and setting fragments placed in R.id.content. Each fragment is created on
 * first selection and reused later, and currentFragment tracks which one is shown. The role,
 * position, date and setting extras choose the starting tab, whether the setting tab appears, and
 * which statistics fragment is used. On every tab switch the head bar is rebuilt, and its title
 * and right-button taps are routed by currentFragment to that fragment's picker, filter, search or
 * an application list. Back closes an open picker first, and Wi-Fi broadcasts, resume and one push
 * code refresh the sign-in tab's state.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.SignInPoint;
import com.tormerex.cloud.bean.attendance.Role;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.attendance.fragment.AttendanceManageFragment;
import com.tormerex.cloud.module.attendance.fragment.AttendanceSignInFragment;
import com.tormerex.cloud.module.attendance.fragment.SchedulingFragment;
import com.tormerex.cloud.module.attendance.fragment.StatisticsByUserFragment;
import com.tormerex.cloud.module.attendance.fragment.StatisticsFragment;
import com.tormerex.cloud.module.attendance.view.AttendanceCalendarPickLayout;
import com.tormerex.cloud.view.CalendarPickLayout;
import com.tormerex.cloud.view.MonthPickLayout;

import java.util.List;

/**
 * The checked-change listener is attached only after the initial tab is checked, so the first tab
 * is shown directly by initViews rather than through onCheckedChanged.
 */
public class AttendanceMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private AttendanceSignInFragment signInFragment;
    private AttendanceManageFragment settingFragment;
    private SchedulingFragment schedulingFragment;
    private StatisticsByUserFragment statisticsByUserFragment;
    private StatisticsFragment statisticsFragment;
    /**
     * Compared by identity against each fragment field to decide head-bar and back behaviour; null
     * fragment fields never match a shown fragment.
     */
    private BaseFragment currentFragment;

    private RadioGroup radioGroup;
    private Drawable calendarIcon;

    /**
     * Normalized in initViews so any nonzero value becomes 1, meaning statistics.
     */
    private int position;//0打卡，1统计
    private String date;
    private Role role;
    /**
     * Both flags are recomputed from the role in initViews before any tab is shown.
     */
    private boolean canManage = true;
    private boolean showStatistics = true;

    private MonthPickLayout monthPickLayout;
    private CalendarPickLayout schedulingPickLayout;
    private CalendarPickLayout statisticsPickLayout;
    private AttendanceCalendarPickLayout signInPickLayout;
    private View filterLayout;

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }

    @Override
    protected boolean isModuleMain() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back only closes the picker that belongs to the tab on screen; with no such picker open,
        // normal back handling runs.
        if (currentFragment == signInFragment && signInPickLayout.getVisibility() == View.VISIBLE) {
            signInPickLayout.setVisibility(View.GONE);
            return;
        } else if (currentFragment == statisticsFragment && statisticsPickLayout.getVisibility() == View.VISIBLE) {
            statisticsPickLayout.setVisibility(View.GONE);
            return;
        } else if (currentFragment == schedulingFragment && schedulingPickLayout.getVisibility() == View.VISIBLE) {
            schedulingPickLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // By the time the user changes tabs, initViews has already shown a fragment, so there is
        // always one to hide.
        hideFragment(currentFragment);
        if (checkedId == R.id.signinRadio) {
            showSignInFragment();
        } else if (checkedId == R.id.statisticsRadio) {
            showStatisticsFragment();
        } else if (checkedId == R.id.schedulingRadio) {
            showSchedulingFragment();
        } else if (checkedId == R.id.settingRadio) {
            showSettingFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_activity_main_layout);
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(wifiStateReceiver, filter);
        TimeManager.getInstance().stopServerTimeSync();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wifiStateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPushReceive(int notificationId, String msgCode, Intent data) {
        super.onPushReceive(notificationId, msgCode, data);
        // Only for this push code, with anti-cheating on and the sign-in tab showing, is the red
        // dot recomputed. Checkers watch ATTENDANCE_RECEIVE_APPLY and others
        // ATTENDANCE_RECEIVE_APPLY_RESULT, and the dot shows when that list is not empty.
        if (TextUtils.equals(msgCode, "P100340000")) {
            if (role != null && role.IsAntiCheating == 1) {
                if (currentFragment == signInFragment) {
                    getHeadBar().setRedDotVisible(!RedDotCache.getDots(role.IsCheckor == 1 ? DotType.ATTENDANCE_RECEIVE_APPLY : DotType.ATTENDANCE_RECEIVE_APPLY_RESULT).isEmpty());
                }
            }
        }
    }

    private void initViews() {
        position = getIntent().getIntExtra("position", 0);
        date = getIntent().getStringExtra("date");
        // The role extra must be present, because its fields are read without a null check further
        // down in this method.
        role = (Role) getIntent().getSerializableExtra("role");
        // Example: a position extra of 2 becomes 1, so the statistics tab opens.
        if (position != 0) {
            position = 1;
        }
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setRight2Text("搜索");
        getHeadBar().setRightVisible(false);
        getHeadBar().setRight2Visible(false);
        getHeadBar().setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title tap toggles the picker only while the fragment is not refreshing.
                if (currentFragment == signInFragment) {
                    if (!signInFragment.isRefreshing()) {
                        signInFragment.toggleCalendar();
                    }
                } else if (currentFragment == schedulingFragment) {
                    if (!schedulingFragment.isRefreshing()) {
                        schedulingFragment.toggleCalendar();
                    }
                } else if (currentFragment == statisticsFragment) {
                    if (!statisticsFragment.isRefreshing()) {
                        statisticsFragment.toggleCalendarVisibility();
                    }
                } else if (currentFragment == statisticsByUserFragment) {
                    // The per-user statistics tab gates its month picker on canLoadMore instead of
                    // a refreshing check.
                    if (statisticsByUserFragment.canLoadMore()) {
                        statisticsByUserFragment.toggleMonthPickerVisibility();
                    }
                }
            }
        });
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == signInFragment) {
                    Intent intent = new Intent(mContext, AttendanceBindApplyListActivity.class);
                    // Only non-checkers pass their own user id; checkers open the list with no
                    // user id, a review title and isCheckor set to true.
                    if (role.IsCheckor != 1) {
                        intent.putExtra("userId", App.getInstance().getLoginInfo().Id);
                    }
                    intent.putExtra("title", role.IsCheckor == 1 ? "审核申请" : "我的申请");
                    intent.putExtra("isCheckor", role.IsCheckor == 1);
                    jumpToActivity(intent);
                } else if (currentFragment == schedulingFragment) {
                    schedulingFragment.showFilter();
                }
            }
        });

        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second right button is only made visible by showSchedulingFragment, after
                // the scheduling fragment exists.
                schedulingFragment.openSearch();
            }
        });
        calendarIcon = mContext.getResources().getDrawable(R.drawable.attendance_ic_calendar);
        // Compound drawables are drawn using their bounds, so the icon needs them set before
        // setCompoundDrawables.
        calendarIcon.setBounds(0, 0, calendarIcon.getMinimumWidth(), calendarIcon.getMinimumHeight());

        filterLayout = findViewById(R.id.filterLayout);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.check(position == 0 ? R.id.signinRadio : R.id.statisticsRadio);
        radioGroup.setOnCheckedChangeListener(this);

        monthPickLayout = (MonthPickLayout) findViewById(R.id.monthPickLayout);
        schedulingPickLayout = (CalendarPickLayout) findViewById(R.id.schedulingPickLayout);
        statisticsPickLayout = (CalendarPickLayout) findViewById(R.id.statisticsPickLayout);
        signInPickLayout = (AttendanceCalendarPickLayout) findViewById(R.id.signinPickLayout);
        signInPickLayout.setUserId(App.getInstance().getLoginInfo().Id);
        schedulingPickLayout.setShowMulti(true);

        // Each picker gets the same white bubble background, with 12 and 4 scaled by screen
        // density; at density 3 these become 36 and 12.
        monthPickLayout.setContentBackground(new BubbleDrawable2(0xffffffff, 12 * App.getInstance().getScreenDensity(), 4 * App.getInstance().getScreenDensity(), 0));
        schedulingPickLayout.setCalendarBackground(new BubbleDrawable2(0xffffffff, 12 * App.getInstance().getScreenDensity(), 4 * App.getInstance().getScreenDensity(), 0));
        statisticsPickLayout.setCalendarBackground(new BubbleDrawable2(0xffffffff, 12 * App.getInstance().getScreenDensity(), 4 * App.getInstance().getScreenDensity(), 0));
        signInPickLayout.setCalendarBackground(new BubbleDrawable2(0xffffffff, 12 * App.getInstance().getScreenDensity(), 4 * App.getInstance().getScreenDensity(), 0));
        radioGroup.setVisibility(View.VISIBLE);
        // The setting tab appears for store, company, area or overtime admins, and team statistics
        // are shown to store or shift-group admins. Example: an area admin alone sees the setting
        // tab but gets per-user statistics.
        canManage = role.IsStoreAdmin == 1 || role.IsCompanyAdmin == 1 || role.IsAreaAdmin == 1;
        canManage = canManage || role.IsOvertimeWorkAdmin == 1;
        showStatistics = role.IsStoreAdmin == 1 || role.IsShiftGroupAdmin == 1;
        if (!canManage) {
            ((RadioButton) findViewById(R.id.settingRadio)).setVisibility(View.GONE);
        }
        if (position == 0) {
            showSignInFragment();
        } else {
            showStatisticsFragment();
        }
        // Cleared after the first tab is created, so only that tab receives the passed date; tabs
        // created later get a null dayString.
        date = null;
    }

    private void showSignInFragment() {
        if (signInFragment == null) {
            signInFragment = new AttendanceSignInFragment();
            Bundle bundle = new Bundle();
            bundle.putString("dayString", date);
            // The setting extra carries the location list fetched before this screen opened.
            bundle.putSerializable("setting", getIntent().getSerializableExtra("setting"));
            signInFragment.setArguments(bundle);
            // The fragment is given its picker before it is added, and currentFragment is set only
            // after this block.
            signInFragment.setCalendarPickLayout(signInPickLayout);
            addFragment(R.id.content, signInFragment);
        }
        currentFragment = signInFragment;
        getHeadBar().setTitleText(signInFragment.getTitleDay());
        getHeadBar().getTitleView().setCompoundDrawables(null, null, calendarIcon, null);
        // With anti-cheating on, the right button opens the application list and shows the red dot
        // described in onPushReceive.
        if (role.IsAntiCheating == 1) {
            getHeadBar().setRightText(role.IsCheckor == 1 ? "审核申请" : "我的申请");
            getHeadBar().setRedDotVisible(!RedDotCache.getDots(role.IsCheckor == 1 ? DotType.ATTENDANCE_RECEIVE_APPLY : DotType.ATTENDANCE_RECEIVE_APPLY_RESULT).isEmpty());
            getHeadBar().setRightVisible(true);
        } else {
            getHeadBar().setRightVisible(false);
        }

        getHeadBar().setRight2Visible(false);
        showFragment(currentFragment);
    }

    private void showStatisticsFragment() {
        // One statistics tab serves both kinds of user: team statistics when showStatistics is
        // set, otherwise the per-user fragment with only a month picker.
        if (showStatistics) {
            if (statisticsFragment == null) {
                statisticsFragment = new StatisticsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("dayString", date);
                statisticsFragment.setArguments(bundle);
                addFragment(R.id.content, statisticsFragment);
                // The fragment is given both the calendar and the month picker after it is added.
                statisticsFragment.bindPickLayouts(statisticsPickLayout, monthPickLayout);
            }
            currentFragment = statisticsFragment;
            getHeadBar().setTitleText(statisticsFragment.getSelectedDate());
        } else {
            if (statisticsByUserFragment == null) {
                statisticsByUserFragment = new StatisticsByUserFragment();
                Bundle bundle = new Bundle();
                bundle.putString("dayString", date);
                statisticsByUserFragment.setArguments(bundle);
                addFragment(R.id.content, statisticsByUserFragment);
                statisticsByUserFragment.bindMonthPicker(monthPickLayout, null);
            }
            currentFragment = statisticsByUserFragment;
            getHeadBar().setTitleText(statisticsByUserFragment.getTitle());
        }

        getHeadBar().getTitleView().setCompoundDrawables(null, null, calendarIcon, null);
        getHeadBar().setRightVisible(false);
        getHeadBar().setRight2Visible(false);
        showFragment(currentFragment);
    }

    private void showSchedulingFragment() {
        if (schedulingFragment == null) {
            schedulingFragment = new SchedulingFragment();
            Bundle bundle = new Bundle();
            // The scheduling fragment receives the role's ShiftTabSort as its tabSort argument.
            bundle.putInt("tabSort", role.ShiftTabSort);
            schedulingFragment.setArguments(bundle);
            addFragment(R.id.content, schedulingFragment);
            schedulingFragment.bindCalendarPicker(schedulingPickLayout);
            schedulingFragment.bindFilterView(filterLayout);
        }
        currentFragment = schedulingFragment;
        getHeadBar().setTitleText(schedulingFragment.getSelectedDate());
        getHeadBar().getTitleView().setCompoundDrawables(null, null, calendarIcon, null);
        // On this tab the right button opens the fragment's filter and the second right button
        // opens search, as routed by the listeners in initViews.
        getHeadBar().setRightText("统计");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRight2Visible(true);
        showFragment(currentFragment);
    }

    private void showSettingFragment() {
        if (settingFragment == null) {
            settingFragment = new AttendanceManageFragment();
            Bundle bundle = new Bundle();
            // Takes the role straight from the intent extras rather than from the role field.
            bundle.putSerializable("role", getIntent().getSerializableExtra("role"));
            bundle.putSerializable("setting", getIntent().getSerializableExtra("setting"));
            settingFragment.setArguments(bundle);
            addFragment(R.id.content, settingFragment);
        }
        currentFragment = settingFragment;
        getHeadBar().setTitleText("设置");
        // No calendar icon is shown here, and the title listener has no branch for this tab, so
        // title taps do nothing.
        getHeadBar().getTitleView().setCompoundDrawables(null, null, null, null);
        showFragment(currentFragment);
        getHeadBar().setRightVisible(false);
        getHeadBar().setRight2Visible(false);
    }

    //wifi状态改变后刷新打卡页面
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fragments are created lazily, so each one is refreshed only if it already
            // exists.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                if (signInFragment != null) {
                    signInFragment.refreshAdapter();
                }
                if (settingFragment != null) {
                    settingFragment.refreshAdminFragment();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same red-dot rule as showSignInFragment and onPushReceive, recomputed each time
        // the sign-in tab comes back to the foreground.
        if (currentFragment == signInFragment) {
            if (role != null && role.IsAntiCheating == 1) {
                //刷新小红点
                getHeadBar().setRedDotVisible(!RedDotCache.getDots(role.IsCheckor == 1 ? DotType.ATTENDANCE_RECEIVE_APPLY : DotType.ATTENDANCE_RECEIVE_APPLY_RESULT).isEmpty());
            }
        }

    }

    /**
     * 把两组打卡地点交给打卡页面
     */
    public void updateSignInPoints(List<SignInPoint> privateData, List<SignInPoint> publicData) {
        // Expects the sign-in fragment to exist already; it is created the first time the sign-in
        // tab is shown.
        signInFragment.updatePointLists(privateData, publicData);
    }
}
