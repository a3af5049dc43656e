/*
 * Hosts the attendance home screen, where a radio group switches between sign-in, statistics,
 * scheduling and settings fragments that share one content container. Each fragment is created on
 * its first selection, and after that it is hidden and shown rather than replaced. The user's role
 * is fetched at start, or skipped when offline, and only then is the first fragment shown. The
 * role decides whether settings is offered and whether statistics shows the team view or a
 * personal monthly view. The title opens the current fragment's date picker, Back closes an open
 * picker before leaving, and Wi-Fi broadcasts refresh the sign-in and settings fragments.
 */
package com.tormerex.cloud.attendance.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.attendance.R;
import com.tormerex.cloud.attendance.presenter.AttendancePresenter;
import com.tormerex.cloud.attendance.fragment.SchedulingFragment;
import com.tormerex.cloud.attendance.fragment.SettingFragment;
import com.tormerex.cloud.attendance.fragment.SignInFragment;
import com.tormerex.cloud.attendance.fragment.StatisticsByUserFragment;
import com.tormerex.cloud.attendance.fragment.StatisticsFragment;
import com.tormerex.cloud.attendance.view.AttendanCalendarPickLayout;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SignInPoint;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.drawable.CalendarBackgroundDrawable;
import com.tormerex.cloud.module.AttendanceModule;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.NetworkUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.CalendarPickLayout;
import com.tormerex.cloud.view.MonthPickLayout;
import com.loopj.android.http.RequestParams;

import java.util.List;

