/*
 * Shows one day's attendance statistics as an expandable list of groups, with a horizontal strip
 * of tags above it that filters the list. A refresh clears groups and requests that day's list
 * from the server. Each response is cached in groupCache under its date string, and showGroups
 * runs only when that date still matches currentDate. showGroups rebuilds the tags with their
 * counts, each group's FilterList and filteredGroups. Picking a calendar day either reuses the
 * cache or starts a refresh, and tapping a tag runs filterByTag over groups. All of these paths
 * share groups, filteredGroups and selectedTag.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.attendance.GroupStatistics;
import com.tormerex.cloud.bean.attendance.StatisticsTag;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.module.attendance.adapter.GroupStatisticsAdapter;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.CalendarPickLayout;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.ExpandableListRefreshController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**考勤统计，按组分类列表*/
public class AttendanceStatisticsByGroupActivity extends RefreshActivity<RefreshView, RefreshConfig, RefreshProxy<RefreshView, RefreshConfig>> implements CalendarPickLayout.SingleCalendarListener{
	
	private ExpandableListView expandableListView;
	private CalendarPickLayout calendarPickLayout;
	private View statisticsLayout;
	private EmptyView emptyView;
	private RecyclerView recyclerView;
	private TagAdapter tagAdapter;
	private GroupStatisticsAdapter groupAdapter;
	/**
	 * When a day has data, this holds the "全部" tag at index 0 followed by the distinct Remarks
	 * tags, sorted; TagAdapter reads it directly.
	 */
	private ArrayList<StatisticsTag> tags = new ArrayList<>();
	/**
	 * Every group of the displayed day, unfiltered; the search button passes this list, not the
	 * filtered one.
	 */
	private ArrayList<GroupStatistics> groups = new ArrayList<>();
	/**
	 * This is the same list instance handed to GroupStatisticsAdapter, so it is cleared and
	 * refilled in place rather than reassigned.
	 */
	private ArrayList<GroupStatistics> filteredGroups = new ArrayList<>();
	
	/**
	 * Keyed by yyyy-MM-dd date; written on each successful load and read by onDaySelected, so
	 * revisiting a day skips the request.
	 */
	private Map<String, List<GroupStatistics>> groupCache = new HashMap<>();
	
	/**
	 * Tag name to preselect, taken from the "key" extra; showGroups sets it to null after its
	 * first non-empty run, so later days open on "全部".
	 */
	private String selectedKey;
	/**
	 * Kept in yyyy-MM-dd form; load callbacks compare their own date against it to drop responses
	 * for a day no longer shown.
	 */
	private String currentDate;
	/**
	 * The highlighted tag; its select flag is turned off before another tag takes its place.
	 */
	private StatisticsTag selectedTag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedKey = getIntent().getStringExtra("key");
		currentDate = getIntent().getStringExtra("dayString");
		initViews();
		
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
	
