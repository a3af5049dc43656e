package com.tormerex.cloud.worklog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.MyWorkLog;
import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.bean.WorklogPlan;
import com.tormerex.cloud.manager.RedDotManager;
import com.tormerex.cloud.listener.NetworkListener;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.service.AppService;
import com.tormerex.cloud.view.GuideView;
import com.tormerex.cloud.worklog.R;
import com.tormerex.cloud.worklog.manager.WorklogManager;
import com.tormerex.cloud.worklog.fragment.WorklogFragment2;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class WorklogMainActivity extends BaseActivity implements NetworkListener {

	private final static String[] TAB_TITLES = {"今日", "本周", "本月"};

	private WorklogFragment2 dayFragment;
	private WorklogFragment2 weekFragment;
	private WorklogFragment2 monthFragment;
	private TabLayout tabLayout;
	private TextView sendCountView;
	private TextView receiveCountView;
	private View sendView;
	private View receiveView;
	private ViewPager viewPager;
	private WorklogPagerAdapter pagerAdapter;
	private MyWorkLog workLog;
	private boolean loadFailed;
	private boolean showGuide;
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadWorkLogs();
		}
	};

	@Override
	public void onNetworkChanged(NetworkState oldState, NetworkState newState) {
		// retry the failed load once the network is back
		if (loadFailed && newState != NetworkState.NONE) {
			loadFailed = false;
			loadWorkLogs();
		}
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
	protected boolean darkStatusBar() {
		return false;
	}
	
	@Override
	protected boolean showGuideView() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_activity_my_worklog_layout);
		initViews();
	}
	
	private void initViews() {
		getHeadBar().applyTheme(CustomTheme.GREEN);
		getHeadBar().setTitleText("我的日志");
		// The guide is shown only on the first launch, because the flag is cleared as soon as it
		// has been set up.
		showGuide = PrefUtil.getBoolean(mContext, true, "myWorklogGuide", true);
		if (showGuide) {
			getGuideView().setGuideLayout(R.layout.worklog_view_worklog_guide_layout);
			PrefUtil.putBoolean(mContext, true, "myWorklogGuide", false);
		}
		sendCountView = (TextView) findViewById(R.id.newSendView);
		receiveCountView = (TextView) findViewById(R.id.newReceiveView);
		sendView = findViewById(R.id.mySendView);
		receiveView = findViewById(R.id.myReceiveView);
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(MySendWorklogActivity.class);
			}
		});
		receiveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(MyReceiveWorklogActivity.class);
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// All three tabs stay alive, so the fragment fields keep pointing at attached fragments
		// that loadWorkLogs can update.
		viewPager.setOffscreenPageLimit(3);
		pagerAdapter = new WorklogPagerAdapter(getSupportFragmentManager());
		tabLayout = (TabLayout) findViewById(R.id.tabView);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        IntentFilter filter = new IntentFilter();
        // Any of these broadcasts triggers a full reload, so every tab reflects added, deleted or
        // drafted logs.
        filter.addAction("com.tormerex.dudu.action.AddWorkLog");
        filter.addAction("com.tormerex.dudu.action.DelWorkLog");
        filter.addAction("com.tormerex.dudu.action.CancelToDraftWorkLog");
        registerReceiver(refreshReceiver, filter);
        loadWorkLogs();
        // Unregistered in onDestroy together with the receiver.
        AppService.registerNetworkListener(this, true);
	}
	
	private void refreshRedDots() {
		// Count 1 is the sent badge and 2 is the received badge, both from the same source. A
		// badge is hidden when its count is zero.
		int sendCount = RedDotManager.getInstance().getCount("P100170000", 1);
		sendCountView.setText(sendCount + "");
		sendCountView.setVisibility(sendCount > 0 ? View.VISIBLE : View.GONE);
		int receiveCount = RedDotManager.getInstance().getCount("P100170000", 2);
		receiveCountView.setText(receiveCount + "");
		receiveCountView.setVisibility(receiveCount > 0 ? View.VISIBLE : View.GONE);
	}
	
	class WorklogPagerAdapter extends FragmentPagerAdapter {

		private Map<String, WorklogFragment2> fragmentCache = new HashMap<>();
		
		public WorklogPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TAB_TITLES[position];
		}
		
		public int getCount() {
			return TAB_TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each tab's fragment is created once and kept in a field. If the logs have already
			// loaded, they are passed in the arguments. Otherwise the fragment receives them later
			// through setWorkLog.
			Fragment fragment = null;
			if(position==0) {
				if(dayFragment == null){
					dayFragment = new WorklogFragment2();
					Bundle bun = new Bundle();
					bun.putInt("type", position);
					if(workLog != null){
						bun.putSerializable("worklog", workLog);
					}
					dayFragment.setArguments(bun);
				}
				fragment=dayFragment;
			} else if(position==1){
				if(weekFragment == null){
					weekFragment = new WorklogFragment2();
					Bundle bun = new Bundle();
					bun.putInt("type", position);
					if(workLog != null){
						bun.putSerializable("worklog", workLog);
					}
					weekFragment.setArguments(bun);
				}
				fragment=weekFragment;
			} else if(position==2){
				if(monthFragment == null){
					monthFragment = new WorklogFragment2();
					Bundle bun = new Bundle();
					bun.putInt("type", position);
					if(workLog != null){
						bun.putSerializable("worklog", workLog);
					}
					monthFragment.setArguments(bun);
				}
				fragment=monthFragment;
			}
			return fragment;
		}
	}
	
	private void loadWorkLogs() {
        RequestParams params = new RequestParams(AppContext.defaultParams);
        HttpHelper.request(mContext, "mWorkLog/GetMyWorkLogsByDate", params, new JsonCallback<MyWorkLog>(MyWorkLog.class) {

            @Override
            public void onResult(MyWorkLog data) {
                workLog = data;
                loadFailed = false;
                // Only fragments that already exist get the data and have their plan saved.
                // Fragments created later read workLog from their arguments.
                if(dayFragment!=null){
                	dayFragment.setWorkLog(workLog);
                	if(workLog.dateLog!=null){
                		WorklogManager.getInstance().savePlan(new WorklogPlan(workLog.dateLog));
                	}
                }
                if(weekFragment!=null){
                	weekFragment.setWorkLog(workLog);
                	if(workLog.weekLog!=null){
                		WorklogManager.getInstance().savePlan(new WorklogPlan(workLog.weekLog));
                	}
                }
                if(monthFragment!=null){
                	monthFragment.setWorkLog(workLog);
                	if(workLog.monthLog!=null){
                		WorklogManager.getInstance().savePlan(new WorklogPlan(workLog.monthLog));
                	}
                }
            }
            
            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String error) {
            	super.onError(errorType, error);
            	// Marks the load for a retry when the network comes back; see onNetworkChanged.
            	loadFailed = true;
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        refreshRedDots();
		if (showGuide) {
			// Delayed by 200 ms so the tab bar and the day fragment's anchor view are laid out
			// before they are highlighted.
			post(new Runnable() {
				@Override
				public void run() {
					getGuideView().addHighlight(tabLayout, new GuideView.GuideHighlight(-1));
					// The padding is given in dp and scaled to pixels, e.g. 6 at density 2.0
					// becomes 12 px.
					getGuideView().addHighlight(dayFragment.getAnchorView(), new GuideView.GuideHighlight(getResources().getDrawable(R.drawable.worklog_img_white_circle), new int[] {
							(int)(6 * AppContext.getInstance().getDensity()),
							(int)(12 * AppContext.getInstance().getDensity()),
							(int)(6 * AppContext.getInstance().getDensity()),
							(int)(12 * AppContext.getInstance().getDensity()),
					}));
				}
			}, 200);
			// Cleared so later resumes in this activity do not add the highlights again.
			showGuide = false;
		}
    }
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
        AppService.registerNetworkListener(this, false);
		super.onDestroy();
	}
	
	@Override
	protected void onRedDotChanged(String sourceId, int oldCount, int newCount) {
		super.onRedDotChanged(sourceId, oldCount, newCount);
		// Badges are refreshed only for this source, and only when the old count is -1 or 2.
		if (TextUtils.equals("P100170000", sourceId) && (oldCount == -1 || oldCount == 2)) {
			refreshRedDots();
		}
	}
}
