/*
 * Filters an attendance schedule, received through the Intent as a list of groups plus a list of
 * day labels, by a search keyword and shows the matching people in an expandable list. The adapter
 * is bound once to filteredGroups, so every search clears and refills that same list instead of
 * replacing it. Committing a keyword runs filterGroups synchronously; committing an empty search
 * clears the results and hides the list, and the empty-commit button closes the screen.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.attendance.GroupScheduling;
import com.tormerex.cloud.module.attendance.adapter.GroupSchedulingAdapter;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索排班窗口
 * 
 */
public class AttendanceSchedulingSearchActivity extends BaseActivity {

	private EmptyView emptyView;
	private SearchView searchView;
	private ExpandableListView expandableListView;

	private View listLayout;
	private View progressLayout;

	private String keyword;
	private List<String> dayStrings;
	/**
	 * The full, unfiltered groups; the initial empty list is replaced by the Intent's data in
	 * initView.
	 */
	private List<GroupScheduling.Group> groups = new ArrayList<>();
	/**
	 * Shared with the adapter by reference, so it must be changed in place with clear and add, not
	 * reassigned.
	 */
	private List<GroupScheduling.Group> filteredGroups = new ArrayList<>();
	private GroupSchedulingAdapter adapter;

	@Override
	protected boolean startWithAnimation() {
		return false;
	}

	@Override
	protected boolean finishWithAnimation() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_scheduling_search_layout);
		initView();
	}

	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	private void initView() {
		dayStrings = getIntent().getStringArrayListExtra("dayStrings");
		groups = (List<GroupScheduling.Group>) getIntent().getSerializableExtra("data");
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(true);
		searchView.setHint("搜索人员/部门/岗位/班次");

		MaterialProgressView progressBar = (MaterialProgressView) findViewById(R.id.progressBar);
		// Tints the spinner with the theme's colorAccent, falling back to black; the TypedArray is
		// recycled right after reading.
		TypedArray ta = getTheme().obtainStyledAttributes(new int[] { R.attr.colorAccent });
		progressBar.setColorSchemeColors(ta.getColor(0, Color.BLACK));
		ta.recycle();
		progressBar.setProgressStyle(1);

		listLayout = findViewById(R.id.listLayout);
		progressLayout = findViewById(R.id.progressLayout);
		// Both layouts start hidden and only appear once a non-empty keyword is committed.
		listLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);

		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		adapter = new GroupSchedulingAdapter(mContext, filteredGroups);
		adapter.setDates(dayStrings);
		expandableListView.setAdapter(adapter);

		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void onSearch(String keyword) {
				AttendanceSchedulingSearchActivity.this.keyword = keyword;
				if (!TextUtils.isEmpty(AttendanceSchedulingSearchActivity.this.keyword)) {
					listLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					filterGroups(AttendanceSchedulingSearchActivity.this.keyword);
				} else {
					// Clearing the shared list and notifying the adapter empties the visible
					// results before the layouts are hidden.
					filteredGroups.clear();
					adapter.notifyDataSetChanged();

					listLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}
			}
		});
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {

			@Override
			public boolean isCommitEnabled() {
				return true;
			}

			@Override
			public void onEmptyCommit() {
				// With no keyword entered, the commit button acts as cancel and closes the screen.
				destroyCurrentActivity();
			}

			@Override
			public String getCommitText() {
				return "取消";
			}
		});
	}

	/**
	 * A group is kept only if at least one of its SchedulingOneDetail items has a UserName,
	 * Station or ShiftName containing the keyword as a case-sensitive substring; those items go
	 * into the group's filterList. For example, keyword 早 keeps an item whose ShiftName is 早班 even
	 * if its UserName is empty.
	 */
	private void filterGroups(String keyword) {
		filteredGroups.clear();
		for (int i = 0; i < groups.size(); i++) {
			// filterList lives on the group objects themselves, so it is reset on each search to
			// hold only the latest keyword's matches.
			groups.get(i).filterList.clear();
			boolean add = false;
			for (int j = 0; j < groups.get(i).SchedulingOneDetail.size(); j++) {
				GroupScheduling.Item item = groups.get(i).SchedulingOneDetail.get(j);
				// && binds tighter than ||, so each field is checked for null or empty before
				// contains is called on it.
				if (!TextUtils.isEmpty(item.UserName) && item.UserName.contains(keyword)
						|| !TextUtils.isEmpty(item.Station) && item.Station.contains(keyword)
						|| !TextUtils.isEmpty(item.ShiftName) && item.ShiftName.contains(keyword)) {
					groups.get(i).filterList.add(groups.get(i).SchedulingOneDetail.get(j));
					add = true;
				}
			}
			if (add)
				filteredGroups.add(groups.get(i));
		}
		adapter.notifyDataSetChanged();
		// Filtering runs on the calling thread, so the progress layout shown in onSearch is hidden
		// again as soon as the loop ends.
		progressLayout.setVisibility(View.GONE);
		if (filteredGroups.isEmpty()) {
			emptyView.showSearchEmpty();
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		// Every matching group is expanded so its filtered items show without a tap.
		for (int i = 0; i < filteredGroups.size(); i++)
			expandableListView.expandGroup(i);
	}
}