	private void initViews(){
		getHeadBar().applyCustomTheme(getCustomTheme());
		// The extra arrives as yyyy-MM-dd and is shown in the module's day format.
		getHeadBar().setTitleText(DateUtil.convertDateFormat(currentDate, "yyyy-MM-dd", AttendanceModule.dayFormat));
		getHeadBar().setRightText("搜索");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AttendanceStatisticsSearchActivity.class);
				intent.putExtra("data", groups);
				jumpToActivity(intent);
			}
		});
		getHeadBar().setTitleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar is only toggled while no load is running, so the date cannot change
				// in the middle of a request.
				if (!refreshLayout.isRefreshing()) {
					calendarPickLayout.setVisibility(calendarPickLayout.getVisibility() == ViewGroup.GONE ? ViewGroup.VISIBLE : ViewGroup.GONE);
				}
			}
		});
		Drawable calendar = mContext.getResources().getDrawable(R.drawable.attendance_ic_calendar);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		calendar.setBounds(0, 0, calendar.getMinimumWidth(), calendar.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, calendar, null);
		
		calendarPickLayout = (CalendarPickLayout) findViewById(R.id.calendarPickLayout);
		calendarPickLayout.setSelectDay(currentDate);
		calendarPickLayout.setCalendarListener(this);
		calendarPickLayout.setRootPadding(15, 0, 15, 0);
		calendarPickLayout.setCalendarBackground(new BubbleDrawable2(Color.WHITE, 12 * App.getInstance().getScreenDensity(), 4 * App.getInstance().getScreenDensity(), 0));
		
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		statisticsLayout = findViewById(R.id.statisticsLayout);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		// Horizontal, so the tags scroll sideways in one row.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		tagAdapter = new TagAdapter();
		recyclerView.setAdapter(tagAdapter);
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		groupAdapter = new GroupStatisticsAdapter(mContext, filteredGroups);
		expandableListView.setAdapter(groupAdapter);
		refreshLayout.setRefreshController(new ExpandableListRefreshController(expandableListView));
		refreshLayout.startRefresh(true);

	}
	
	/**
	 * The date is captured as final so the callbacks can tell whether the user has moved to
	 * another day before the response arrived.
	 */
	private void loadByDate(final String date){
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetDate", date);
		HttpUtil.request(this, "AttendancesShift/GetAttendanceDetailByDateList", params, new ListResponseHandler<GroupStatistics>(GroupStatistics.class) {
			
			@Override
			protected void handFinish() {
				refreshLayout.refreshComplete();
			}
			
			@Override
			public void onError(ErrorInfo info, String orignMsg) {
				super.onError(info, orignMsg);
				// An error for a date that is no longer shown is ignored, so it does not replace
				// the current day's view.
				if (TextUtils.equals(date, currentDate)) {
					if (info.isRetryable()) {
						emptyView.showNetError(true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								emptyView.setVisibility(View.GONE);
								loadByDate(currentDate);
							}
						});
					}else {
						emptyView.showServerError();
					}
					emptyView.setVisibility(View.VISIBLE);
					statisticsLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onSuccess(List<GroupStatistics> list) {
				// Null or empty results are cached too; HashMap keeps the key, so onDaySelected
				// later shows the empty state without a request.
				groupCache.put(date	, list);
				if (TextUtils.equals(date, currentDate)) {
					showGroups(list);
				}
			}
		});
	}
	
	private void showGroups(List<GroupStatistics> list){
		// A null or empty list shows the empty-result view and hides the statistics area.
		if (list == null || list.size() == 0) {
			groups.clear();
			emptyView.showEmptyResult();
			emptyView.setVisibility(View.VISIBLE);
			statisticsLayout.setVisibility(View.GONE);
		}else {
			emptyView.setVisibility(View.GONE);
			statisticsLayout.setVisibility(View.VISIBLE);
			
			tags.clear();
			groups.clear();
			groups.addAll(list);
			filteredGroups.clear();
			
			boolean hasKey = selectedKey != null;
			boolean select = false;
			Map<String , StatisticsTag> tagCache = new HashMap<>();
			// The previous tag object may belong to another day's list, so its flag is reset
			// before tags are rebuilt.
			if (selectedTag != null) {
				selectedTag.select = false;
			}
			// Its count is the total number of items across all groups; groups with 3 and 2 items
			// give "全部(5)".
			StatisticsTag allTag = new StatisticsTag();
			allTag.name = "全部";
			for (int i = 0; i < list.size(); i++) {
				// Lists from the cache are reused when a day is revisited, so each FilterList is
				// emptied before it is rebuilt.
				if (list.get(i).FilterList == null) {
					list.get(i).FilterList = new ArrayList<>();
				}else {
					list.get(i).FilterList.clear();
				}
				allTag.count += list.get(i).GroupDataList.size();
				boolean groupSelect = false;
				for (int j = 0; j < list.get(i).GroupDataList.size(); j++) {
					GroupStatistics.Item item = list.get(i).GroupDataList.get(j);
					if (!TextUtils.isEmpty(item.Remarks)) {
						// Tags are split from Remarks once and kept on the item, so cached items
						// are not split again. An empty piece, such as the middle of "迟到、、早退", is
						// skipped below.
						if (item.Tags == null) {
							item.Tags = item.Remarks.split("、");
						}
						boolean itemAdded = false;
						for (int k = 0; k < item.Tags.length; k++) {
							if (!TextUtils.isEmpty(item.Tags[k])) {
								StatisticsTag t;
								// tagCache merges tags of the same name within this day. The count
								// rises once per occurrence, so an item whose Remarks is "迟到、迟到"
								// adds 2, while itemAdded still adds the item to FilterList only
								// once.
								if (tagCache.containsKey(item.Tags[k])) {
									t = tagCache.get(item.Tags[k]);
								}else {
									t = new StatisticsTag();
									t.name = item.Tags[k];
									tagCache.put(item.Tags[k], t);
									tags.add(t);
								}
								t.count++;
								// With a preselect key, only the items carrying that tag, and the
								// groups holding them, are shown.
								if (hasKey) {
									if (TextUtils.equals(item.Tags[k], selectedKey)) {
										this.selectedTag = t;
										if (!itemAdded) {
											list.get(i).FilterList.add(list.get(i).GroupDataList.get(j));
											itemAdded = true;
										}
										groupSelect = true;
										select = true;
									}
								}
							}
						}
					}
				}
				if (groupSelect) {
					filteredGroups.add(list.get(i));
				}
			}
			// With no key, or a key that no item carries, every group and every item is shown and
			// "全部" is selected.
			if (!hasKey || !select) {
				for (int i = 0; i < list.size(); i++) {
					filteredGroups.add(list.get(i));
					list.get(i).FilterList.addAll(list.get(i).GroupDataList);
				}
				selectedTag = allTag;
			}
			selectedTag.select = true;
			// Sorting runs before "全部" is inserted, so that tag always stays first.
			Collections.sort(tags);
			tags.add(0, allTag);
			tagAdapter.notifyDataSetChanged();
			groupAdapter.setDayString(currentDate);
			groupAdapter.notifyDataSetChanged();
			// Each visible group is expanded again after the data change.
			for (int i = 0; i < filteredGroups.size(); i++) {
				expandableListView.expandGroup(i);
			}
			selectedKey = null;
		}
	}
	
	/**按标签过滤*/
	private void filterByTag(StatisticsTag tag){
		filteredGroups.clear();
		boolean all = tag.name.equals("全部");
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).FilterList.clear();
			boolean filtered = false;
			if (all) {
				filtered = true;
				groups.get(i).FilterList.addAll(groups.get(i).GroupDataList);
			}else {
				for (int j = 0; j < groups.get(i).GroupDataList.size(); j++) {
					GroupStatistics.Item item = groups.get(i).GroupDataList.get(j);
					if (item.Tags != null) {
						for (int k = 0; k < item.Tags.length; k++) {
							if (TextUtils.equals(item.Tags[k], tag.name)) {
								filtered = true;
								groups.get(i).FilterList.add(groups.get(i).GroupDataList.get(j));
								break;
							}
						}						
					}
				}
			}
			if (all || filtered) {
				filteredGroups.add(groups.get(i));
			}
		}
		groupAdapter.notifyDataSetChanged();
		for (int i = 0; i < filteredGroups.size(); i++) {
			expandableListView.expandGroup(i);
		}
	}
	
	/**
	 * Reads the outer tags list directly, so any change to tags must be followed by
	 * notifyDataSetChanged.
	 */
	private class TagAdapter extends RecyclerView.Adapter{

		LayoutInflater inflater;
		
		public TagAdapter() {
			inflater = LayoutInflater.from(mContext);
		}
		
		public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType){
			View view = inflater.inflate(R.layout.attendance_item_statistics_tag_layout, null);
			return new TagViewHolder(view);
		}
		
		public void bindTagViewHolder(TagViewHolder holder, int position){
			holder.tag = tags.get(position);
			// Labels read as name and count, for example "迟到(3)".
			holder.tagView.setText(holder.tag.name + "(" + holder.tag.count + ")");
			holder.tagView.setSelected(holder.tag.select);
		}
		
		@Override
		public int getItemCount() {
			return tags.size();
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindTagViewHolder((TagViewHolder)holder, position);
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createTagViewHolder(parent, viewType);
		}
		
	}
	
	private class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		private TextView tagView;
		/**
		 * Set again on every bind, so a recycled holder always refers to the tag at its current
		 * position.
		 */
		private StatisticsTag tag;
		public TagViewHolder(View itemView) {
			super(itemView);
			tagView = (TextView) itemView.findViewById(R.id.tagView);
			tagView.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View view) {
			// The old tag is cleared before the new one is set, then a full notify redraws both
			// chips. selectedTag is set by showGroups whenever the strip has tags.
			selectedTag.select = false;
			filterByTag(tag);
			tag.select = true;
			selectedTag = tag;
			tagAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return new RefreshProxy(this) {
			@Override
			public RefreshConfig initRefreshConfig() {
				return new RefreshConfig(RefreshMode.TOP, R.layout.attendance_activity_statistics_group_layout, R.id.refreshLayout);
			}

			@Override
			public void doRefresh() {
				// Only groups is cleared here; the list keeps showing filteredGroups until the
				// response is handled.
				groups.clear();
				loadByDate(currentDate);
			}
		};
	}
	
	@Override
	public boolean onDaySelected(Calendar selectedCalendar) {
		getHeadBar().setTitleText(DateUtil.formatTime(selectedCalendar.getTimeInMillis(), AttendanceModule.dayFormat));
		// currentDate changes before the cache lookup, so any late response for the previous day
		// is dropped by loadByDate.
		currentDate = DateUtil.formatTime(selectedCalendar.getTimeInMillis(), "yyyy-MM-dd");
		// A cached day, including one cached as empty, is shown without a network request.
		if (groupCache.containsKey(currentDate)) {
			showGroups(groupCache.get(currentDate));
		}else {
			refreshLayout.startRefresh(true);
		}
		return true;
	}
	
	
	
}
