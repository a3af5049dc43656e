/*
 * Shows the problems recorded for one inspection template over a date range, split into three
 * tabs. onCreate reads the template id, dates and tenant from the intent and then requests the
 * details, sending the id as a one-element JSON array. On success the results are divided by
 * KeyPoint into key and non-key lists, tab titles with counts are built, and only then is the
 * pager adapter created, since its count and titles come from tabTitles. Each tab's fragment is
 * made once and receives its list as the "data" argument.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.inspection.StoreQuestionDetail;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.fragment.StoreProblemFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class InspectionStoreQuestionDetailActivity extends BaseActivity {

	private View contentLayout;
	private EmptyView emptyView;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	private String itemId, startDate, endDate, targetTenantId;
	private String[] tabTitles;
	/**
	 * Lists handed to the tab fragments; the key and non-key lists are filled from the same
	 * response as allDetails.
	 */
	private ArrayList<StoreQuestionDetail> allDetails = new ArrayList<>();
	private ArrayList<StoreQuestionDetail> keyPointDetails = new ArrayList<>();
	private ArrayList<StoreQuestionDetail> nonKeyPointDetails = new ArrayList<>();

	private TabPagerAdapter pagerAdapter;
	private StoreProblemFragment allFragment, keyPointFragment, nonKeyPointFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_inspection_store_question_detail_layout);
		itemId = getIntent().getStringExtra("itemId");
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		targetTenantId = getIntent().getStringExtra("targetTenantId");
		initView();
		loadDetails();
	}

	private void initView() {
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText(getIntent().getStringExtra("inspectionName") + "详情");
		contentLayout = findViewById(R.id.contentLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// With three pages, an offscreen limit of 2 keeps all of them alive whichever tab is
		// selected.
		viewPager.setOffscreenPageLimit(2);
	}

	private void loadDetails() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetTenantId", targetTenantId);
		params.put("BeginTime", startDate);
		params.put("EndTime", endDate);
		params.add("qsc", 1);
		List<String> list = new ArrayList<String>();
		list.add(itemId);
		// inspectIds takes a JSON list; this screen always sends the single itemId.
		params.put("inspectIds", JsonUtils.toJson(list));
		HttpUtil.request(mContext, "Inspection/GetTenantProblemsDetailByTemplateId", params, new ListResponseHandler<StoreQuestionDetail>(StoreQuestionDetail.class, false, false) {

			@Override
			protected void handFinish() {
				closeMyDialog();
			};

			@Override
			protected void handStart() {
				showMyDialog();
			};

			@Override
			public void onError(ErrorInfo error, String error2) {
				super.onError(error, error2);
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The error view is hidden before requesting again so the retry starts
							// from a blank screen.
							emptyView.setVisibility(View.GONE);
							loadDetails();
						}
					});
				} else {
					if (error.getErrorType() == ErrorType.SERVER_ERROR) {
						emptyView.showError(0, error.getMessage());
					} else {
						emptyView.showServerError();
					}
				}
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(List<StoreQuestionDetail> list) {
				allDetails.clear();
				allDetails.addAll(list);
				for (StoreQuestionDetail detail : list) {
					// KeyPoint 1 goes to the key tab and any other value to the non-key tab; for
					// example 5 results with 2 key ones give titles 全部(5), 重点(2), 非重点(3).
					if (detail.KeyPoint == 1) {
						keyPointDetails.add(detail);
					} else {
						nonKeyPointDetails.add(detail);
					}
				}
				tabTitles = new String[] { "全部(" + allDetails.size() + ")", "重点(" + keyPointDetails.size() + ")", "非重点(" + nonKeyPointDetails.size() + ")" };
				contentLayout.setVisibility(View.VISIBLE);
				// The adapter is created only after tabTitles is set, because getCount and
				// getPageTitle read it.
				pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				tabLayout.setupWithViewPager(viewPager);
			}
		});
	}

	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return getFragmentAt(position);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		/**
		 * Position 1 is the key tab, 2 the non-key tab and any other position the full list; each
		 * fragment is kept in a field so repeated requests for a position return the same instance
		 * with the same list.
		 */
		public BaseFragment getFragmentAt(int position) {
			if (position == 1) {
				if (keyPointFragment == null) {
					keyPointFragment = new StoreProblemFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", keyPointDetails);
					keyPointFragment.setArguments(bundle);
				}
				return keyPointFragment;
			} else if (position == 2) {
				if (nonKeyPointFragment == null) {
					nonKeyPointFragment = new StoreProblemFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", nonKeyPointDetails);
					nonKeyPointFragment.setArguments(bundle);
				}
				return nonKeyPointFragment;
			} else {
				if (allFragment == null) {
					allFragment = new StoreProblemFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", allDetails);
					allFragment.setArguments(bundle);
				}
				return allFragment;
			}
		}
	}
}
