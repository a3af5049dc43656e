/*
 * Shows one day's attendance statistics grouped by team, with a row of tag chips above an
 * expandable list. The day comes from the intent or the calendar picker. Each day's server result
 * is cached in dateCache, so returning to a day redraws it without a request. showGroups rebuilds
 * the chips from each item's Remarks split on "、", counts them, and picks the first selection from
 * the "key" extra or falls back to "全部". Tapping a chip runs filterByTag. The adapters hold tags
 * and filteredGroups by reference, so both lists are only ever changed in place.
 */
package com.tormerex.cloud.attendance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseRefreshActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.attendance.R;
import com.tormerex.cloud.attendance.adapter.GroupStatisticsAdapter;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.GroupStatistics;
import com.tormerex.cloud.bean.StatisticsTag;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.drawable.CalendarBackgroundDrawable;
import com.tormerex.cloud.module.AttendanceModule;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.view.CalendarPickLayout;
import com.tormerex.cloud.view.refresh.ChildScrollController;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceStatisticsByGroupActivity extends BaseRefreshActivity<RefreshContainerListeners, RefreshConfig, RefreshProxy<RefreshContainerListeners, RefreshConfig>>
		implements CalendarPickLayout.CalendarListener {

	private CalendarPickLayout calendarPickLayout;

	private View emptyView;

	private View statisticsLayout;

	private RecyclerView recyclerView;

	private TagAdapter tagAdapter;

	/**
	 * Chip data; after each non-empty showGroups, index 0 is the "全部" tag and the rest follow
	 * StatisticsTag's own sort order.
	 */
	private ArrayList<StatisticsTag> tags = new ArrayList<>();

	/**
	 * groups holds every group for the shown day. filteredGroups is the list object
	 * GroupStatisticsAdapter holds, and it contains only the groups whose FilterList matched the
	 * current chip.
	 */
	private ArrayList<GroupStatistics> groups = new ArrayList<>();
	private ArrayList<GroupStatistics> filteredGroups = new ArrayList<>();

	private GroupStatisticsAdapter groupAdapter;

	private String dayString;

	private ExpandableListView expandableListView;

	/**
	 * The chip currently drawn as selected; it is unmarked before the chips are rebuilt or another
	 * chip is tapped.
	 */
	private StatisticsTag selectedTag;

	/**
	 * Tag name from the "key" extra. It is applied only by the first showGroups that receives data
	 * and is then set to null.
	 */
	private String tagKey;

	public AttendanceStatisticsByGroupActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * The title uses the display format, but dayString and the cache key use "yyyy-MM-dd". A
	 * cached day is drawn immediately. Any other day starts a refresh, whose onRefresh calls
	 * loadData with the new dayString.
	 */
	@Override
	public boolean onDaySelected(Calendar calendar) {
		getHeadBar().setTitleText(DateUtils.formatTime(calendar.getTimeInMillis(),
				AttendanceModule.DATE_FORMAT));
		dayString = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
		if (dateCache.containsKey(dayString)) {
			showGroups(dateCache.get(dayString));
		} else {
			refreshLayout.startRefresh(true);
		}
		return true;
	}

	/**
	 * Day string to the server list. The cached lists are the same objects showGroups later
	 * changes (FilterList, Tags), so a cached day is reshown with its tags already split.
	 */
	private Map<String, List<GroupStatistics>> dateCache = new HashMap<>();

	@Override
	protected RefreshProxy createRefreshProxy() {
		// Pull-down refresh from the top only; every refresh reloads whatever dayString is current
		// when it fires.
		return new RefreshProxy<RefreshContainerListeners, RefreshConfig>(this) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onRefresh() {
				loadData(dayString);
			}

			@Override
			public RefreshConfig createConfig() {
				return new RefreshConfig(RefreshMode.TOP,
						R.layout.attendance_activity_statistics_group_layout,
						R.id.refreshLayout);
			}
		};
	}

	@Override
	protected void initView() {
		super.initView();

		tagKey = getIntent().getStringExtra("key");
		
		dayString = getIntent().getStringExtra("dayString");
		getHeadBar().setCustomTheme(getCustomTheme());
		getHeadBar().setTitleText(
				DateUtils.convertFormat(dayString, "yyyy-MM-dd", AttendanceModule.DATE_FORMAT));
		getHeadBar().setRightText("搜索");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Search opens only once a day has data, and it always receives the full
				// unfiltered groups, not the chip-filtered view.
				if (groups.size() > 0) {
					Intent intent = new Intent(mContext, AttendanceStatisticsSearchActivity.class);
					intent.putExtra("data", groups);
					jumpToActivity(intent);
				}
			}
		});
		getHeadBar().setTitleListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Taps on the title are ignored while refreshing, so the calendar cannot be opened
				// or closed mid-load.
				if (!refreshLayout.isRefreshing()) {
					if (calendarPickLayout.getVisibility() == View.GONE) {
						calendarPickLayout.setVisibility(View.VISIBLE);
					} else {
						calendarPickLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.attendance_ic_calendar);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		getHeadBar().getTitleView()
				.setCompoundDrawables(null, null, drawable, null);

		calendarPickLayout = (CalendarPickLayout) findViewById(R.id.calendarPickLayout);
		calendarPickLayout.setSelectDay(dayString);
		calendarPickLayout.setCalendarListener(this);
		calendarPickLayout.setContentPadding(15, 0, 15, 0);
		calendarPickLayout
				.setCalendarBackground(new CalendarBackgroundDrawable(
						Color.WHITE, 12 * AppContext.getInstance().getScale(),
						4 * AppContext.getInstance().getScale(), 0));

		emptyView = findViewById(R.id.emptyView);
		statisticsLayout = findViewById(R.id.statisticsLayout);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		tagAdapter = new TagAdapter();
		recyclerView.setAdapter(tagAdapter);

		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		groupAdapter = new GroupStatisticsAdapter(mContext, filteredGroups);
		expandableListView.setAdapter(groupAdapter);

		refreshLayout
				.setRefreshChildController(new ChildScrollController(
						expandableListView));
		// Triggers the first load for the intent's day through the refresh proxy.
		refreshLayout.startRefresh(true);
	}

	/**
	 * targetDate is captured per request. The result is cached under the day that was asked for,
	 * but drawn only if that day is still selected. So if the user picks day A and then day B
	 * before A's reply arrives, A is cached and B's view is left alone.
	 */
	private void loadData(final String targetDate) {
		RequestParams params = new RequestParams(AppContext.baseUrl);
		params.put("targetDate", targetDate);
		HttpHelper.request(this, "AttendancesShift/GetAttendanceDetailByDateList",
				params, new ListResponseHandler<GroupStatistics>(
						GroupStatistics.class) {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onResult(List<GroupStatistics> data) {
						dateCache.put(targetDate, data);
						if (TextUtils.equals(targetDate, dayString)) {
							showGroups(data);
						}
					}
					
					@Override
					protected void handFinish() {
						// Ends the refresh indicator that onDaySelected or initView started.
						refreshLayout.finishRefresh();
					}
					
					@Override
					public void onError(HttpResponseHandler.ErrorType errorType, String error) {
						// Errors are not cached, so selecting the day again makes a new request;
						// the empty view is shown only if the failed day is still the one on
						// screen.
						super.onError(errorType, error);
						if (TextUtils.equals(targetDate, dayString)) {
							emptyView.setVisibility(View.VISIBLE);
							statisticsLayout.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * With "全部", every item of every group goes into FilterList and every group is kept. Otherwise
	 * an item is kept if any of its Tags equals the chip name. The break adds an item once even if
	 * its Remarks repeat the tag.
	 */
	private void filterByTag(StatisticsTag tag) {
		filteredGroups.clear();
		boolean isAll = tag.name.equals("全部");
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).FilterList.clear();
			boolean contains = false;
			if (isAll) {
				contains = true;
				groups.get(i).FilterList.addAll(groups.get(i).GroupDataList);
			} else {
				for (int j = 0; j < groups.get(i).GroupDataList.size(); j++) {
					GroupStatistics.Item item = groups.get(i).GroupDataList.get(j);
					// Tags is set only in showGroups for items with non-empty Remarks, so items
					// without remarks never match a named chip.
					if (item.Tags != null) {
						for (int k = 0; k < item.Tags.length; k++) {
							if (TextUtils.equals(item.Tags[k], tag.name)) {
								contains = true;
								groups.get(i).FilterList
										.add(groups.get(i).GroupDataList.get(j));
								break;
							}
						}
					}
				}
			}
			// 只适用groups.size()不大的情况。保证了原数据的顺序
			if (isAll || contains) {
				filteredGroups.add(groups.get(i));
			}
		}

		groupAdapter.notifyDataSetChanged();

		for (int i = 0; i < filteredGroups.size(); i++) {
			expandableListView.expandGroup(i);
		}
	}
	
	private void showGroups(List<GroupStatistics> data) {
		// 去除数据为空的情况
		if (data == null || data.size() == 0) {
			groups.clear();
			emptyView.setVisibility(View.VISIBLE);
			statisticsLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			statisticsLayout.setVisibility(View.VISIBLE);
			tags.clear();
			groups.clear();
			groups.addAll(data);
			filteredGroups.clear();

			boolean tagFind = false;
			boolean hasTagKey = tagKey != null;
			Map<String, StatisticsTag> tagMap = new HashMap<>();
			// The old selection is unmarked because it may be a chip that is about to be replaced.
			if (selectedTag != null) {
				selectedTag.select = false;
			}
			StatisticsTag allTag = new StatisticsTag();
			allTag.name = "全部";
			for (int i = 0; i < data.size(); i++) {
				// FilterList is created on first use and cleared when a cached list is shown
				// again, so items are not added twice.
				if (data.get(i).FilterList == null) {
					data.get(i).FilterList = new ArrayList<>();
				} else {
					data.get(i).FilterList.clear();
				}
				// "全部" counts items, while named tags count occurrences. For example, an item with
				// Remarks "迟到、早退" adds 1 to "全部" and 1 to each of the two tags.
				allTag.count += data.get(i).GroupDataList.size();

				boolean contains = false;
				for (int j = 0; j < data.get(i).GroupDataList.size(); j++) {
					GroupStatistics.Item item = data.get(i).GroupDataList.get(j);
					if (!TextUtils.isEmpty(item.Remarks)) {
						// Split only when Tags is still null, so a cached item keeps its first
						// split.
						if (item.Tags == null) {
							item.Tags = item.Remarks.split("、");
						}
						boolean itemAdded = false;
						for (int k = 0; k < item.Tags.length; k++) {
							if (!TextUtils.isEmpty(item.Tags[k])) {
								StatisticsTag tag;
								if (tagMap.containsKey(item.Tags[k])) {
									tag = tagMap.get(item.Tags[k]);
								} else {
									tag = new StatisticsTag();
									tag.name = item.Tags[k];
									tagMap.put(item.Tags[k], tag);
									tags.add(tag);
								}
								tag.count++;

								if (hasTagKey) {
									if (TextUtils.equals(item.Tags[k], tagKey)) {
										tagFind = true;
										contains = true;
										selectedTag = tag;
										// itemAdded stops an item whose Remarks name the key tag
										// twice from entering FilterList twice.
										if (!itemAdded) {
											data.get(i).FilterList.add(data.get(i).GroupDataList.get(j));
											itemAdded = true;
										}
									}
								}
							}
						}
					}
				}

				if (contains) {
					filteredGroups.add(data.get(i));
				}
			}

			// If there is no key, or the key matched no item, contains stayed false everywhere and
			// filteredGroups is still empty. Every group and all its items are then added, and
			// "全部" becomes the selection.
			if (!hasTagKey || !tagFind) {
				for (int i = 0; i < data.size(); i++) {
					filteredGroups.add(data.get(i));
					data.get(i).FilterList.addAll(data.get(i).GroupDataList);
				}
				selectedTag = allTag;
			}

			selectedTag.select = true;
			// Named tags are sorted first, then "全部" is inserted at index 0 so it always leads the
			// chip row.
			Collections.sort(tags);
			tags.add(0, allTag);
			tagAdapter.notifyDataSetChanged();

			groupAdapter.setDayString(dayString);
			groupAdapter.notifyDataSetChanged();

			for (int i = 0; i < filteredGroups.size(); i++) {
				expandableListView.expandGroup(i);
			}
			// Cleared so later days and refreshes open on "全部" instead of reapplying the intent's
			// tag.
			tagKey = null;
		}
	}

	/**
	 * Horizontal chip list over tags; each chip shows "name(count)" and its selected state follows
	 * the tag's select flag.
	 */
	private class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {

		LayoutInflater inflater = LayoutInflater.from(mContext);

		public TagAdapter() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = inflater.inflate(
					R.layout.attendance_item_statistics_tag_layout, null);
			TagViewHolder holder = new TagViewHolder(v);
			return holder;
		}

		@Override
		public void onBindViewHolder(TagViewHolder holder, int position) {
			holder.tag = tags.get(position);
			holder.titleView.setText(holder.tag.name + "(" + holder.tag.count
					+ ")");
			holder.titleView.setSelected(holder.tag.select);
		}

		@Override
		public int getItemCount() {
			return tags.size();
		}

	}

	private class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private StatisticsTag tag;

		private TextView titleView;

		public TagViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tagView);
			titleView.setOnClickListener(this);
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		/**
		 * selectedTag is non-null here because chips exist only after showGroups has set it. The
		 * whole adapter is notified so both the old and the new chip redraw.
		 */
		@Override
		public void onClick(View v) {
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
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
}
