/*
 * Hosts a wallet screen whose tabs are chosen by the "type" intent extra. The tabs can be my
 * commissions, commission review, and reward/punishment slips, each backed by a fragment that is
 * created lazily in a shared container. The last tab is the reward/punishment tab, and it carries
 * a custom view with expand and collapse indicators. Tapping that tab again opens a popup of
 * filters, and the filter counts come from a network request. The request is made at startup,
 * again when an "AddRewardOrPunishFragment" broadcast arrives, and again if an earlier request
 * failed. Each tab switch writes two application-level flags that record which commission list is
 * current.
 */
package com.tormerex.cloud.module.wallet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CommonFilter;
import com.tormerex.cloud.bean.wallet.CountResult;
import com.tormerex.cloud.module.wallet.fragment.CommissionListFragment;
import com.tormerex.cloud.module.wallet.fragment.CommissionRequestFragment;
import com.tormerex.cloud.module.wallet.fragment.RewardPunishFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.PopupUtils;
import com.tormerex.cloud.view.CommonFilterContainer;
import com.tormerex.core.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class WalletMainActivity extends BaseActivity implements OnTabSelectedListener{
	
	/**
	 * Keys for flags stored on BaseApplication; exactly one is true while a commission tab is
	 * showing, and both are false on the reward/punishment tab.
	 */
	private static final String MY_RESUME = "my_resume";
	private static final String DEPART_RESUME = "depart_resume";
	private int currentType;
	private TabLayout tabLayout;
	private String[] tabTitles;
	/**
	 * Index of the reward/punishment tab, which is always the last title; only this tab gets the
	 * custom view and the filter popup.
	 */
	private int  defaultTabIndex = -1;
	private CommissionListFragment myCommissionFragment;
	private CommissionRequestFragment departCommissionFragment;
	private RewardPunishFragment rewardPunishFragment;
	private View lineView;
	private View expandView,unexpandView;
	private PopupWindow filterPopup;
	private FrameLayout popupBackground;
	private CommonFilterContainer filterContainer;
	private List<CommonFilter> filters = new ArrayList<CommonFilter>();
	/**
	 * Three states: null before any reply, true after a successful reply, false after an error;
	 * only false triggers a reload when the reward tab is shown.
	 */
	private Boolean rewardCountLoaded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extra defaults to 1; types 2 and 4 get three tabs, type 5 gets one, and every
        // other value falls to two tabs.
        currentType = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.wallet_activity_main_layout);
        getHeadBar().setTitleText(currentType==5?"奖罚单":"我的钱包");
        getHeadBar().setRightText("创建");
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(AddRewardOrPunishActivity.class);
            }
        });
        lineView = findViewById(R.id.line);
        tabLayout = (TabLayout) findViewById(R.id.tabView);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        if(currentType==2){
        	tabTitles = new String[]{"我的提成","提成审核","奖罚单"};
        	defaultTabIndex = 2;
        }else if(currentType==3){
        	tabTitles = new String[]{"我的提成","奖罚单"};
        	defaultTabIndex = 1;
        }else if(currentType==4){
        	tabTitles = new String[]{"我的提成","提成审核","奖罚单"};
        	defaultTabIndex = 2;
        }else if(currentType==5){
            tabTitles = new String[]{"奖罚单"};
            defaultTabIndex = 0;
        } else{
        	tabTitles = new String[]{"我的提成","奖罚单"};
        	defaultTabIndex = 1;
        }
        // Types 1 and 2 get four filters and types 3 and 4 add a fifth for slips sent by me; any
        // other type leaves filters empty, so onTabReselected never opens the popup for it.
        if(currentType==1  || currentType==2){
        	filters.add(new CommonFilter(0, "全部", 0, true));
			filters.add(new CommonFilter(1, "我的奖励", 0, false));
			filters.add(new CommonFilter(2, "我的惩罚", 0, false));
			filters.add(new CommonFilter(3, "抄送我的", 0, false));
			loadRewardCounts();
        }else if(currentType == 3 || currentType==4){
        	filters.add(new CommonFilter(0, "全部", 0, true));
			filters.add(new CommonFilter(1, "我的奖励", 0, false));
			filters.add(new CommonFilter(2, "我的惩罚", 0, false));
			filters.add(new CommonFilter(3, "抄送我的", 0, false));
			filters.add(new CommonFilter(4, "我发送的", 0, false));
			loadRewardCounts();
        }
        // With a single title (type 5) the tab bar is hidden and no listener is attached, so
        // selectTab alone decides the content.
        if(tabTitles.length>1){
        	for(int i=0;i<tabTitles.length;i++){
        		if(i==defaultTabIndex){
        			Tab newTab = tabLayout.newTab().setCustomView(R.layout.wallet_view_tab_custom_layout).setText(tabTitles[i]);
        			tabLayout.addTab(newTab);
        			// expandView and unexpandView are only assigned here, which is why the popup
        			// code touches them only for defaultTabIndex.
        			expandView = newTab.getCustomView().findViewById(R.id.expandView);
        			unexpandView = newTab.getCustomView().findViewById(R.id.unexpandView);
        			unexpandView.setVisibility(View.VISIBLE);
        		}else{
        			tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        		}
        	}
        	// The listener is registered before the programmatic select below, so that select also
        	// routes through onTabSelected.
        	tabLayout.addOnTabSelectedListener(this);
        }else{
        	tabLayout.setVisibility(View.GONE);
        }
        boolean isShowRewardAndPunish = getIntent().getBooleanExtra("showRewardAndPunish", false);

        //如果我回来，需要刷新
        BaseApplication.getInstance().putBoolean(true, MY_RESUME, true);
        BaseApplication.getInstance().putBoolean(true, DEPART_RESUME, true);

	    // For example, type 2 with showRewardAndPunish true gives index 2 and opens the reward
	    // tab; without the extra it stays on tab 0, which TabLayout already has selected.
	    int tabIndex = isShowRewardAndPunish?defaultTabIndex:0;
    	if(tabIndex>0){
    		tabLayout.getTabAt(tabIndex).select();
    	}
    	selectTab(tabIndex);

        registerReceiver(refreshReceiver, new IntentFilter("AddRewardOrPunishFragment"));
    }

    /**
     * After a slip is created elsewhere, this reloads counts (type 5 has no filters, so it skips
     * them) and re-applies the current filter to the list; if the popup was never built, filter 0
     * (all) is used.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(currentType!=5){
        		loadRewardCounts();
        	}
        	if(rewardPunishFragment!=null){
            	if(filterContainer!=null){
            		CommonFilter selected = filterContainer.getSelectedCommonFilter();
            		if(selected!=null){
            			rewardPunishFragment.setRewardType(selected.type);
            		}
            	}else{
            		rewardPunishFragment.setRewardType(0);
            	}
        	}
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }
	
	/**
	 * Maps a tab position to content per type, since the same position means different tabs in the
	 * two- and three-tab layouts.
	 */
	private void selectTab(int position){
		if(currentType==2 || currentType==4){
			if(position==0){//我的提成
				showMyCommissionTab();
			}else if(position==1){//提成审核
				showDepartCommissionTab();
			}else if(position==2){//奖罚单
				showRewardPunishTab();
			}
		}else if(currentType == 5){//奖罚单
		    showRewardPunishTab();
		}else{
			if(position==0){//我的提成
				showMyCommissionTab();
			}else if(position==1){//奖罚单
				showRewardPunishTab();
			}
		}
	}
	
	/**
	 * Each show method creates its fragment only on first use (null check), so repeated calls just
	 * toggle visibility; the header's create button is hidden on commission tabs.
	 */
	private void showMyCommissionTab(){
		getHeadBar().setRightVisible(false);
		BaseApplication.getInstance().putBoolean(true, MY_RESUME, true);
        BaseApplication.getInstance().putBoolean(true, DEPART_RESUME, false);
		if(myCommissionFragment==null){
			myCommissionFragment = new CommissionListFragment();
			Bundle args = new Bundle();
			args.putInt("type", currentType);
			myCommissionFragment.setArguments(args);
			addFragment(R.id.ll, myCommissionFragment);
		}
		showFragment(myCommissionFragment);
		hideFragment(departCommissionFragment);
		hideFragment(rewardPunishFragment);
	}
	
	private void showDepartCommissionTab(){
		getHeadBar().setRightVisible(false);
		BaseApplication.getInstance().putBoolean(true, MY_RESUME, false);
        BaseApplication.getInstance().putBoolean(true, DEPART_RESUME, true);
		hideFragment(myCommissionFragment);
		if(departCommissionFragment==null){
			departCommissionFragment = new CommissionRequestFragment();
			Bundle args = new Bundle();
			args.putInt("type", currentType);
			departCommissionFragment.setArguments(args);
			addFragment(R.id.ll, departCommissionFragment);
		}
		showFragment(departCommissionFragment);
		hideFragment(rewardPunishFragment);
	}
	
	private void showRewardPunishTab(){
		// Only types 3, 4 and 5 may create reward/punishment slips, so the header button is shown
		// just for them.
		getHeadBar().setRightVisible(currentType==3
		        || currentType==4
		        || currentType==5);
		BaseApplication.getInstance().putBoolean(true, MY_RESUME, false);
        BaseApplication.getInstance().putBoolean(true, DEPART_RESUME, false);
		hideFragment(myCommissionFragment);
		hideFragment(departCommissionFragment);
		if(rewardPunishFragment==null){
			rewardPunishFragment = new RewardPunishFragment();
			Bundle args = new Bundle();
			args.putInt("type", currentType);
			rewardPunishFragment.setArguments(args);
			addFragment(R.id.ll, rewardPunishFragment);
		}
		showFragment(rewardPunishFragment);
		// Reference comparison works because autoboxing false yields Boolean.FALSE; a null
		// (request still pending) does not retry.
		if(rewardCountLoaded == Boolean.FALSE){
			loadRewardCounts();
		}
	}

	@Override
	public void onTabSelected(Tab tab) {//点什么tab刷新什么数据
		selectTab(tab.getPosition());
		
	}
	
	@Override
	public void onTabUnselected(Tab tab) {
		
	}
	
	@Override
	public void onTabReselected(final Tab tab) {
		// A second tap on the reward tab opens the filter popup; the popup and its views are built
		// once and reused afterwards.
		if(tab.getPosition()==defaultTabIndex && filters.size()>0){
			if(filterPopup==null){
				filterContainer = new CommonFilterContainer(mContext);
				filterContainer.setFilters(filters);
				filterContainer.setTypeSelectListener(new com.tormerex.cloud.view.CommonFilterContainer.OnTypeSelectListener() {
					@Override
					public void onTypeSelected(CommonFilter commonFilter) {
						// Choosing a filter renames the tab to that filter, filters the list by
						// its type and closes the popup.
						tab.setText(commonFilter.name);
						rewardPunishFragment.setRewardType(commonFilter.type);
						filterPopup.dismiss();
					}
				});
				popupBackground = new FrameLayout(mContext);
				popupBackground.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(filterPopup!=null){
							filterPopup.dismiss();
						}
					}
				});
				// A semi-transparent full-screen background dims the screen behind the filter
				// list; tapping it dismisses the popup.
				popupBackground.setBackgroundColor(Color.parseColor("#4c000000"));
				filterPopup = new PopupWindow(popupBackground, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				filterPopup.setFocusable(true);
				filterPopup.setTouchable(true);
				filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				filterPopup.setOutsideTouchable(true);
				filterPopup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						// Restores the collapsed indicator however the popup closes, whether by
						// selection, background tap or outside touch.
						expandView.setVisibility(View.GONE);
						unexpandView.setVisibility(View.VISIBLE);
					}
				});
				filterPopup.setAnimationStyle(0);
				popupBackground.addView(filterContainer, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			PopupUtils.showPopup(filterPopup,lineView);
			expandView.setVisibility(View.VISIBLE);
			unexpandView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void notifySometingChanged(int type, Bundle data) {
		super.notifySometingChanged(type, data);
		// Type 1 forwards day changes to the my-commission list and type 2 to the review list;
		// either is ignored if that fragment does not exist yet.
		if(type==1){
			if(myCommissionFragment!=null){
				myCommissionFragment.onDayChanged(data);
			}
		}else if(type==2){
			if(departCommissionFragment!=null){
				departCommissionFragment.refreshDayStatus(data);
			}
		}
	}

    private void loadRewardCounts() {
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(mContext, "MyWallet/GetRewardsAndPunishsCount", params,new ObjectResponseHandler(CountResult.class, false, false) {
            // Writes counts into the CommonFilter objects in filters, the same list given to the
            // filter container. Type 0 sums all four counts; for example, reward 3, punish 2, copy
            // 1 and created 4 give 10. That sum includes created slips even when filters has no
            // type 4 entry.
            public void onCountsLoaded(CountResult t) {
            	rewardCountLoaded = true;
            	if (filters.size() > 0) {
					for (CommonFilter filter : filters) {
						int count = 0;
						if (filter.type == 0) {
							count = t.MyPunishCount + t.MyRewardCount +
									t.CopyToMyCount + t.CreateByMyCount;
						} else if (filter.type == 1) {
							count = t.MyRewardCount;
						} else if (filter.type == 2) {
							count = t.MyPunishCount;
						} else if (filter.type == 3) {
							count = t.CopyToMyCount;
						} else if (filter.type == 4) {
							count = t.CreateByMyCount;
						} else {
							continue;
						}
						filter.count = count;
					}
            		// The container exists only after the popup was first opened; before that, the
            		// updated counts are picked up when it is built from filters.
            		if (filterContainer != null) {
						filterContainer.refresh();
					}
            	}
            };
            
            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Marks the failure so the next visit to the reward tab retries the request.
                rewardCountLoaded = false;
            }

            @Override
            public void onSuccess(Object o) {
                onCountsLoaded((CountResult) o);
            }

        });
	}
}
