/*
 * Filters a list of group attendance statistics by a typed keyword and shows the matching groups
 * in an expandable list. The groups arrive through the intent extra "data". initViews wires the
 * search box so each committed text runs filterGroups, which rebuilds filteredGroups and each
 * source group's FilterList. The adapter is built over filteredGroups, so results appear through
 * notifyDataSetChanged. An empty keyword clears the results, and committing an empty box closes
 * the screen.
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
import com.tormerex.cloud.attendance.adapter.GroupStatisticsAdapter;
import com.tormerex.cloud.bean.GroupStatistics;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.cloud.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/** <p>Description：搜索页面</p>
 */
public class AttendanceStatisticsSearchActivity extends BaseActivity {
	
	private SearchView searchView;
	private View listLayout, progressLayout;
	private ExpandableListView expandableListView;
	
	/**
	 * Source groups from the intent; filterGroups rewrites each one's FilterList on every search,
	 * so these objects carry the last search's matches.
	 */
	private List<GroupStatistics> statisticsGroups = new ArrayList<>();
	/**
	 * Groups with at least one match; it is always cleared and refilled, never reassigned, because
	 * it is the list object handed to the adapter in initViews.
	 */
	private List<GroupStatistics> filteredGroups = new ArrayList<>();
	
	private GroupStatisticsAdapter adapter;
	private String keyword;
	private int greenColor;
	
	public AttendanceStatisticsSearchActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	private void initViews() {
		// Unchecked cast of the serialized extra; filterGroups iterates this list without a null
		// check.
		statisticsGroups = (List<GroupStatistics>) getIntent().getSerializableExtra("data");
		greenColor = getResources().getColor(R.color.defaultGreen);
		
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(true);
		searchView.setHint("搜索人员/部门/岗位/状态");
		
		MaterialProgressView progress = (MaterialProgressView) findViewById(com.tormerex.cloud.core.R.id.progressBar);
		// Tints the spinner with the theme's colorAccent, falling back to black when the attribute
		// is unset; the TypedArray is recycled right after reading.
		TypedArray arr = getTheme().obtainStyledAttributes(new int[]{com.tormerex.cloud.core.R.attr.colorAccent});
		progress.setColorSchemeColors(arr.getColor(0, Color.BLACK));
		arr.recycle();
		progress.setShowArrow(1);
		
		listLayout = findViewById(R.id.listLayout);
		progressLayout = findViewById(R.id.progressLayout);
		// Both the results and the spinner stay hidden until the first non-empty search.
		int v = View.GONE;
		listLayout.setVisibility(v);
		progressLayout.setVisibility(v);
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		adapter = new GroupStatisticsAdapter(mContext, filteredGroups);
		expandableListView.setAdapter(adapter);
		
		searchView.setOnSearchListener(new SearchView.SearchListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}
			
			@Override
			public void onSearch(String s) {
				keyword = s;
				// Non-empty text shows the list with the spinner over it, then filters;
				// filterGroups hides the spinner again when it is done.
				if (!TextUtils.isEmpty(keyword)) {
					listLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					filterGroups(keyword);
				} else {
					// Empty text resets to the starting state: no results and both layouts hidden.
					filteredGroups.clear();
					adapter.notifyDataSetChanged();
					listLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}
			}
		});
		
		// With an empty box the commit button keeps its fixed label and stays enabled, and
		// pressing it leaves the screen.
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}
			
			@Override
			public void onCommitClick() {
				destroyCurrentActivity();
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
	
	private void filterGroups(String keyword) {
		filteredGroups.clear();
		
		for (int i = 0; i < statisticsGroups.size(); i++) {
			// Each group's FilterList is cleared first, so matches from a previous keyword never
			// linger.
			statisticsGroups.get(i).FilterList.clear();
			
			boolean has = false;
			for (int j = 0; j < statisticsGroups.get(i).GroupDataList.size(); j++) {
				GroupStatistics.Item item = statisticsGroups.get(i).GroupDataList.get(j);
				// Case-sensitive substring match on any of four fields, skipping null or empty
				// ones; e.g. keyword "Li" matches an item whose OrgName is "Li Team" even if its
				// Name lacks it. Every matching item is kept, and the group is kept if at least
				// one item matched.
				if ((!TextUtils.isEmpty(item.Name) && item.Name.contains(keyword)) ||
						(!TextUtils.isEmpty(item.OrgName) && item.OrgName.contains(keyword)) ||
						(!TextUtils.isEmpty(item.PosName) && item.PosName.contains(keyword)) ||
						(!TextUtils.isEmpty(item.Remarks) && item.Remarks.contains(keyword))) {
					has = true;
					
					statisticsGroups.get(i).FilterList.add(statisticsGroups.get(i).GroupDataList.get(j));
				}
			}
			
			if (has) filteredGroups.add(statisticsGroups.get(i));
		}
		
		adapter.notifyDataSetChanged();
		progressLayout.setVisibility(View.GONE);
		
		// Expands every shown group after the adapter is notified, so the indices refer to the new
		// groups.
		for (int i = 0; i < filteredGroups.size(); i++) {
			expandableListView.expandGroup(i);
		}
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_statistics_search_layout);
		
		initViews();
	}
	
	@Override
	protected boolean startWithAnimation() {
		return false;
	}
	
	@Override
	protected boolean finishWithAnimation() {
		return false;
	}
}
