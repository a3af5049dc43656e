/*
 * Shows a four-tab pager of fill and view progress for the report given by the "code" and
 * "targetDate" extras. FillPagerAdapter builds a FillProgressFragment for the first two pages and
 * a ReportUserListFragment for the last two. Each fragment's bundle carries type 1 or 2, plus the
 * shared code, date and experience flag. instantiateItem records whichever fragment instance the
 * fragment manager actually attaches, and the page-change listener calls lazyLoad on the selected
 * page through those fields. In experience mode a top banner is shown and the status bar is
 * tinted, and its exit closes this screen and opens either the no-data screen or a main report
 * screen.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.report.compare.FillProgressFragment;
import com.tormerex.cloud.module.report.compare.ReportUserListFragment;
import com.tormerex.cloud.util.WindowUtil;

/**
 * 填报进度页面
 */
public class DailyReportFillProgressActivity extends BaseActivity {
	
	/**
	 * Each page fragment is created once in getItem, or restored by the fragment manager, and is
	 * kept here by instantiateItem so onPageSelected can reach it.
	 * A field stays null until the adapter has built that page.
	 */
	private FillProgressFragment fillFragment; // 未填报
	private FillProgressFragment viewFragment; // 已填报
	
	private ReportUserListFragment fillListFragment; // 未查看
	private ReportUserListFragment viewListFragment; // 已查看
	
	/**
	 * Read from the intent in onCreate before initViews runs; a missing extra stays null and is
	 * passed as null into every fragment bundle.
	 */
	private String title;
	private String code;
	private String targetDate;
	
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private FillPagerAdapter pagerAdapter;
	/**
	 * Page positions follow this order and getCount is its length, so the branches in getItem,
	 * instantiateItem and onPageSelected must match it index for index.
	 */
	private String[] tabTitles = new String[] {"未填报", "已填报", "未查看", "已查看"};
	private View experienceHeadView;
	private TextView experienceExitView;
	private boolean isExperience;// 是否是体验中心传过来的数据
	private boolean fromNoDataActivity;// 是否从无数据页面进入


	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_daily_report_fill_progress_layout);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		code = intent.getStringExtra("code");
		targetDate = intent.getStringExtra("targetDate");

		// Both flags default to false when the extra is absent.
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
		initViews();
	}
	
	private void initViews() {
		// String concatenation turns a missing title into the text "null" in front of the suffix.
		getHeadBar().setTitleText(title + "填报/查看进度");
		getHeadBar().applyCustomTheme(CustomTheme.RED);
		
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// 适配器
		pagerAdapter = new FillPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// Tabs are built from the adapter's getPageTitle, so the adapter must already be set on
		// the pager before this call.
		tabLayout.setupWithViewPager(viewPager);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// ViewPager does not fire onPageSelected for the page shown first; only page 0's
				// bundle carries autoLoad. A null field means the adapter has not built that page
				// yet, and the selection then triggers no load.
				if (position == 0) {
					if (fillFragment == null) {
						return;
					}
					fillFragment.lazyLoad();
				} else if (position == 1) {
					if (viewFragment == null) {
						return;
					}
					viewFragment.lazyLoad();
				} else if (position == 2) {
					if (fillListFragment == null) {
						return;
					}
					fillListFragment.lazyLoad();
				} else if (position == 3) {
					if (viewListFragment == null) {
						return;
					}
					viewListFragment.lazyLoad();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		experienceHeadView = addTopView(R.layout.report_experience_head);
		experienceExitView = (TextView) experienceHeadView.findViewById(R.id.experience_exit);
		// The banner view is added in both modes and only its visibility changes, so the exit
		// listener below is attached even when the banner is hidden.
		if (isExperience) {
			experienceHeadView.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarLightMode(getWindow(), true);
			}
		} else {
			experienceHeadView.setVisibility(View.GONE);
		}
		experienceExitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
				// The no-data screen is reopened only when it opened this one; otherwise the
				// login's multi-tenant flag chooses between the two main screens.
				if (fromNoDataActivity) {
					jumpToActivity(DailyReportNoDataActivity.class);
				} else {
					jumpToActivity(App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
				}
			}
		});
	}
	
	/**
	 * The class is inner, not static, so getItem and instantiateItem can read the intent values
	 * and write the activity's fragment fields.
	 */
	class FillPagerAdapter extends FragmentPagerAdapter {

		public FillPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
		

		/*
		 * 返回POSITION_NONE，使notifyDataSetChanged之后重新创建页面
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
			// for the position, and the null checks keep one instance per field. Pages 0 and 2 get
			// type 1, and pages 1 and 3 get type 2.
			if (position == 0) {
				if (fillFragment == null) {
					fillFragment = new FillProgressFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putString("code", code);
					bundle.putString("targetDate", targetDate);
					bundle.putBoolean("isExperience", isExperience);
					bundle.putBoolean("autoLoad", true);
					fillFragment.setArguments(bundle);
				}
				return fillFragment;
			} else if (position == 1) {
				if (viewFragment == null) {
					viewFragment = new FillProgressFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putString("code", code);
					bundle.putString("targetDate", targetDate);
					bundle.putBoolean("isExperience", isExperience);
					viewFragment.setArguments(bundle);
				}
				return viewFragment;
			} else if (position == 2) {
				if (fillListFragment == null) {
					fillListFragment = new ReportUserListFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putString("code", code);
					bundle.putString("targetDate", targetDate);
					bundle.putBoolean("isExperience", isExperience);
					fillListFragment.setArguments(bundle);
				}
				return fillListFragment;
			} else if (position == 3) {
				if (viewListFragment == null) {
					viewListFragment = new ReportUserListFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putString("code", code);
					bundle.putString("targetDate", targetDate);
					bundle.putBoolean("isExperience", isExperience);
					viewListFragment.setArguments(bundle);
				}
				return viewListFragment;
			}
			// Not reached while getCount returns 4.
			return fillFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The result is either a fragment restored by tag or the one from getItem, so each
			// cast must agree with the type getItem builds for that position.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				fillFragment = (FillProgressFragment) item;
			} else if (position == 1) {
				viewFragment = (FillProgressFragment) item;
			} else if (position == 2) {
				fillListFragment = (ReportUserListFragment) item;
			} else if (position == 3) {
				viewListFragment = (ReportUserListFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

	}

}
