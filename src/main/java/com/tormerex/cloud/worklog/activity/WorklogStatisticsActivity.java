/*
 * Shows, for a chosen date range, how many of the attention users left their logs unsent on each
 * day, week or month, with up to six of those users per row. The list base class fetches rows from
 * mWorkLog/GetAttentionTotalByDateRange using initRequestParams, which reads the shared startDate,
 * endDate and statisticsType fields. setDateRangeByType, the date picker and onActivityResult
 * change these fields and then start a refresh. The attention users come first from DataCache and
 * then from mWorkLog/GetAttention, and a refresh is scheduled only once that list is non-empty. A
 * filter panel opened from the title switches between the three statistics types.
 */
package com.tormerex.cloud.worklog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.DataCache;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.WorklogAttentionUser;
import com.tormerex.cloud.bean.WorklogDateStatistics;
import com.tormerex.cloud.dialog.DateRangePicker;
import com.tormerex.cloud.drawable.BackgroundDrawable;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.list.EmptyViewController;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.worklog.R;
import com.tormerex.cloud.worklog.utils.WorklogHelper;
import com.loopj.android.http.RequestParams;

import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ProfileNavigator;

import com.tormerex.cloud.activity.BaseListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 日志统计
 *
 */
public class WorklogStatisticsActivity extends BaseListActivity implements OnClickListener {

