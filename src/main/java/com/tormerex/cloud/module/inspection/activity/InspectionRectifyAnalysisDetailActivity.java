/*
 * Shows two tabs of RectifyTreeFragment in a ViewPager: position 0 is created with type 0 and
 * autoLoad true, and position 1 with type 1 and autoLoad false. Each fragment reports its count
 * through OnCountChangeListener, and that count is appended to its tab title. The second tab asks
 * its fragment to load when it is selected. instantiateItem re-attaches the listener and updates
 * the cached reference whenever the pager returns a fragment instance other than the cached one.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.fragment.RectifyTreeFragment;
import com.tormerex.cloud.module.inspection.fragment.RectifyTreeFragment.OnCountChangeListener;

public class InspectionRectifyAnalysisDetailActivity extends BaseActivity {
	
	/**
	 * Array order fixes the tab positions, the page count and the base text that counts are
	 * appended to.
	 */
	private String[] tabTitles = new String[] { "需整改", "已整改" };
	private TabPagerAdapter pagerAdapter;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_rectify_analysis_detail_layout);
		setupTabs();
	}
	
	private void setupTabs(){
		getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText("整改明细");
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		viewPager.setAdapter(pagerAdapter);
		// With two pages, a limit of 2 keeps both fragments alive while either tab is shown.
		viewPager.setOffscreenPageLimit(2);
		// Tab texts come from getPageTitle, so tabTitles supplies the initial labels.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new OnTabSelectedListener() {
			@Override
			public void onTabUnselected(Tab tab) {
			}
			@Override
			public void onTabSelected(Tab tab) {
				// The done fragment was created without autoLoad, so selecting its tab is what
				// asks it to load.
				if (tab.getPosition() == 1) {
					doneFragment.loadDataIfNeeded();
				}
			}
			@Override
			public void onTabReselected(Tab tab) {
			}
		});
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	
	/**
	 * Cached tab fragments, set by createFragment and replaced in instantiateItem when the pager
	 * supplies a different instance.
	 */
	private RectifyTreeFragment todoFragment,doneFragment;
	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int p) {
			return createFragment(p);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			// The pager can return a fragment already held by the FragmentManager instead of the
			// getItem result. When that instance differs from the cache, it gets a listener and
			// becomes the cached one, so tab selection and count updates reach the live fragment.
			if ((position == 1 ? doneFragment : todoFragment) != item) {
				final int index = position;
				final String title = tabTitles[position];
				RectifyTreeFragment f = (RectifyTreeFragment) item;
				f.setListener(new OnCountChangeListener() {
					@Override
					public void onCountChanged(int count) {
						// A count of 5 turns the tab into its base title followed by "(5)".
						tabLayout.getTabAt(index).setText(title+"("+count+")");
					}
				});
				if (position == 1) {
					doneFragment = f;
				} else {
					todoFragment = f;
				}
			}
			return item;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
		
		@Override
		public int getCount() {
			return tabTitles.length;
		}

		public BaseFragment createFragment(int p) {
			if (p == 1) {
				if (doneFragment == null) {
					doneFragment = new RectifyTreeFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("autoLoad", p == 0);
					bundle.putInt("type", 1);
					doneFragment.setArguments(bundle);
					doneFragment.setListener(new OnCountChangeListener() {
						@Override
						public void onCountChanged(int count) {
							tabLayout.getTabAt(1).setText("已整改("+count+")");
						}
					});
				}
				return doneFragment;
			}else {
				if (todoFragment == null) {
					todoFragment = new RectifyTreeFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("autoLoad", p == 0);
					bundle.putInt("type", 0);
					todoFragment.setArguments(bundle);
					todoFragment.setListener(new OnCountChangeListener() {
						@Override
						public void onCountChanged(int count) {
							tabLayout.getTabAt(0).setText("需整改("+count+")");
						}
					});
				}
				return todoFragment;
			}
		}
	}
}
