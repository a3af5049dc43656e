/*
 * Shows a store's performance on three tabs, each a fragment in a ViewPager linked to a TabLayout.
 * HQ users see a store chooser, and the picked store comes back in onActivityResult and is passed
 * to all three fragments through setStore. The fragment fields are filled before the pager adapter
 * is set, because getItem returns those same instances.
 */
package com.tormerex.cloud.activity.boss;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.StoreSelectActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Store;
import com.tormerex.cloud.fragment.boss.ProgressFragment;
import com.tormerex.cloud.fragment.boss.RemedyFragment;
import com.tormerex.cloud.fragment.boss.StorePerformanceFragment;

/** 门店经营情况 */
public class StorePerformanceActivity extends BaseActivity {

	// 头部选择门店TextView
	private TextView storeNameView;
	public ViewPager viewPager;
	private StorePerformancePagerAdapter pagerAdapter;
	private StorePerformanceFragment performanceFragment;
	private RemedyFragment remedyFragment;
	private ProgressFragment progressFragment;
	private TabLayout tabLayout;
	/**
	 * Its length sets the tab count, and its order must match the fragment order in getItem.
	 */
	private final String[] tabTitles = new String[] { "门店绩效", "亡羊补牢", "继续前进" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_performance);
		getHeadBar().setTitleText("门店绩效");
		
		LinearLayout store_layout = (LinearLayout) findViewById(R.id.ll_choose_store);
		RelativeLayout chooseStoreLayout = (RelativeLayout) findViewById(R.id.rl_choose_store);
		storeNameView = (TextView) findViewById(R.id.tv_store_name);
		
		// Only HQ users get the chooser and the tenant name; for others the label stays unset and
		// hidden.
		if (AppContext.getInstance().getUserInfo().IsHQ) {
			chooseStoreLayout.setVisibility(View.VISIBLE);
			storeNameView.setText(AppContext.getInstance().getUserInfo().TenantName + "");
		} else {
			chooseStoreLayout.setVisibility(View.GONE);
		}
		store_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StorePerformanceActivity.this, StoreSelectActivity.class);
				intent.putExtra("singleSelect", true);
				// 0x9 identifies this request in onActivityResult.
				startActivityForResult(intent, 0x9);
			}
		});
		
		// The fragments are created once, or taken back from the fragment manager after a restore,
		// and kept, so onActivityResult can pass the chosen store to each of them.
		Fragment restored = findPagerFragment(0);
		// If the fragment manager holds a fragment of another type at a position, a new one is
		// created instead.
		performanceFragment = restored instanceof StorePerformanceFragment ? (StorePerformanceFragment) restored : new StorePerformanceFragment();
		restored = findPagerFragment(1);
		remedyFragment = restored instanceof RemedyFragment ? (RemedyFragment) restored : new RemedyFragment();
		restored = findPagerFragment(2);
	    progressFragment = restored instanceof ProgressFragment ? (ProgressFragment) restored : new ProgressFragment();
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new StorePerformancePagerAdapter(getSupportFragmentManager()); 
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps all three pages alive, so no fragment is destroyed while another tab
		// is shown.
		viewPager.setOffscreenPageLimit(2);
		
		tabLayout = (TabLayout) findViewById(R.id.tabView);
		// Fixed mode shows all three tabs at once instead of scrolling them.
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setupWithViewPager(viewPager);
	}

	private Fragment findPagerFragment(int position) {
		// FragmentPagerAdapter tags each fragment it adds with "android:switcher:", the pager id
		// and the position, so this finds the ones restored with the activity.
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
	}
	
	public class StorePerformancePagerAdapter extends FragmentPagerAdapter {

		public StorePerformancePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0, 1 and 2 map to the three fragments; any other position falls back to
			// the performance fragment.
			return position == 0 ? performanceFragment : (position==1?remedyFragment:(position==2?progressFragment:performanceFragment));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same order as tabTitles.
			return tabTitles[position];
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		// The result code is not checked: any return with data carrying a selectStore extra
		// updates the store on every tab.
		if (requestCode == 0x9 && data != null) {
			Store tenant = (Store) data.getSerializableExtra("selectStore");
			if (tenant != null) {
				storeNameView.setText(tenant.Name + "");
				if(performanceFragment!=null){
					performanceFragment.setStore(tenant);
				}
				if(remedyFragment!=null){
					remedyFragment.setStore(tenant);
				}
				if(progressFragment!=null){
					progressFragment.setStore(tenant);
				}
			}
		}
		// super runs after the store has been passed to the fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
