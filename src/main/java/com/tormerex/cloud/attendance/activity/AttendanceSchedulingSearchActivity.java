/*
 * Lets the user search one day's scheduling groups, received through the intent, by keyword. A
 * committed non-empty keyword runs filterDetails, which refills each group's filterList and the
 * shared filteredData list that the adapter draws from, then expands every group. An empty keyword
 * clears the results and hides the list. When the search box is empty, its commit button reads
 * "取消" and closes the activity.
 */
package com.tormerex.cloud.attendance.activity;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.attendance.R;
import com.tormerex.cloud.attendance.adapter.SchedulingSearchAdapter;
import com.tormerex.cloud.bean.GroupScheduling;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.cloud.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class AttendanceSchedulingSearchActivity extends BaseActivity {

	private SearchView searchView;

	/**
	 * Full group list taken from the intent's "data" extra in setupViews; filterDetails never
	 * removes groups from it, but it does rewrite each group's filterList.
	 */
	private List<GroupScheduling.Group> schedulingData = new ArrayList<>();

	private View listLayout; // 列表

	private View progressLayout; // 搜索进度

	private ExpandableListView expandableListView;

	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place; assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private List<GroupScheduling.Group> filteredData = new ArrayList<>();

	private SchedulingSearchAdapter adapter;

	private String dayString;

	private String keyword;

	public AttendanceSchedulingSearchActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * These three overrides switch off the base activity's enter and exit animations and its head
	 * bar.
	 */
	@Override
	protected boolean finishWithAnimation() {
		return false;
	}

	@Override
	protected boolean startWithAnimation() {
		return false;
	}

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_scheduling_search_layout);
		setupViews();
	}

	private void setupViews() {
		dayString = getIntent().getStringExtra("dayString");
		schedulingData = (List<GroupScheduling.Group>) getIntent().getSerializableExtra("data");
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(true);
		searchView.setHint("搜索人员/部门/岗位/班次");

		// Tints the progress spinner with the theme's colorAccent, falling back to black if the
		// attribute does not resolve; the TypedArray is recycled once the colour has been read.
		TypedArray attributes = getTheme().obtainStyledAttributes(
				new int[] { com.tormerex.cloud.core.R.attr.colorAccent });
		int primaryColor = attributes.getColor(0, Color.BLACK);
		attributes.recycle();
		MaterialProgressView progressBar = (MaterialProgressView) findViewById(com.tormerex.cloud.core.R.id.progressBar);
		progressBar.setColorSchemeColors(primaryColor);
		progressBar.setSize(1);

		listLayout = findViewById(R.id.listLayout);
		progressLayout = findViewById(R.id.progressLayout);
		// Both layouts stay hidden until a non-empty keyword is committed.
		listLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		adapter = new SchedulingSearchAdapter(mContext, filteredData);
		adapter.setDayString(dayString);
		expandableListView.setAdapter(adapter);

		searchView.setOnSearchListener(new SearchView.SearchListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onSearch(String keyword) {
				AttendanceSchedulingSearchActivity.this.keyword = keyword;
				if (!TextUtils.isEmpty(
						AttendanceSchedulingSearchActivity.this.keyword)) {
					// The progress layout is shown before filtering, and filterDetails hides it
					// again as its last visible step.
					listLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					filterDetails(AttendanceSchedulingSearchActivity.this.keyword);
				} else {
					// An empty keyword empties the shared list and notifies the adapter before
					// hiding both layouts, so no stale rows remain.
					filteredData.clear();
					adapter.notifyDataSetChanged();
					listLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}
			}
		});
		// Controls the commit button shown while the box is empty: it is always enabled, labelled
		// "取消", and finishes this activity.
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onCommitClick() {
				AttendanceSchedulingSearchActivity.this.destroyCurrentActivity();
			}

			@Override
			public boolean isCommitEnabled() {
				return true;
			}

			@Override
			public String getCommitText() {
				return "取消";
			}
		});
	}
	
	/**
	 * A group is kept when any of its items has a UserName, Station or ShiftName containing the
	 * keyword as a case-sensitive substring, and only those items go into its filterList. For
	 * example, a group of three items where one item's ShiftName contains the keyword ends up with
	 * a one-item filterList and is added to filteredData. Groups with no match are left out. The
	 * original group order is preserved.
	 */
	private void filterDetails(String keyword) {
		filteredData.clear();
		for (int i = 0; i < schedulingData.size(); i++) {
			// Reset on every search so matches from an earlier keyword do not pile up.
			schedulingData.get(i).filterList.clear();
			
			boolean contains = false;
			for (int j = 0; j < schedulingData.get(i).SchedulingOneDetail.size(); j++) {
				GroupScheduling.Item item = schedulingData.get(i).SchedulingOneDetail.get(j);
				if ((!TextUtils.isEmpty(item.UserName) && item.UserName.contains(keyword))
						|| (!TextUtils.isEmpty(item.Station) && item.Station.contains(keyword))
						|| (!TextUtils.isEmpty(item.ShiftName) && item.ShiftName.contains(keyword))) {
					contains = true;
					schedulingData.get(i).filterList.add(schedulingData.get(i).SchedulingOneDetail.get(j));
				}
			}
			//只适用schedulingData.size()不大的情况。保证了原数据的顺序
			if (contains) {
				filteredData.add(schedulingData.get(i));
			}
		}
		// The adapter is notified before expandGroup so the list knows the new group count;
		// expanding by index would otherwise refer to groups the list does not have.
		adapter.notifyDataSetChanged();
		progressLayout.setVisibility(View.GONE);
		
		for (int i = 0; i < filteredData.size(); i++) {
			expandableListView.expandGroup(i);
		}
	}
}
