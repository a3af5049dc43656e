/*
 * Shows two salary-analysis fragments, a dynamic analysis and a summary, as pages of a ViewPager
 * linked to a fixed-width TabLayout. TabPagerAdapter creates the fragment for each position when
 * the pager asks for it and keeps a reference in a field. titles gives both the page count and the
 * tab labels.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.module.personnel.fragment.SalaryAnalysisFragment;
import com.tormerex.cloud.module.personnel.fragment.SalaryStatisticsSummaryFragment;

/**
 * 薪资统计页面
 */
public class SalaryStatisticsActivity extends BaseActivity {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Order matches the positions in getItem, and the array length is the adapter's page count.
	 */
	private final String[] titles = {"薪资动态分析", "薪资汇总分析"};
	private TabPagerAdapter pagerAdapter;
	private SalaryAnalysisFragment dynamicFragment;
	private SalaryStatisticsSummaryFragment summaryFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_care);

		getHeadBar().setTitleText("员工关怀");
		
		// The view lookups below resolve against this layout.
		setContentView(R.layout.personnel_activity_salary_statistics_layout);
		
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("薪资分析");
		
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// Tab labels come from getPageTitle, i.e. from titles.
		tabLayout.setupWithViewPager(viewPager);
		// Selecting a tab moves the pager to the same position.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				dynamicFragment = new SalaryAnalysisFragment();
				return dynamicFragment;
			} else if (position == 1) {
				summaryFragment = new SalaryStatisticsSummaryFragment();
				return summaryFragment;
			} else {
				return dynamicFragment;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}
}
