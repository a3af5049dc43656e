/*
 * Searches, without any network call, the grouped statistics passed in the "data" extra. Each
 * committed keyword rebuilds every group's FilterList from the items whose Name, OrgName, PosName
 * or Remarks contain it. filteredGroups, the list the adapter shows, keeps only the groups with a
 * match. Clearing the keyword hides the results, and an empty commit with the "取消" button closes
 * the screen.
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
import com.tormerex.cloud.bean.attendance.GroupStatistics;
import com.tormerex.cloud.module.attendance.adapter.GroupStatisticsAdapter;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**考勤统计，搜索界面*/
public class AttendanceStatisticsSearchActivity extends BaseActivity{

	private SearchView searchView;
	private View progressLayout;
	private View listLayout;
	private ExpandableListView expandableListView;
	private GroupStatisticsAdapter resultAdapter;
	private EmptyView emptyView;
	private List<GroupStatistics> groups = new ArrayList<>();
	/**
	 * This is the adapter's own list instance, so search clears and refills it in place.
	 */
	private List<GroupStatistics> filteredGroups = new ArrayList<>();
	private String keyword;
	
	private int defaultColor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_statistics_search_layout);
		initViews();
	}
	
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
	
	private void initViews(){
		// search calls FilterList.clear() on each group, so every group passed in needs a non-null
		// FilterList; the group statistics screen sets one in showGroups.
		groups = (List<GroupStatistics>) getIntent().getSerializableExtra("data");
		defaultColor = getResources().getColor(R.color.defaultGreen);
		
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(true);
		searchView.setHint("搜索人员/部门/岗位/状态");
		
		MaterialProgressView progressView = (MaterialProgressView) findViewById(R.id.progressBar);
		// The accent color comes from the theme attribute, with black as fallback; the TypedArray
		// is recycled once read.
		TypedArray arr = getTheme().obtainStyledAttributes(new int[]{R.attr.colorAccent});
		int color = arr.getColor(0, Color.BLACK);
		arr.recycle();
		progressView.setColorSchemeColors(color);
		progressView.setProgressStyle(1);
		
		listLayout = findViewById(R.id.listLayout);
		progressLayout = findViewById(R.id.progressLayout);
		listLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		resultAdapter = new GroupStatisticsAdapter(mContext, filteredGroups);
		expandableListView.setAdapter(resultAdapter);
		
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String s) {
				keyword = s;
				if (!TextUtils.isEmpty(keyword)) {
					listLayout.setVisibility(View.VISIBLE);
					// The progress view is shown before search runs on this thread; search hides
					// it again when it finishes.
					progressLayout.setVisibility(View.VISIBLE);
					search(keyword);
				}else {
					// An empty keyword empties the results and hides the list and the progress
					// view.
					filteredGroups.clear();
					resultAdapter.notifyDataSetChanged();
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
				destroyCurrentActivity();
			}
			
			@Override
			public String getCommitText() {
				return "取消";
			}
		});
	}
	
	/**搜索*/
	private void search(String keyword){
		// Matching uses a case-sensitive contains, so "张" matches Name "张三". An item that matches
		// in several fields is still added only once.
		filteredGroups.clear();
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).FilterList.clear();
			boolean filtered = false;
			for (int j = 0; j < groups.get(i).GroupDataList.size(); j++) {
				GroupStatistics.Item item = groups.get(i).GroupDataList.get(j);
				if ((!TextUtils.isEmpty(item.Name) && item.Name.contains(keyword))
						|| (!TextUtils.isEmpty(item.OrgName) && item.OrgName.contains(keyword))
						|| (!TextUtils.isEmpty(item.PosName) && item.PosName.contains(keyword))
						|| (!TextUtils.isEmpty(item.Remarks) && item.Remarks.contains(keyword))) {
					groups.get(i).FilterList.add(groups.get(i).GroupDataList.get(j));
					filtered = true;
				}
			}
			if (filtered) {
				filteredGroups.add(groups.get(i));
			}
		}
		resultAdapter.notifyDataSetChanged();
		progressLayout.setVisibility(View.GONE);
		// When no group matches, the search-empty view is shown.
		if (filteredGroups.isEmpty()) {
			emptyView.showSearchEmpty();
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.GONE);
		}
		for (int i = 0; i < filteredGroups.size(); i++) {
			expandableListView.expandGroup(i);
		}
	}

}
