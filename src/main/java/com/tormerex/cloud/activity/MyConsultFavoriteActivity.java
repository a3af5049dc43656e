/*
 * Shows the user's favourites in two tabs, a news list and a video list, which share one fragment
 * container. Selecting a tab calls switchTab, which hides the current fragment and shows the
 * chosen one. The "tab" intent extra picks the starting tab. Results from screens started here
 * refresh the matching fragment.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.foundation.video.CollectVideoFragment;
import com.tormerex.cloud.module.news.list.NewsListFragment;

public class MyConsultFavoriteActivity extends BaseActivity {

	/**
	 * Fragment now shown in fragmentLayout; null until the first switchTab call.
	 */
	private BaseFragment currentFragment;

	private NewsListFragment newsFragment;
	private CollectVideoFragment videoFragment;

	private TabLayout tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consult_favorite);
		getHeadBar().setTitleText("我的收藏");

		tabLayout = (TabLayout) findViewById(R.id.tabView);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		TabLayout.Tab tab = tabLayout.newTab();
		tab.setText("嘟嘟餐饮观察");
		tabLayout.addTab(tab);

		tab = tabLayout.newTab();
		tab.setText("视频教学");
		tabLayout.addTab(tab);

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// Leaving the news tab pauses any video playing in it.
				if (tab.getPosition() == 0 && newsFragment != null)
					newsFragment.pauseVideo();
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tabLayout.getSelectedTabPosition();
				getHeadBar().setRightVisible(position == 2);
				switchTab(position);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// The starting tab is switched to directly, and selecting it keeps the tab strip in step.
		// For tab 1, onTabSelected then runs switchTab(1) again, which only re-shows the existing
		// fragment.
		int initTab = getIntent().getIntExtra("tab", 0);
		switchTab(initTab);
		TabLayout.Tab initial = tabLayout.getTabAt(initTab);
		if (initial != null)
			initial.select();
	}

	/**
	 * Each fragment is built and added once, then reused. Positions other than 0 and 1 change
	 * nothing.
	 */
	private void switchTab(int position) {
		switch (position) {
		case 0:
			if (newsFragment == null) {
				newsFragment = new NewsListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", -1);
				newsFragment.setArguments(bundle);
				addFragment(R.id.fragmentLayout, newsFragment);
			}
			hideFragment(currentFragment);
			showFragment(newsFragment);
			currentFragment = newsFragment;
			break;

		case 1:
			if (videoFragment == null) {
				videoFragment = new CollectVideoFragment();
				addFragment(R.id.fragmentLayout, videoFragment);
			}
			hideFragment(currentFragment);
			showFragment(videoFragment);
			currentFragment = videoFragment;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			if (requestCode == 1012) {
				newsFragment.notifyMessage(0);

			} else if (requestCode == 200) {
				// The video list reloads only when the returned intent reports a collect change.
				if (data.getBooleanExtra("collect", false) && videoFragment != null)
					videoFragment.refreshData();
			}
		}
	}
}