	/**
	 * Statistics granularity sent as TotalType: 0 is per day, 1 per week and 2 per month, judging
	 * by the ranges and labels chosen below. It also picks the row date format, the tip text and
	 * the title.
	 */
	private int statisticsType = 0;
	private TextView tipView, startDateView, endDateView, attentionUserView;
	private View filterLayout, checkedLayout, userLayout, timeRangeLayout;
	private String startDate, endDate, titleText;
	/**
	 * Filled from the cache in onCreate and later cleared and refilled in place by
	 * loadAttentionUsers and onActivityResult, so it must be non-null once onCreate has run.
	 */
	private ArrayList<WorklogAttentionUser> attentionUsers;
	/**
	 * Created on the first tap on timeRangeLayout and reused for every later tap.
	 */
	private DateRangePicker dateRangePicker;

	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		return new ListRefreshConfig(RefreshMode.TOP, "mWorkLog/GetAttentionTotalByDateRange", null, WorklogDateStatistics.class,
				R.layout.worklog_activity_worklog_statistics_layout, R.id.refreshLayout, R.id.emptyLayout,
				R.layout.worklog_item_worklog_statistics_layout);
	}

	@Override
	protected void bindItemData(ViewHolder holder, Object data, int position) {
		bindStatisticsItem(holder, (WorklogDateStatistics) data, position);
	}

	/**
	 * Type 1 rows show Date to EndDate, type 2 rows reduce Date from yyyy-MM-dd to yyyy-MM, and
	 * type 0 shows Date as it is.
	 */
	protected void bindStatisticsItem(ViewHolder holder, final WorklogDateStatistics statistics, int position) {
		if (statisticsType == 1) {
			holder.setText(R.id.dateView, statistics.Date + " - " + statistics.EndDate);
		}
		else if (statisticsType == 2) {
			holder.setText(R.id.dateView, DateUtils.convertFormat(statistics.Date, "yyyy-MM-dd", "yyyy-MM"));
		}
		else {
			holder.setText(R.id.dateView, statistics.Date);
		}
		TextView countView = (TextView) holder.getView(R.id.countView);
		countView.setText(statistics.NoSendUserNum + "人");
		// A positive count marks the view selected and red, while zero leaves it unselected and
		// green.
		countView.setSelected(statistics.NoSendUserNum > 0);
		countView.setTextColor(getResources().getColor(statistics.NoSendUserNum > 0 ? R.color.defaultRed : R.color.defaultGreen));

		// The grid shows only the first six users, so the arrow and the tap to see the full list
		// exist only above six; for example 9 users show 6 heads plus the arrow. The listener is
		// cleared otherwise because a recycled row may still carry one from an earlier, larger
		// item.
		holder.getView(R.id.arrowView).setVisibility(statistics.NoSendUserNum > 6 ? View.VISIBLE : View.INVISIBLE);
		if (statistics.NoSendUserNum > 6) {
			holder.getView(R.id.headLayout).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WorklogAttentionsActivity.class);
					intent.putExtra("users", statistics.UserList);
					intent.putExtra("date", statistics.Date);
					if (statisticsType == 1) {
						// The week title uses MM-dd for both ends of the range, the month title
						// uses yyyy-MM and the day title uses MM-dd of Date.
						intent.putExtra("title", DateUtils.convertFormat(statistics.Date, "yyyy-MM-dd", "MM-dd") + " - " + DateUtils.convertFormat(statistics.EndDate, "yyyy-MM-dd", "MM-dd") + "未发周志人员");
					}
					else if (statisticsType == 2) {
						intent.putExtra("title", DateUtils.convertFormat(statistics.Date, "yyyy-MM-dd", "yyyy-MM") + "未发月志人员");
					}
					else {
						intent.putExtra("title", DateUtils.convertFormat(statistics.Date, "yyyy-MM-dd", "MM-dd") + "未发日志人员");
					}
					intent.putExtra("type", statisticsType);
					jumpToActivity(intent);
				}
			});
		}
		else {
			holder.getView(R.id.headLayout).setOnClickListener(null);
		}
		// Stored on the row so the grid click handler, which is created only once per row view,
		// reads the item the row shows now rather than the one it was first bound to.
		holder.setTag("statistics", statistics);
		// The adapter lives on the row's holder: the first bind builds it and wires the grid, and
		// later binds of a recycled row only swap its data in the else branch.
		CommonAdapter<WorklogAttentionUser> adapter = (CommonAdapter<WorklogAttentionUser>) holder.getTag("adapter");
		if (adapter == null) {
			// subList(0, 6) is a view backed by UserList, limiting the grid to six entries.
			adapter = new CommonAdapter(mContext, statistics.UserList.size() <= 6 ? statistics.UserList : statistics.UserList.subList(0, 6), R.layout.worklog_item_worklog_attentions_layout) {

				@Override
				public void bindData(ViewHolder holder, Object data, int position) {
					bindUser(holder, (WorklogAttentionUser) data, position);
				}

				public void bindUser(ViewHolder holder, final WorklogAttentionUser user, int position) {
					TextView textView = (TextView) holder.getView(R.id.nameView);
					UserHeadView headView = (UserHeadView) holder.getView(R.id.headView);
					headView.setOnClickListener(null);
					headView.setUser(user.UserId, user.HeadPortraitAddr, user.UserName);
					textView.setText(user.UserName);
				}
			};
			holder.setTag("adapter", adapter);
			final ViewHolder rowHolder = holder;
			final GridView gridView = (GridView) holder.getView(R.id.gridView);
			gridView.setup(6, 0, 0, adapter);
			gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
				public void onItemClick(GridView parent, View view, int position) {
					// The item comes from the grid's adapter, so only the six shown users can be
					// picked.
					final WorklogAttentionUser item = (WorklogAttentionUser) gridView.getAdapter().getItem(position);
					final WorklogDateStatistics current = (WorklogDateStatistics) rowHolder.getTag("statistics");
					// Option 0 opens the profile, and any other option opens that user's logs at
					// the row's Date, with Date converted to yyyy-MM-dd HH:mm:ss.
					DialogUtil.createBuilder(mContext).setItems(new String[] { "查看资料", "查看TA的日志" }, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								ProfileNavigator.openProfile(mContext, item.UserId);
							}
							else {
								Intent intent = new Intent(mContext, WorklogActivity.class);
								intent.putExtra("userId", item.UserId);
								intent.putExtra("userName", item.UserName);
								intent.putExtra("date", DateUtils.convertFormat(current.Date, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"));
								jumpToActivity(intent);
							}
						}
					}).show();
				}
			});
		}
		else {
			adapter.refreshData(statistics.UserList.size() <= 6 ? statistics.UserList : statistics.UserList.subList(0, 6));
		}
	}

	/**
	 * Adds the current range and type to the base parameters, so changing these fields before a
	 * refresh changes the query.
	 */
	@Override
	protected void initRequestParams(Map params) {
		super.initRequestParams(params);
		params.put("StartDate", startDate);
		params.put("EndDate", endDate);
		params.put("TotalType", statisticsType + "");
	}

	/**
	 * Fetches the attention users with the shared base params and shows a progress dialog while
	 * the request runs. A result replaces the in-memory list, updates the name label and the
	 * cache, then schedules a list refresh after 500 ms if there are users, or shows the empty
	 * view if there are none.
	 */
	private void loadAttentionUsers() {
		RequestParams params = new RequestParams(AppContext.baseParams);
		HttpHelper.request(mContext, "mWorkLog/GetAttention", params, new ListResponseHandler<WorklogAttentionUser>(WorklogAttentionUser.class) {

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onResult(List<WorklogAttentionUser> list) {
				if (attentionUsers.size() == 0 && list.size() > 0) startRefreshingDelay(500);
				attentionUsers.clear();
				attentionUsers.addAll(list);
				attentionUserView.setText(WorklogHelper.getUserNames(attentionUsers));
				DataCache.putList(DataCache.CacheKey.WORKLOG_ATTENTION, list);
				if (attentionUsers.size() > 0) {
					startRefreshingDelay(500);
				}
				else if (attentionUsers.size() == 0) {
					getEmptyView().setVisibility(View.VISIBLE);
				}
			}
		});
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = "日志统计";
		getHeadBar().applyTheme(CustomTheme.GREEN);
		Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.vertical_arrow_black);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, rightDrawable, null);
		// The title view's selected state tracks whether the filter panel is open; each tap flips
		// it and shows or hides filterLayout to match.
		getHeadBar().getTitleView().setSelected(false);
		getHeadBar().setTitleText(titleText);
		getHeadBar().setTitleListener(new OnClickListener() {
			public void onClick(View v) {
				getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
				if (getHeadBar().getTitleView().isSelected()) {
					filterLayout.setVisibility(View.VISIBLE);
				}
				else {
					filterLayout.setVisibility(View.GONE);
				}
			}
		});
		// The title listener touches filterLayout only when tapped, so looking it up after
		// registering the listener still works.
		filterLayout = findViewById(R.id.filterLayout);
		checkedLayout = findViewById(R.id.dayCheck);
		tipView = (TextView) findViewById(R.id.tipView);
		startDateView = (TextView) findViewById(R.id.startDateView);
		endDateView = (TextView) findViewById(R.id.endDateView);
		attentionUserView = (TextView) findViewById(R.id.attentionUserView);
		userLayout = findViewById(R.id.userLayout);
		timeRangeLayout = findViewById(R.id.timeRangeLayout);
		userLayout.setOnClickListener(this);
		timeRangeLayout.setOnClickListener(this);
		findViewById(R.id.filterContentLayout).setBackgroundDrawable(new BackgroundDrawable(mContext, true));

		// The tip is hidden whenever the list has items, and its text follows the current type.
		setEmptyViewController(new EmptyViewController() {

			@Override
			public void onStateChanged(View emptyView, boolean hasItems, boolean isRefreshing) {
				tipView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
				if (statisticsType == 1) {
					tipView.setText("未发周志人员");
				}
				else if (statisticsType == 2) {
					tipView.setText("未发月志人员");
				}
				else {
					tipView.setText("未发日志人员");
				}
			}
		});
		// The initial range is for type 0, which is the current day.
		setDateRangeByType(statisticsType);

		// The cached list decides the empty view before the network reply arrives; the request
		// below then refreshes both the list and the cache.
		attentionUsers = DataCache.getList(DataCache.CacheKey.WORKLOG_ATTENTION, WorklogAttentionUser.class);
		if (attentionUsers == null) attentionUsers = new ArrayList<WorklogAttentionUser>();
		if (attentionUsers.size() == 0) {
			getEmptyView().setVisibility(View.VISIBLE);
		}
		loadAttentionUsers();
	}

	/**
	 * Re-applies titleText after each refresh. The type switches in onClick set titleText but
	 * never call setTitleText, so the new title appears only when the refresh they start finishes.
	 */
	protected void onRefreshComplete(int refreshType, boolean success) {
		super.onRefreshComplete(refreshType, success);
		getHeadBar().setTitleText(titleText);
	}

	/**
	 * Sets startDate and endDate as yyyy-MM-dd strings and fills the two date views, based on the
	 * session's current time. Types other than 0, 1 and 2 leave everything unchanged.
	 */
	private void setDateRangeByType(long type) {
		long currentTime = AppSession.getInstance().getCurrentTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentTime);
		if (type == 0) {
			startDate = endDate = DateUtils.formatDate(currentTime, "yyyy-MM-dd");
			showDateRange(currentTime, currentTime);
		}
		else if (type == 1) {
			// The two entries from getWeekRange are used as the week's first and last day.
			long[] range = DateUtils.getWeekRange(c);
			long monday = range[0];
			long sunday = range[1];
			startDate = DateUtils.formatDate(monday, "yyyy-MM-dd");
			endDate = DateUtils.formatDate(sunday, "yyyy-MM-dd");
			showDateRange(monday, sunday);
		}
		else if (type == 2) {
			// Moving to day 1 and then adding one less than the month's actual length lands on the
			// last day; for example a 30-day month gives day 1 plus 29 = day 30. The time of day
			// stays from currentTime and is dropped by the yyyy-MM-dd format.
			c.set(Calendar.DAY_OF_MONTH, 1);
			int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			long firstDay = c.getTimeInMillis();
			c.add(Calendar.DATE, days - 1);
			long lastDay = c.getTimeInMillis();
			startDate = DateUtils.formatDate(firstDay, "yyyy-MM-dd");
			endDate = DateUtils.formatDate(lastDay, "yyyy-MM-dd");
			showDateRange(firstDay, lastDay);
		}
	}

	/**
	 * Each view gets MM月dd日, a newline, then the weekday. Spans 0–2 and 3–5 enlarge the month and
	 * day digits by 1.5x. Index 5 is 日 and 6 is the newline, so 7–10 greys the first three weekday
	 * characters, which requires getWeekDay to return at least three characters or setSpan throws.
	 */
	private void showDateRange(long start, long end) {
		int color = Color.parseColor("#999999");
		SpannableString ss = new SpannableString(DateUtils.formatDate(start, "MM月dd日") + "\n" + DateUtils.getWeekDay(start));
		ss.setSpan(new RelativeSizeSpan(1.5f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new RelativeSizeSpan(1.5f), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color), 7, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		startDateView.setText(ss);

		ss = new SpannableString(DateUtils.formatDate(end, "MM月dd日") + "\n" + DateUtils.getWeekDay(end));
		ss.setSpan(new RelativeSizeSpan(1.5f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new RelativeSizeSpan(1.5f), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color), 7, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		endDateView.setText(ss);
	}

	public void onClick(View view) {
		if (view == userLayout) {
			// Opens the attention editor with the current users and type -1; its result comes back
			// in onActivityResult under request code 101.
			Intent intent = new Intent(mContext, WorklogAttentionsActivity.class);
			if (attentionUsers != null) intent.putExtra("users", attentionUsers);
			intent.putExtra("type", -1);
			jumpToActivityForResult(intent, 101);
		}
		else if (view == timeRangeLayout) {
			// Picked dates replace the type-derived range until the next type switch, and the list
			// refreshes right away.
			if (dateRangePicker == null) {
				dateRangePicker = new DateRangePicker(mContext, new DateRangePicker.OnDateRangeListener() {

					public void onDateRangeSelected(String start, String end) {
						startDate = start;
						endDate = end;
						long startTime = DateUtils.parse(startDate, "yyyy-MM-dd");
						long endTime = DateUtils.parse(endDate, "yyyy-MM-dd");
						showDateRange(startTime, endTime);
						autoRefresh(false, true);
					}
				}, DateRangePicker.DateRangeType.BEFORE_AND_TODAY);
			}
			dateRangePicker.show();
		}
		// This second chain runs for every click, including the two handled above, and matches by
		// view id.
		if (view.getId() == R.id.filterLayout) {
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		}
		else if (view.getId() == R.id.filterContentLayout) {
		}
		else if (view.getId() == R.id.dayCheckLayout) {
			// Hides the previous check mark and moves checkedLayout to this option's mark, closes
			// the panel, switches to day statistics with the current day's range, and refreshes
			// after 200 ms; the week and month branches follow the same steps.
			checkedLayout.setVisibility(View.INVISIBLE);
			checkedLayout = findViewById(R.id.dayCheck);
			checkedLayout.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			statisticsType = 0;
			titleText = "日志统计";
			setDateRangeByType(statisticsType);
			startRefreshingDelay(200);
		}
		else if (view.getId() == R.id.weekCheckLayout) {
			checkedLayout.setVisibility(View.INVISIBLE);
			checkedLayout = findViewById(R.id.weekCheck);
			checkedLayout.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			statisticsType = 1;
			titleText = "周志统计";
			setDateRangeByType(statisticsType);
			startRefreshingDelay(200);
		}
		else if (view.getId() == R.id.monthCheckLayout) {
			checkedLayout.setVisibility(View.INVISIBLE);
			checkedLayout = findViewById(R.id.monthCheck);
			checkedLayout.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			statisticsType = 2;
			titleText = "月志统计";
			setDateRangeByType(statisticsType);
			startRefreshingDelay(200);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the attention editor replaces the users. data is read
		// without a null check, so a RESULT_OK result must carry the users extra, or addAll fails.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			List<WorklogAttentionUser> attentions = (List<WorklogAttentionUser>) data.getSerializableExtra("users");
			attentionUsers.clear();
			attentionUsers.addAll(attentions);
			attentionUserView.setText(WorklogHelper.getUserNames(attentionUsers));
			autoRefresh(false, true);
		}
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
}
