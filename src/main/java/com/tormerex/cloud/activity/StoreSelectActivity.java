/*
 * Lets the user pick stores from one or two tabbed lists, each a StoreListFragment that reports
 * taps back through the SelectListener callbacks implemented here. onCreate reads intent extras
 * (ids to hide, preselected ids, single-select, id-or-object return, whether to show the head
 * tab), then builds the header bar and the pager. In single-select mode a tap ends the activity at
 * once with the chosen store. Otherwise checks accumulate in selectIds, which the fragments also
 * read through isSelected, until the header's right button returns the whole selection.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.data.AccountUtil;
import com.tormerex.cloud.bean.Store;
import com.tormerex.cloud.core.R;
import com.tormerex.cloud.fragment.StoreListFragment;
import com.tormerex.cloud.sortkey.ToastUtil;

import java.util.ArrayList;

public class StoreSelectActivity extends BaseActivity implements StoreListFragment.SelectListener {

	/**
	 * returnIds makes results carry id strings instead of Store objects; showHead adds the extra
	 * first tab.
	 */
	public boolean returnIds = false,singleSelect =false,showHead = false;
	/**
	 * Both lists are replaced by the intent's lists in onCreate and are read by the fragments
	 * through isSelected and isHidden.
	 */
	public ArrayList<String> hideIds = new ArrayList<String>(),selectIds = new ArrayList<String>();

	public StoreSelectActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	@Override
	public void onItemChecked(String id,boolean isChecked,StoreListFragment fragment) {
		// Empty or null ids are ignored in both modes.
		if(!TextUtils.isEmpty(id)){
			if(singleSelect){	//单选
				Intent intent = new Intent();
				// If the id is not found, the activity stays open and only a toast is shown.
				Store store = AccountUtil.getStore(id);
				if(store != null){
					if(returnIds){
						intent.putExtra("selectId", store.Id);
					} else {
						intent.putExtra("selectStore", store.clone(false));
					}
					setResult(RESULT_OK, intent);
					destroyCurrentActivity();
				} else {
					ToastUtil.showToast("获取门店信息失败");
				}
			} else {
				if(isChecked){
					// The contains check keeps selectIds free of duplicates, so checking one id
					// twice still counts 1.
					if(!selectIds.contains(id)){
						selectIds.add(id);
					}
				} else {
					selectIds.remove(id);
				}
				// Refreshes the count on the confirm button after every change.
				getHeadBar().setRightText("确定("+ selectIds.size() +")");
			}
		}
	}
	
	
	private String[] tabTitles;
	
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private TabLayout tabLayout;
	private StoreListFragment headFragment,storeFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_select_layout);
		Intent intent = getIntent();
		if(intent != null){	//有Intent信息，有选中列表，设置标题
			hideIds = intent.getStringArrayListExtra("hideIds");
			// showHead defaults to true when the extra is absent.
			showHead = intent.getBooleanExtra("showHead", true);
			selectIds = intent.getStringArrayListExtra("selectIds");
			returnIds = intent.getBooleanExtra("requestId", false);
			singleSelect = intent.getBooleanExtra("singleSelect", false);
			singleSelect = intent.getBooleanExtra("singleSelect", false);
			String title = intent.getStringExtra("title");
			getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "选择门店" : title);
		}
		getHeadBar().setRightVisible(!singleSelect);
		// getStringArrayListExtra yields null for a missing extra, so both lists fall back to
		// empty ones before size() and contains() use them.
		if(selectIds == null){
			selectIds = new ArrayList<String>();
		}
		if(hideIds == null){
			hideIds = new ArrayList<String>();
		}
		// getCount and getPageTitle read this array, so its length fixes the number of pages.
		tabTitles = showHead ? new String[]{"总部","门店"} : new String[]{"门店"};
		getHeadBar().setRightText("确定("+ selectIds.size() +")");
		getHeadBar().setRightVisible(!singleSelect);
		getHeadBar().setRightListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty selection is still returned with RESULT_OK.
				if(returnIds){
					intent.putExtra("selectIds", selectIds);
				} else {
					intent.putExtra("selectStores", AccountUtil.getStores(selectIds, true));
				}
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
		//Tab与ViewPager的关联
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With at most two pages, a limit of 2 keeps every page's fragment alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		tabLayout = (TabLayout) this.findViewById(R.id.tabView);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// The tab strip is hidden when only the store page exists.
		tabLayout.setVisibility(!showHead ? View.GONE : View.VISIBLE);
		tabLayout.setupWithViewPager(viewPager);
	}
	
	//tab页的适配器
	public class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
		
		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// With showHead, position 0 gets a type 0 list and position 1 a type 1 list; without
			// it, position 0 gets the type 1 list.
			if(showHead &&  position == 0){
				headFragment = new StoreListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				headFragment.setArguments(bundle);
				headFragment.setSelectListener(StoreSelectActivity.this);
				fragment = headFragment;
			}
			else if((showHead && position == 1) || (!showHead && position == 0)){
				storeFragment = new StoreListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				storeFragment.setArguments(bundle);
				storeFragment.setSelectListener(StoreSelectActivity.this);
				fragment = storeFragment;
			} else {
				fragment = headFragment;
			}
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
		
	}

	@Override
	public boolean isSingleSelect() {
		return singleSelect;
	}


	@Override
	public boolean isSelected(String id) {
		return selectIds.contains(id);
	}

	@Override
	public boolean isHidden(String id) {
		// The null check guards calls made before onCreate has filled hideIds.
		return hideIds != null && hideIds.contains(id);
	}
}
