/*
 * Shows the wrong-answer book as two swipeable tabs, one for the user's own mistakes and one for
 * everyone's. Both pages are WrongRecordFragment2 instances that differ only in the type argument,
 * 1 or 2, and share the PapersId from the intent. Once setupWithViewPager links the tab bar to the
 * pager, tab titles come from tabTitles through getPageTitle.
 */
package com.tormerex.cloud.module.exam.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.module.exam.fragment.WrongRecordFragment2;
import com.tormerex.cloud.util.LogManager;

/**错题本
 */
public class ExamWrongRecordActivity extends BaseActivity {
	
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private WrongRecordPagerAdapter pagerAdapter;
	private String[] tabTitles = new String[] { "我的错题", "所有人错题" };
	
	private String papersId;
	private WrongRecordFragment2 myWrongFragment;
	private WrongRecordFragment2 allWrongFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exam_wrong_record);
		papersId = getIntent().getStringExtra("PapersId");
		LogManager.debug("PapersId-----"+papersId);
		getHeadBar().setTitleText("错题本");
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit of 2 keeps both pages alive while the other one is shown, so switching tabs does
		// not rebuild them.
		viewPager.setOffscreenPageLimit(2);
		tabLayout = (TabLayout) findViewById(R.id.tabView);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		pagerAdapter = new WrongRecordPagerAdapter(getSupportFragmentManager());
		// Picking a tab moves the pager to the same position.
		tabLayout.setOnTabSelectedListener(new OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(Tab tab) {}
			
			@Override
			public void onTabSelected(Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}
			
			@Override
			public void onTabReselected(Tab tab) {
			}
		});
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		
	}
	
	
	/**错题本适配器**/
	class WrongRecordPagerAdapter extends FragmentPagerAdapter{

		public WrongRecordPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count follows the title array, which has two entries.
			return tabTitles.length;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment and stores it in the matching field: position 0 gets
			// type 1 and position 1 gets type 2.
			Fragment fragment = null;
			if (position==0) {
				myWrongFragment = new WrongRecordFragment2();
				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				bundle.putString("PapersId", papersId);
				myWrongFragment.setArguments(bundle);
				fragment = myWrongFragment;
			}else if(position==1){
				allWrongFragment = new WrongRecordFragment2();
				Bundle bundle = new Bundle();
				bundle.putString("type", "2");
				bundle.putString("PapersId", papersId);
				allWrongFragment.setArguments(bundle);
				fragment = allWrongFragment;
			}else {
				fragment = myWrongFragment;
			}
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			LogManager.debug("TITLES----"+tabTitles[position]);
			return tabTitles[position];
		}
		
	}
	
}