/** 考勤机-首页*/
public class AttendanceMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Each fragment is null until its tab is first shown; the show methods create, add and bind it
	 * once, and later selections reuse the same instance.
	 */
	private SignInFragment signInFragment;
	private SchedulingFragment schedulingFragment;
	private StatisticsFragment statisticsFragment;
	private StatisticsByUserFragment statisticsByUserFragment;
	private SettingFragment settingFragment;
	private BaseFragment currentFragment; //当前显示的Fragment
	/**
	 * Handed only to the scheduling fragment through bindFilterLayout.
	 */
	private View filterLayout;
	private RadioGroup radioGroup;
	/**
	 * Shared title icon for the tabs that have a date picker; the settings tab removes it.
	 */
	private Drawable calendarIcon;
	
	/**
	 * These pickers live in the activity layout, outside the fragments, and each fragment receives
	 * its own through a bind call; the month picker serves only the personal statistics view.
	 */
	private MonthPickLayout monthPickLayout;
	private CalendarPickLayout schedulingPickLayout;
	private CalendarPickLayout statisticsPickLayout;
	private AttendanCalendarPickLayout signinPickLayout;
	
	private AttendancePresenter attendancePresenter;

	/**
	 * Both flags start as true and keep that value until applyUserRole overwrites them from the
	 * role.
	 */
	private boolean isStoreAdmin = true;
	private boolean isShiftGroupAdmin = true;

	private int position; //0表示首页，1表示统计
	/**
	 * This is the initial day from the launcher, which applyUserRole clears after the first
	 * fragment is shown, so fragments created later receive a null dayString.
	 */
	private String date;

	private void initView() {
		position = getIntent().getIntExtra("position", 0);
		date = getIntent().getStringExtra("date");
		// Any non-zero extra is folded to 1, so the extra only chooses between sign-in and
		// statistics as the starting tab.
		if(position != 0) {
			position = 1;
		}
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setRightText("统计");
		getHeadBar().setRight2Text("搜索");
		// The statistics and search buttons stay hidden until the scheduling tab is checked.
		getHeadBar().setRightVisible(false);
		getHeadBar().setRight2Visible(false);
		
		// Each branch guards with canRefresh before toggling, and the personal statistics view
		// toggles a month picker instead of a calendar; with settings current, no branch matches
		// and the tap does nothing.
		getHeadBar().setTitleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//刷新过程中不允许打开选择菜单
				if(currentFragment == signInFragment) {
					if(signInFragment.canRefresh()){
						signInFragment.toggleCalendarPicker();
					}
				} else if(currentFragment == schedulingFragment){
					if(schedulingFragment.canRefresh()){
						schedulingFragment.toggleCalendarPicker();
					}
				} else if(currentFragment == statisticsFragment){
					if(statisticsFragment.canRefresh()){
						statisticsFragment.toggleCalendarPicker();
					}
				} else if(currentFragment == statisticsByUserFragment){
					if(statisticsByUserFragment.canRefresh()){
						statisticsByUserFragment.toggleMonthPicker();
					}
				}
			}

		});
		
		calendarIcon = mContext.getResources().getDrawable(R.drawable.attendance_ic_calendar);
		calendarIcon.setBounds(0, 0, calendarIcon.getMinimumWidth(), calendarIcon.getMinimumHeight());
		
		filterLayout = findViewById(R.id.filterLayout);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// The check is made before the listener is attached, so it does not fire onCheckedChanged;
		// applyUserRole shows the first fragment later.
		radioGroup.check(position == 0 ? R.id.signinRadio : R.id.statisticsRadio);
		radioGroup.setOnCheckedChangeListener(this);
		
		monthPickLayout = (MonthPickLayout) findViewById(R.id.monthPickLayout);
		schedulingPickLayout = (CalendarPickLayout) findViewById(R.id.schedulingPickLayout);
		statisticsPickLayout = (CalendarPickLayout) findViewById(R.id.statisticsPickLayout);
		signinPickLayout = (AttendanCalendarPickLayout) findViewById(R.id.signinPickLayout);
		// The sign-in picker is tied to the logged-in user's Id.
		signinPickLayout.setUserId(AppContext.getInstance().getCurrentUser().Id);

		monthPickLayout.setRootPadding(15, 0, 15, 0);
		signinPickLayout.setRootPadding(15, 0, 15, 0);
		schedulingPickLayout.setRootPadding(15, 0, 15, 0);
		statisticsPickLayout.setRootPadding(15, 0, 15, 0);

		// The month picker takes the drawable through setContentBackground, while the three
		// calendar pickers use setCalendarBackground with the same white, density-scaled drawable.
		monthPickLayout.setContentBackground(new CalendarBackgroundDrawable(Color.WHITE, 12 * AppContext.getInstance().getDensity(), 4 * AppContext.getInstance().getDensity(), 0));
		schedulingPickLayout.setCalendarBackground(new CalendarBackgroundDrawable(Color.WHITE, 12 * AppContext.getInstance().getDensity(), 4 * AppContext.getInstance().getDensity(), 0));
		statisticsPickLayout.setCalendarBackground(new CalendarBackgroundDrawable(Color.WHITE, 12 * AppContext.getInstance().getDensity(), 4 * AppContext.getInstance().getDensity(), 0));
		signinPickLayout.setCalendarBackground(new CalendarBackgroundDrawable(Color.WHITE, 12 * AppContext.getInstance().getDensity(), 4 * AppContext.getInstance().getDensity(), 0));
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	@Override
	protected boolean isModuleMain() {
		return true;
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}

	@Override
	public void onBackPressed() {
		// Only the three calendar pickers are checked here; in any other case Back falls through
		// to the default behaviour.
		if(currentFragment == signInFragment && signinPickLayout.getVisibility() == View.VISIBLE) {
			signinPickLayout.setVisibility(View.GONE);
		} else 	if(currentFragment == statisticsFragment && statisticsPickLayout.getVisibility() == View.VISIBLE) {
			statisticsPickLayout.setVisibility(View.GONE);
		} else 	if(currentFragment == schedulingFragment && schedulingPickLayout.getVisibility() == View.VISIBLE) {
			schedulingPickLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// The previous fragment is hidden before the new one is chosen, so only one fragment in
		// the container is visible at a time.
		hideFragment(currentFragment);
		// 只有排班显示右边栏
		getHeadBar().setRightVisible(checkedId == R.id.schedulingRadio);
		getHeadBar().setRight2Visible(checkedId == R.id.schedulingRadio);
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

	/**
	 * setArguments has to come before addFragment, because a Fragment's arguments cannot be set
	 * once it is attached.
	 */
	private void showSignInFragment() {
		if(signInFragment == null) {
			signInFragment = new SignInFragment();
			Bundle arg = new Bundle();
			arg.putString("dayString", date);
			signInFragment.setArguments(arg);
			addFragment(R.id.content, signInFragment);
			signInFragment.bindCalendarPicker(signinPickLayout);
		}
		currentFragment = signInFragment;
		getHeadBar().setTitleText(signInFragment.getTitle());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, calendarIcon, null);
		showFragment(currentFragment);	
	}

	private void showStatisticsFragment() {
		//店长或班组管理员查看统计，其他成员查看个人统计
		if(isShiftGroupAdmin == true) {
			if(statisticsFragment == null) {
				statisticsFragment = new StatisticsFragment();
				Bundle arg = new Bundle();
				arg.putString("dayString", date);
				statisticsFragment.setArguments(arg);
				addFragment(R.id.content, statisticsFragment);
				statisticsFragment.bindCalendarPicker(statisticsPickLayout);
			}
			currentFragment = statisticsFragment;
			getHeadBar().setTitleText(statisticsFragment.getTitle());
		} else {
			if(statisticsByUserFragment == null) {
				statisticsByUserFragment = new StatisticsByUserFragment();
				Bundle arg = new Bundle();
				arg.putString("dayString", date);
				statisticsByUserFragment.setArguments(arg);
				addFragment(R.id.content, statisticsByUserFragment);
				statisticsByUserFragment.bindMonthPicker(monthPickLayout, null);
			}
			currentFragment = statisticsByUserFragment;
			// This view's title is the selected month rather than a fragment title.
			getHeadBar().setTitleText(statisticsByUserFragment.getMonth());
		}
		getHeadBar().getTitleView().setCompoundDrawables(null, null, calendarIcon, null);
		showFragment(currentFragment);	
	}

	private void showSchedulingFragment() {
		if(schedulingFragment == null) {
			schedulingFragment = new SchedulingFragment();
			addFragment(R.id.content, schedulingFragment);
			schedulingFragment.bindCalendarPicker(schedulingPickLayout);
			// The scheduling fragment is the only one that receives the filter layout.
			schedulingFragment.bindFilterLayout(filterLayout);
		}
		currentFragment = schedulingFragment;
		getHeadBar().setTitleText(schedulingFragment.getTitle());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, calendarIcon, null);
		showFragment(currentFragment);	
	}

	private void showSettingFragment() {
		if(settingFragment == null) {
			settingFragment = new SettingFragment();
			addFragment(R.id.content, settingFragment);
		}
		currentFragment = settingFragment;
		getHeadBar().setTitleText("设置");
		// Settings has no picker, so the calendar icon is removed from the title.
		getHeadBar().getTitleView().setCompoundDrawables(null, null, null, null);
		showFragment(currentFragment);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_main_layout);
		initView();
		// loadUserRole runs after initView because applyUserRole uses radioGroup and shows
		// fragments in the layout that initView prepared.
		loadUserRole();
		
		attendancePresenter = new AttendancePresenter();
		attendancePresenter.setListening(true);
		
		IntentFilter filter = new IntentFilter();
		// Both Wi-Fi actions are registered here and unregistered in onDestroy, and the receiver
		// checks the action again before it acts.
		filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, filter);
		AppSession.getInstance().reload();
	}
	
	@Override
	protected void onDestroy() {
		
		// This pairs with registerReceiver in onCreate; Android reports a leaked receiver if one
		// is still registered when the activity is destroyed.
		unregisterReceiver(wifiReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) || 
				android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				//刷新考勤首页打卡点wifi
				if (signInFragment != null) {
					signInFragment.refresh();
				}
				//刷新考勤设置界面wifi
				if (settingFragment != null) {
					settingFragment.refresh();
				}
			}
		}
	};
	
	private void loadUserRole() {
		// When offline, the request is skipped and applyUserRole works from whatever role
		// AttendanceModule already holds.
		if (NetworkUtil.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams(AppContext.baseUrl);
			// JsonCallback parses the response as a Role, and the progress dialog covers the
			// request from handStart to handFinish.
			HttpHelper.post(AppContext.getInstance(), "AttendancesShift/GetUserPermission", params, new JsonCallback(Role.class, false, false) {
				@Override
				protected void handStart() {
					showMyDialog();
				}
				
				public void onRoleLoaded(Role role) {
					AttendanceModule.getInstance().setUserRole(role);
					// The role is stored even after the activity is destroyed, but the UI is
					// updated only while the activity is alive.
					if (!isDestroy()) {
						applyUserRole();
					}
				}
				
				@Override
				public void onSuccess(Object o) {
					onRoleLoaded((Role) o);
				}
				
				@Override
				protected void handFinish() {
					closeMyDialog();
				}
				
				@Override
				public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
					super.onError(errorType, msg);
					// After a failure the screen still opens, using the role already stored in
					// AttendanceModule.
					ToastUtil.show("获取用户权限失败");
					if (!isDestroy()) {
						applyUserRole();
					}
				}
			});
		} else {
			applyUserRole();
		}
	}
	
	private void applyUserRole() {
		// The tabs become visible only here, once the role is known or the load has failed.
		radioGroup.setVisibility(View.VISIBLE);
		//根据权限决定显示的功能
		isStoreAdmin = (AttendanceModule.getInstance().getUserRole().IsStoreAdmin == 1);
		// A store admin also counts as a shift group admin, so IsStoreAdmin 1 with
		// IsShiftGroupAdmin 0 gives true; any value other than 1 counts as false.
		isShiftGroupAdmin = (AttendanceModule.getInstance().getUserRole().IsStoreAdmin == 1) || (AttendanceModule.getInstance().getUserRole().IsShiftGroupAdmin == 1);
		if (!isStoreAdmin) {
			((RadioButton)findViewById(R.id.settingRadio)).setVisibility(View.GONE);
		}
		// The starting tab is shown directly, because radioGroup was checked in initView without
		// firing the listener.
		if (position == 0) {
			showSignInFragment();
		} else {
			showStatisticsFragment();
		}
		// Clearing date means the launcher's day reaches only the fragment created in this first
		// showing.
		date = null;
	}
	
	public void setAttendanceState(AttendancePresenter.AttendanceState state, boolean isBackgroundCaculate) {
		attendancePresenter.setAttendanceState(state, isBackgroundCaculate);
	}
	
	public void updateSignInPoints(List<SignInPoint> pointList1, List<SignInPoint> pointList2) {
		// This requires the sign-in fragment to exist, which means the sign-in tab has been shown
		// at least once.
		signInFragment.updateSignInPoints(pointList1, pointList2);
	}
}
