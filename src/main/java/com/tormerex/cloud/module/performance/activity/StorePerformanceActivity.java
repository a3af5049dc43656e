/*
 * Shows three performance tabs in a ViewPager and, for users the login info marks as not in a
 * store, lets them pick a store and pushes that tenant id into each tab's fragment. onCreate
 * builds the three fragments, reusing any the fragment manager restored, and hands them to the
 * pager adapter. Selecting the second or third page triggers that fragment's loading. The store
 * picker is started with request code 9, and onActivityResult reads either a Store or an OrgNode
 * from the "selectStore" extra. The fragment fields are shared by onCreate, the adapter and the
 * result handler.
 */
package com.tormerex.cloud.module.performance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Store;
import com.tormerex.cloud.module.organization.StoresIntents;
import com.tormerex.cloud.module.performance.fragment.ForwardPerformanceFragment;
import com.tormerex.cloud.module.performance.fragment.StorePerformanceFragment;
import com.tormerex.cloud.module.performance.fragment.SupplementFragment;

import java.io.Serializable;

public class StorePerformanceActivity extends BaseActivity {

	private TabLayout tabLayout;
	/**
	 * Tab titles: the array length sets the adapter's page count at three, and each index lines up
	 * with the fragment getItem returns for that position.
	 */
	private final String[] tabTitles = {"门店绩效","亡羊补牢","继续前进"};
	private StorePerformanceFragment storePerformanceFragment;
	private SupplementFragment remedyFragment;
	private ForwardPerformanceFragment progressFragment;
	private PerformancePagerAdapter pagerAdapter;
	/**
	 * Public so code outside the activity can reach the pager.
	 */
	public ViewPager pager;

	private TextView storeNameView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 9 matches the picker started by the choose-store click listener. Any result that
		// carries data is handled, whatever its resultCode.
		if (requestCode == 9 && data != null) {
			String tenantId = null;
			String tenantName = null;
			Serializable selectStore = data.getSerializableExtra("selectStore");
			if (selectStore instanceof Store) {
				Store store = (Store) selectStore;
				tenantId = store.Id;
				tenantName = store.Name;
			} else if (selectStore instanceof OrgNode) {
				OrgNode orgNode = (OrgNode) selectStore;
				tenantId = orgNode.Id;
				tenantName = orgNode.Name;
			}
			// tenantId stays null when the extra is neither a Store nor an OrgNode, and then the
			// label and the tabs are left unchanged.
			if (tenantId != null) {
				storeNameView.setText(tenantName);
				// Each fragment field is null-checked before the new tenant is pushed to it.
				if (storePerformanceFragment != null) {
					storePerformanceFragment.changeTenant(tenantId);
				}
				if (remedyFragment != null) {
					remedyFragment.setTenantId(tenantId);
				}
				if (progressFragment != null) {
					progressFragment.changeTenant(tenantId);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.performance_activity_store_performance_layout);
		getHeadBar().setTitleText("门店绩效");
		LinearLayout chooseStoreLayout = (LinearLayout) findViewById(R.id.ll_choose_store);
		RelativeLayout rlChooseStore = (RelativeLayout) findViewById(R.id.rl_choose_store);
		storeNameView = (TextView) findViewById(R.id.tv_store_name);
		// The picker row appears only for logins marked as not in a store, and its label starts
		// with the login's tenant name.
		if (App.getInstance().getLoginInfo().isNotInStore()) {
			rlChooseStore.setVisibility(View.VISIBLE);
			storeNameView.setText(App.getInstance().getLoginInfo().TenantName + "");
		}else {
			rlChooseStore.setVisibility(View.GONE);
		}
		chooseStoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = StoresIntents.createStoresIntent(mContext, true);
				startActivityForResult(intent, 9);
			}
		});
		// After a restore the pager keeps the fragments the fragment manager brings back, so those
		// are taken instead of new ones.
		Fragment restored = findPagerFragment(0);
		storePerformanceFragment = restored instanceof StorePerformanceFragment ? (StorePerformanceFragment) restored : new StorePerformanceFragment();
		restored = findPagerFragment(1);
		remedyFragment = restored instanceof SupplementFragment ? (SupplementFragment) restored : new SupplementFragment();
		restored = findPagerFragment(2);
		progressFragment = restored instanceof ForwardPerformanceFragment ? (ForwardPerformanceFragment) restored : new ForwardPerformanceFragment();
		pager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new PerformancePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// A limit of 2 keeps both neighbours of any page alive, so all three fragments stay
		// attached and onActivityResult can update them while they are off screen.
		pager.setOffscreenPageLimit(2);
		tabLayout = (TabLayout) findViewById(R.id.tabView);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// The tab labels come from the adapter's getPageTitle.
		tabLayout.setupWithViewPager(pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				//懒加载
				if (position == 1) {
					remedyFragment.loadInitial();
				} else if (position == 2) {
					progressFragment.lazyLoad();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * FragmentPagerAdapter tags the fragments it adds as "android:switcher:<viewId>:<position>",
	 * so this finds pages brought back after a restore. It returns null on a fresh start, and new
	 * fragments are then built.
	 */
	private Fragment findPagerFragment(int position) {
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
	}

	public class PerformancePagerAdapter extends FragmentPagerAdapter {

		public PerformancePagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 2 map to the three fragment fields. Any other position falls back to
			// the store fragment, but getCount limits positions to that range.
			if (position == 0) {
				return storePerformanceFragment;
			} else if (position == 1){
				return remedyFragment;
			}else if (position == 2) {
				return progressFragment;
			} else {
				return storePerformanceFragment;
			}
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes tabTitles directly, so it relies on positions staying below getCount.
			return tabTitles[position];
		}
	}
}
