/*
 * Shows the daily reports a user can fill in for one chosen day, grouped by tenant in an
 * expandable list, with a drop-down month calendar for picking the day. The list comes from a
 * refresh proxy whose request sends the selected date, and each month's per-day fill status is
 * fetched separately and cached in monthStatusMap so calendar cells can draw a status label.
 * Picking a past day in the calendar updates selectedDate and the title, then reloads the list.
 * Returning from a report's detail screen with a result reloads both the list and that month's
 * status.
 */
package com.tormerex.cloud.module.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.report.DailyReport;
import com.tormerex.cloud.bean.report.DailyReportGroup;
import com.tormerex.cloud.bean.report.ReportStatusBean;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ExpandableListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.CalendarView.CalendarListener;
import com.tormerex.cloud.view.CalendarView.DrawListener;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyReportEditActivity extends RefreshActivity implements OnClickListener {

	private ExpandableListView listView;
	/**
	 * Outer key is a "yyyy-MM" month string and inner key a "yyyy-MM-dd" day string. A month with
	 * no records still gets an empty inner map, which marks it as loaded.
	 */
	private Map<String, HashMap<String, ReportStatusBean>> monthStatusMap = new HashMap<String, HashMap<String, ReportStatusBean>>();
	/**
	 * selectedDate is kept as "yyyy-MM-dd". It feeds the list request's targetDate, the title and
	 * the extras sent to the detail screen.
	 */
	private String selectedDate, todayDate;
	private CalendarView calendarView;
	private TextView lastMonthView, todayView, nextMonthView;
	private View calendarLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	/**
	 * Requests a month's status only once per activity. Later visits to the same month reuse the
	 * cached map until loadMonthStatus is called directly again.
	 */
	private void ensureMonthLoaded(String monthString) {
		if (!monthStatusMap.containsKey(monthString)) {
			loadMonthStatus(monthString);
		}
	}
	
	private void loadMonthStatus(final String monthString) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetDate", monthString);
		params.putInt("type", 1);
		HttpUtil.request(mContext, "mDailyReport/GetCurrentMonthAllDailyReportMakeRecordList", params, new ListResponseHandler<ReportStatusBean>(ReportStatusBean.class, false, false) {

			@Override
			protected void handStart() {
			}

			@Override
			public void onSuccess(List<ReportStatusBean> list) {
				// Builds a fresh map even for a null or empty list and stores it, so
				// ensureMonthLoaded will not request this month again. A later record with the
				// same Date replaces an earlier one.
				HashMap<String, ReportStatusBean> map = new HashMap<String, ReportStatusBean>();
				if (list != null && list.size() > 0) {
					for (ReportStatusBean bean : list) {
						map.put(bean.Date, bean);
					}
				}
				monthStatusMap.put(monthString, map);
				String curMonth = DateUtil.formatTime(calendarView.getCurCalendar().getTimeInMillis(), "yyyy-MM");
				
				LogManager.debug("curMonth---"+curMonth + "----mMonthString----"+monthString);
				// Responses can arrive after the user has moved to another month, so the calendar
				// is redrawn only when the answered month is the one on screen.
				if (curMonth.equals(monthString)) {
					calendarView.refresh();
				}
			}
			
			@Override
			protected void handFinish() {
			}
		});
	}
	
	private void initViews() {
		// Falls back to the server's current day when the caller passes no "selectDay". Server
		// time is used rather than the device clock.
		selectedDate = getIntent().getStringExtra("selectDay");
		RedDotCache.clearDot(DotType.DAILYREPORTFILL);
		
		getHeadBar().applyCustomTheme(CustomTheme.RED);
		todayDate = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
		if (TextUtils.isEmpty(selectedDate)) {
			selectedDate = todayDate;
		}
		String title = DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "MM月dd日");
		Drawable drawable = getResources().getDrawable(R.drawable.vertical_arrow_black);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the arrow's
		// intrinsic size is set first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
		getHeadBar().setTitleText(title);
		
		getHeadBar().setTitleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCalendar();	
			}
		});
		getHeadBar().setLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		calendarLayout = findViewById(R.id.calendarLayout);
		// The cast holds because createRefreshProxy returns buildReportListProxy's
		// ExpandableListPage.
		listView = ((ExpandableListPage) getRefreshProxy()).getListView();
		
		listView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				DailyReportGroup group = (DailyReportGroup) ((ExpandableListPage)getRefreshProxy()).getAdapter().getGroup(groupPosition);
				DailyReport item = (DailyReport) ((ExpandableListPage)getRefreshProxy()).getAdapter().getChild(groupPosition, childPosition);
				Intent intent = new Intent(mContext, DailyReportEditDetailActivity.class);
				intent.putExtra("from", "edit");
				intent.putExtra("name", item.Name);
				intent.putExtra("Id", item.Id);
				intent.putExtra("TemplateId", item.TemplateId);
				intent.putExtra("selectDay", selectedDate);
				intent.putExtra("report", item.Report);
				intent.putExtra("TenantId", group.TenantId);
				// Request code 150 is the one onActivityResult checks before reloading the list
				// and the month status.
				jumpToActivityForResult(intent, 150);
				return true;
			}
		});
		
		// The calendar is set up before the first refresh, so it already has its draw and month
		// listeners when the list loads.
		initCalendar();
		
		startRefreshing();
	}
	
	private void initCalendar() {
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_calendar);
		BubbleDrawable2 drawable = new BubbleDrawable2(mContext);
		layout.setBackgroundDrawable(drawable);
		
		lastMonthView = (TextView) findViewById(R.id.lastView);
		todayView = (TextView) findViewById(R.id.todayView);
		nextMonthView = (TextView) findViewById(R.id.nextView);
		
		// These views are given anonymous listeners further down, which replace this activity as
		// their listener. Only calendarLayout keeps this one.
		lastMonthView.setOnClickListener(this);
		nextMonthView.setOnClickListener(this);
		todayView.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);
		
		calendarView = (CalendarView) findViewById(R.id.calendarView);
		// Text offsets and sizes scale with screen density. At density 2, textOffset is 24 pixels
		// and day numbers use a 36-pixel font.
		final float textOffset = App.getInstance().getScreenDensity() * 12;
		final int defaultBlue = getResources().getColor(R.color.defaultBlue);
		final Paint textPaint = new Paint();
		textPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
		textPaint.setAntiAlias(true);
		
		final Paint selectPaint = new Paint();
		selectPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
		selectPaint.setAntiAlias(true);
		selectPaint.setColor(defaultBlue);
		
		final Paint weekTextPaint = new Paint();
		weekTextPaint.setTextSize(App.getInstance().getScreenDensity() * 17);
		weekTextPaint.setAntiAlias(true);
		weekTextPaint.setColor(Color.BLACK);
		
		final Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		
		final Paint linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#dddddd"));
		linePaint.setStrokeWidth(2);
		linePaint.setStyle(Style.FILL);
		
		final Paint dayStatusPaint = new Paint();
		dayStatusPaint.setTextSize(App.getInstance().getScreenDensity() * 10);
		dayStatusPaint.setAntiAlias(true);
		
		lastMonthView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarView.animateToPrevious();
			}
		});
		nextMonthView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarView.animateToNext();
			}
		});
		todayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long t = TimeManager.getInstance().getServerTime();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(t);
				calendarView.setMonth(c);
			}
		});
		
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(defaultBlue);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(App.getInstance().getScreenDensity() * 2);
		
		// Opens the calendar on the selected day's month when it is not today's month. Otherwise
		// the calendar's own starting month is left as it is.
		if (!TextUtils.equals(selectedDate, todayDate)) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(DateUtil.parseToMillis(selectedDate, "yyyy-MM-dd"));
			calendarView.setMonth(c);
		}
		
		calendarView.setDrawListener(new DrawListener() {
			@Override
			public float getWeekHeight() {
				return App.getInstance().getScreenDensity() * 44;
			}
			@Override
			public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weekNames) {
				// Splits the header into equal columns, one per week name, and centres each name
				// horizontally in its column. The y value (height + textSize) / 2 puts the text
				// near the vertical middle. With a 88-pixel header and a 34-pixel font, it gives
				// 61.
				float w = rect.width() / weekNames.length;
				
				for (int i = 0; i < weekNames.length; i++) {
					float x = i * w + (w - weekTextPaint.measureText(weekNames[i])) / 2f;
					float y = (rect.height() + weekTextPaint.getTextSize()) / 2f;
					weekTextPaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(weekNames[i], x, y, weekTextPaint);
				}
				return true;
			}
			
			@Override
			public boolean onDayDraw(Canvas canvas, Calendar cday, RectF rect, boolean isCurMonth, boolean isSelected) {
				// Each cell is filled white before drawing, so nothing from an earlier draw shows
				// through.
				canvas.drawRect(rect, whitePaint);
				String dayString = DateUtil.formatTime(cday.getTimeInMillis(), "yyyy-MM-dd");
				String monthString = DateUtil.formatTime(cday.getTimeInMillis(), "yyyy-MM");
				int day = cday.get(Calendar.DAY_OF_MONTH);
				// This simplifies to textOffset - (bottom + top) / 2, which centres the number's
				// glyphs on a line textOffset below the cell top. top is negative, so the baseline
				// falls below that line.
				float baseLineY = (2 * textOffset - textPaint.getFontMetrics().bottom + textPaint.getFontMetrics().top) / 2 - textPaint.getFontMetrics().top;//y 是画笔 bottom+top的一半 的-top
				
				String text = String.valueOf(day);
				// Days outside the shown month are grey (#999999). Today in the shown month is red
				// (#f96268), and other days are #333333.
				textPaint.setColor(Color.parseColor(isCurMonth ? (TextUtils.equals(todayDate, dayString) ? "#f96268" : "#333333") : "#999999"));
				
				canvas.drawText(text, rect.left + (rect.width() - textPaint.measureText(text)) / 2f, rect.top +  baseLineY, textPaint);
				// Cells are drawn before their month's status arrives. Labels appear when
				// loadMonthStatus calls calendarView.refresh().
				if (monthStatusMap.get(monthString) != null) {
					ReportStatusBean reportBean = monthStatusMap.get(monthString).get(dayString);
					if (reportBean != null) {
						String statusText = "";
						int dayStatusTextColor = Color.parseColor("#ffffff");
						// Report 1 and 3 draw a coloured label, and Report 2 and any other value
						// draw an empty string.
						switch (reportBean.Report) {
						case 1:
							statusText = "已填报";
							dayStatusTextColor = Color.parseColor("#36bc99");
							break;
						case 2:
							dayStatusTextColor =  Color.parseColor("#ffffff");
							break;
						case 3:
							statusText = "未报完";
							dayStatusTextColor = Color.parseColor("#ffb359");
							break;
						default:
							break;
						}
						dayStatusPaint.setColor(dayStatusTextColor);
						float textWidth = dayStatusPaint.measureText(statusText);
						// The label sits below the day number, at rect.top + 2 * textOffset + 1.1
						// × the label font size. At density 2 that is rect.top + 48 + 22.
						float y = (float) (  (rect.top + 2*textOffset) + (dayStatusPaint.getTextSize() * 1.1) ) + (rect.top  - rect.top)/2;
						float x = rect.left + (rect.width() - textWidth) / 2f;
						canvas.drawText(statusText, x, y, dayStatusPaint);
					}
				}
				return true;
			}
			
			@Override
			public boolean showLine() {
				return false;
			}
		});
		
		calendarView.setCalendarListener(new CalendarListener() {
			@Override
			public void onMonthShow(Calendar cdate) {
				// Moves the received Calendar itself to the last day of its month and keys the
				// month from that day. The same object then serves to work out the neighbouring
				// month labels.
				cdate.set(Calendar.DAY_OF_MONTH, cdate.getActualMaximum(Calendar.DAY_OF_MONTH));
				String monthString = DateUtil.formatTime(cdate.getTimeInMillis(), "yyyy-MM");
				//load Month Status
				ensureMonthLoaded(monthString);
				
				// Calendar.MONTH counts from zero, hence the +1. Stepping back one month and then
				// forward two from the last day gives the previous and next months. If the shown
				// month's MONTH is 6, the labels read 6月 and 8月.
				cdate.add(Calendar.MONTH, -1);
				lastMonthView.setText((cdate.get(Calendar.MONTH) + 1) + "月");
				cdate.add(Calendar.MONTH, 2);
				nextMonthView.setText((cdate.get(Calendar.MONTH) + 1) + "月");
			}
			
			@Override
			public boolean onDayClick(Calendar cdate, boolean isCurMonth) {
				// Taps on days of other months do nothing here. Days later than the current server
				// time are refused with a toast.
				if (isCurMonth) {
					long time = cdate.getTimeInMillis();
					
					if (time <= TimeManager.getInstance().getServerTime()) {
						selectedDate = DateUtil.formatTime(time, "yyyy-MM-dd");
						getHeadBar().setTitleText(DateUtil.formatTime(cdate.getTimeInMillis(), "MM月dd日"));
						// The refresh request reads selectedDate, so it must be assigned before
						// startRefreshing.
						startRefreshing();
						toggleCalendar();
					} else {
						ToastUtil.show("不能填写今天以后的每日一报");
					}
				}
				// The returned value is isCurMonth unchanged, whether or not the day was accepted.
				return isCurMonth;
			}
			
			@Override
			public boolean onDayLongClick(Calendar cdate, boolean isCurMonth) {
				return false;
			}
		});
	}
	
	protected ExpandableListPage<DailyReportGroup, DailyReport> buildReportListProxy() {
		return new ExpandableListPage(this) {
			
			@Override
			protected RefreshConfig initRefreshConfig() {
				return buildRefreshConfig();
			}
			
			protected RefreshListConfig buildRefreshConfig() {
				// Uses top pull-to-refresh only, with the activity layout, refresh container, view
				// stub and empty-state layout taken from these resources.
				return new RefreshListConfig(RefreshMode.TOP, null, DailyReportGroup.class, 
						R.layout.report_activity_day_report_edit,
						R.id.refreshLayout, R.id.viewStub, 
						R.layout.view_include_empty_layout);
			}
			
			@Override
			protected PageRequest2<DailyReportGroup> initRefreshRequest() {
				return new ListRequest<DailyReportGroup>(this, "mDailyReport/GetMakeDailyReportList", DailyReportGroup.class) {
					@Override
					protected void initRequestParams(Map<String, String> p) {
						super.initRequestParams(p);
						// Adds the selected day to the base request parameters. The list always
						// reflects selectedDate at the time the request starts.
						p.put("targetDate", selectedDate);
					}
				};
			}
			
			@Override
			protected boolean onDoLoadData(boolean isConnected, int page) {
				// Empties the shown list before each load, so rows for the previous day disappear
				// while the new day loads.
				getList().clear();
				notifyDataSetChanged();
				return super.onDoLoadData(isConnected, page);
			};
			
			@Override
			protected void onRequestFinish(ErrorInfo info, int page) {
				super.onRequestFinish(info, page);
				// Only the first tenant group is expanded after loading. Other groups stay
				// collapsed until tapped.
				if (getList().size() > 0) {
					listView.expandGroup(0);
				}
			}
			
			@Override
			protected List getChilds(Object group) {
				return getReports((DailyReportGroup)group);
			}
			
			protected List<DailyReport> getReports(DailyReportGroup group) {
				return group.Reports;
			}
			
			@Override
			protected int initGroupLayout() {
				return R.layout.report_item_daily_report_edit_group_layout;
			}
			
			@Override
			protected void bindGroupData(ViewHolder holder, Object group, int groupPosition, boolean isExpanded) {
				bindGroupItem(holder, (DailyReportGroup)group, groupPosition, isExpanded);
			}
			
			protected void bindGroupItem(ViewHolder holder, DailyReportGroup group, int groupPosition, boolean isExpanded) {
				((ImageView) holder.findView(R.id.arrowView)).setSelected(isExpanded);
				holder.setText2(R.id.nameView, group.TenantName);
				holder.setVisibility2(R.id.lineView, groupPosition == 0 ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			protected int initChildLayout() {
				return R.layout.report_item_daily_report_edit_child_layout;
			}

			@Override
			protected void bindChildData(ViewHolder holder, Object child, int groupPosition, int childPosition) {
				bindChildItem(holder, (DailyReport) child, groupPosition, childPosition);
			}
			
			protected void bindChildItem(ViewHolder holder, DailyReport child, int groupPosition, int childPosition) {
				ImageView iv = (ImageView) holder.findView(R.id.iv);
				// Type icons are chosen by Code only for system reports. Any other code, or any
				// non-system report, gets the default red icon.
				if (child.IsSystem) {
					if (TextUtils.equals(child.Code, "RB01")) {
						iv.setImageResource(R.drawable.report_icon_yingye);
					} else if (TextUtils.equals(child.Code, "RB04")) {
						iv.setImageResource(R.drawable.report_icon_nenghao);
					} else if (TextUtils.equals(child.Code, "RB02")) {
						iv.setImageResource(R.drawable.report_icon_laoxiao);
					} else if (TextUtils.equals(child.Code, "RB03")) {
						iv.setImageResource(R.drawable.report_icon_caigou);
					} else {
						iv.setImageResource(R.drawable.report_icon_default_red);
					}
				} else {
					iv.setImageResource(R.drawable.report_icon_default_red);
				}
				holder.setText2(R.id.tv_name, child.Name);
				
				TextView tv_state = ((TextView) holder.findView(R.id.tv_state));
				// Report 1 shows the maker's name with a suffix, 2 and 3 show fixed texts in
				// lighter greys, and any other value leaves the state text and colour as they
				// were.
				if (child.Report == 1) {
					tv_state.setText(child.MakeUserName + "已报");
					tv_state.setTextColor(Color.parseColor("#333333"));
				} else if (child.Report == 2) {
					tv_state.setText("暂未填报");
					tv_state.setTextColor(Color.parseColor("#999999"));
				} else if (child.Report == 3) {
					tv_state.setText("未报完");
					tv_state.setTextColor(Color.parseColor("#666666"));
				}
				
				// Hides the divider under the last child of each group.
				holder.setVisibility2(R.id.lineView, childPosition == getAdapter().getChildrenCount(groupPosition) - 1 ? View.INVISIBLE : View.VISIBLE);
			}
		};
	}

	public void toggleCalendar() {
		// The title's selected state tracks the calendar being open, and so shows the arrow's
		// state. Flipping it rather than setting it keeps the two in step only while every open or
		// close goes through here or through onClick.
		getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		if (calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
		} else {
			calendarLayout.setVisibility(View.VISIBLE);
			// Opening the calendar always moves it to the selected day's month, even after the
			// user browsed elsewhere before closing it.
			if (null != calendarView) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(DateUtil.parseToMillis(selectedDate, "yyyy-MM-dd"));
				calendarView.setMonth(c);
			}
		}
		
	}
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return buildReportListProxy();
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads only after a successful return from the detail screen opened with code 150. The
		// month status is fetched again, skipping the cache, so its markers show the edit.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 150) {
				startRefreshing();
				String monthString = DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "yyyy-MM");
				loadMonthStatus(monthString);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open calendar, and only closes the screen when the calendar is
		// hidden.
		if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
			toggleCalendar();
		} else {
			destroyCurrentActivity();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == lastMonthView) {
			calendarView.animateToPrevious();
		} else if (v == nextMonthView) {
			calendarView.animateToNext();
		} else if (v == todayView) {
			long t = TimeManager.getInstance().getServerTime();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t);
			calendarView.setMonth(c);
		} else if (v == calendarLayout) {
			// Tapping the calendar's surrounding layout closes it and flips the title's selected
			// state, as toggleCalendar does, but without moving the calendar's month.
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		}
	}
}
