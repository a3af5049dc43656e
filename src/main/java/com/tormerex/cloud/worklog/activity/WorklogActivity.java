/*
 * Shows one worklog entry, switching between a read-only view fragment and an edit fragment that
 * share one content layout. The intent supplies a full worklog, a log id, a user id (which gives a
 * blank entry for that user) or a red-dot item id; ids are fetched from the server, and then the
 * calendar setup and refreshTitle run in that order. For daily logs (Type 0) a month calendar is
 * set up. This activity draws each day cell as the CalendarFragment's DayDecorator, and it caches
 * each month's logs in dayLogs after a successful fetch. That cache decides whether a tapped date
 * opens the view fragment or an editable draft. The head bar's right buttons follow whichever
 * fragment is shown, and the edit fragment's draft is saved on pause and before the calendar is
 * toggled from the title.
 */
package com.tormerex.cloud.worklog.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.bean.WorklogDraft;
import com.tormerex.cloud.bean.WorklogPlan;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.k.JsonCallback;
import com.tormerex.cloud.k.ListResponseHandler;
import com.tormerex.cloud.r.DateUtils;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.r.ToastUtil;
import com.tormerex.cloud.worklog.R;
import com.tormerex.cloud.worklog.b.WorklogManager;
import com.tormerex.cloud.worklog.c.WorklogEditFragment;
import com.tormerex.cloud.worklog.c.WorklogViewFragment;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**日志详情 */
public class WorklogActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, CalendarFragment.DayDecorator{
	/**
	 * initData has to run after setContentView, because the calendar setup looks up its views in
	 * this layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_activity_worklog_layout);
		initData();
	}
	/**
	 * Created on first use and then reused; the two fragments are shown and hidden rather than
	 * replaced.
	 */
	private WorklogViewFragment viewFragment;
	private WorklogEditFragment editFragment;
	private Worklog currentWorklog;//当前日志
	private boolean isMyself; //是否是自己的日志

	/**
	 * The intent sources are checked in a fixed order: worklog object, then log id, then user id,
	 * then red-dot item. The screen closes with a toast only when none of them is usable.
	 */
	private void initData() {
		getHeadBar().setCustomTheme(CustomTheme.GREEN);
		getHeadBar().setRightText("更多");
		getHeadBar().setRightMenu(R.menu.worklog_menu_worklog, false, this);
		//用户选中的Worklog
		currentWorklog = (Worklog) getIntent().getSerializableExtra("workLog");
		String logId = getIntent().getStringExtra("workLogId");
		String userId = getIntent().getStringExtra("userId");
		RedDot dot = (RedDot) getIntent().getSerializableExtra("serializable");
		// A red dot counts only when its item id is non-empty.
		if (currentWorklog == null && logId == null && userId == null && (dot == null || TextUtils.isEmpty(dot.getItemId()))) {
			destroyCurrentActivity();
			ToastUtil.show("获取日志信息失败");
		} else {
			if (currentWorklog != null) {
				initCalendar();
				refreshTitle(false);
			} else if (logId != null) {
				loadWorklogById(logId);
			} else if (userId != null) {
				currentWorklog = new Worklog();
				// The non-empty Id "0" makes refreshTitle take the view-fragment branch with
				// forceReload true.
				currentWorklog.Id = "0";
				currentWorklog.CreatorId = userId;
				// The date extra is expected as "yyyy-MM-dd HH:mm:ss", because refreshTitle
				// converts DateTimeNow with that pattern.
				currentWorklog.DateTimeNow = getIntent().getStringExtra("date");
				currentWorklog.CreatorName = getIntent().getStringExtra("userName");
				initCalendar();
				refreshTitle(true);
				toggleCalendarVisibility();
			} else if (dot != null) {
				loadWorklogById(dot.getItemId());
			}
		}
	}
	///////////////数据加载///////////////////////
	private void loadWorklogById(String logId) {
		// The id is sent as myLogId; handStart shows the progress dialog and handFinish closes it,
		// whatever the result.
		RequestParams params = new RequestParams(AppContext.baseUrl);
		params.put("myLogId", logId);
		HttpHelper.post(mContext, "mWorkLog/GetMyWorkLog", params, new JsonCallback(Worklog.class) {
			@Override
			public void onSuccess(Object t) {
				Worklog worklog = (Worklog) t;
				handleWorklog(worklog);
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}
	/**
	 * An empty recipient list is treated as a failure, just like a null result. For the current
	 * user's own log, a plan built from it is stored in WorklogManager, where the calendar later
	 * looks it up by the previous day's date to prefill a new day.
	 */
	public void handleWorklog(Worklog worklog) {
		if (worklog == null || worklog.ReceiveMyLogUserList == null || worklog.ReceiveMyLogUserList.size() == 0) {
			ToastUtil.show("获取日志信息失败");
			destroyCurrentActivity();
		} else {
			currentWorklog = worklog;
			if (TextUtils.equals(worklog.CreatorId, AppContext.getInstance().getCurrentUser().Id)) {
				WorklogManager.getInstance().savePlan(new WorklogPlan(worklog));
			}
			initCalendar();
			refreshTitle(true);
		}
	}

	private CalendarFragment calendarFragment;
	/**当前日历的显示月份（格式：yyyy-MM）*/
	private String currentMonth;
	private TextView lastMonthView;
	private TextView nextMonthView;
	private View lastLayout;
	private View nextLayout;
	private View calendarLayout;
	private TextView todayView;//今天按钮
	private String todayDate;//今天
	//已经加载好月日志的月份
	private List<String> loadedMonths = new ArrayList<>();
	//缓存日期对应的日志数据
	private Map<String, Worklog> dayLogs = new HashMap<>();
	/**
	 * Decoded on the first draw that needs it, then reused for every later cell.
	 */
	private Bitmap dayIcon;
	/**
	 * isMyself is computed for every type, but paints, views and listeners are set up only for
	 * daily logs, so for other types calendarLayout and calendarFragment stay null.
	 */
	private void initCalendar() {
		if (currentWorklog != null) {
			// An empty CreatorId also counts as the user's own log.
			isMyself = TextUtils.isEmpty(currentWorklog.CreatorId) || TextUtils.equals(currentWorklog.CreatorId, AppContext.getInstance().getCurrentUser().Id);
			//初始化日历画笔
			if (currentWorklog.Type == 0) {
				// Text sizes scale with the app scale factor; for example, a scale of 2 gives 36px
				// day numbers and 34px weekday labels.
				datePaint.setTextSize(18 * AppContext.getInstance().getScale());
				datePaint.setAntiAlias(true);
				todayPaint.setTextSize(18 * AppContext.getInstance().getScale());
				todayPaint.setAntiAlias(true);
				// Today's number is drawn in the theme colour; other days get their colour per
				// cell in onDrawDay.
				todayPaint.setColor(getResources().getColor(getCustomTheme().getColorId()));
				weekPaint.setTextSize(17 * AppContext.getInstance().getScale());
				weekPaint.setAntiAlias(true);
				weekPaint.setColor(Color.BLACK);
				backgroundPaint = new Paint();
				backgroundPaint.setColor(Color.WHITE);
				
				//初始化日历控件
				lastMonthView = (TextView) findViewById(R.id.lastView);
				lastLayout = findViewById(R.id.lastLayout);
				todayView = (TextView) findViewById(R.id.todayView);
				nextMonthView = (TextView) findViewById(R.id.nextView);
				nextLayout = findViewById(R.id.nextLayout);
				calendarLayout = findViewById(R.id.calendarLayout);
				lastLayout.setOnClickListener(this);
				nextLayout.setOnClickListener(this);
				todayView.setOnClickListener(this);
				calendarLayout.setOnClickListener(this);
				
				calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
				calendarFragment.setDecorator(this);
				//显示上月和下月
				long currentTime = AppSession.getInstance().getServerTime();
				Calendar currentCalendar = Calendar.getInstance();
				currentCalendar.setTimeInMillis(currentTime);
				// Calendar.MONTH is zero-based, hence the +1. Example: for a server time in
				// January, adding -1 gives December (11), labelled "12月", and adding 2 then gives
				// February (1), labelled "2月".
				currentCalendar.add(Calendar.MONTH, -1);
				lastMonthView.setText(currentCalendar.get(Calendar.MONTH) + 1 + "月");
				currentCalendar.add(Calendar.MONTH, 2);
				nextMonthView.setText(currentCalendar.get(Calendar.MONTH) + 1 + "月");
				//设定标题
				if (isMyself) {
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.vertical_arrow_black);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
					getHeadBar().getTitleView().setSelected(false);
					getHeadBar().setTitleText(todayDate);
					// The draft is saved before toggling, so edits survive when another date is
					// picked.
					getHeadBar().setTitleListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (editFragment != null) {
								editFragment.saveDraft(false, false);
							}
							toggleCalendarVisibility();
						}
					});
				}
				calendarFragment.setOnDateSelectedListener(new CalendarFragment.OnDateSelectedListener() {
					@Override
					public boolean onDateSelected(Calendar calendar, boolean haveEvent) {
						// Taps on cells without the event flag are ignored and return false. Dates
						// after the current server time are refused with a toast.
						if (haveEvent) {
							if (calendar.getTimeInMillis() > AppSession.getInstance().getServerTime()) {
								ToastUtil.show(isMyself ? "不能填写今天以后的日志" : "不能查看今天以后的日志");
							} else {
								String dateString = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
								if (isMyself) {
									getHeadBar().setTitleText(dateString);
								}
								// A cached day opens the view fragment with isUpdate false, so an
								// existing view fragment loads it through loadDay.
								if (dayLogs.containsKey(dateString)) {
									calendarLayout.setVisibility(View.GONE);
									getHeadBar().getTitleView().setSelected(false);
									showViewFragment(dateString, dayLogs.get(dateString), false);
								} else {
									// Own logs fall back in order: the local log for that date,
									// then the generic DAY draft, then a blank log prefilled from
									// the plan stored under the previous day. Example: tapping the
									// 15th looks up the plan saved for the 14th.
									if (isMyself) {
										calendarLayout.setVisibility(View.GONE);
										getHeadBar().getTitleView().setSelected(false);
										Worklog dayLog = WorklogManager.getInstance().getWorklogByDate(dateString);
										if (dayLog == null || dayLog.isLocalEmpty()) {
											dayLog = WorklogManager.getInstance().getWorklogByDate(WorklogDraft.DraftType.DAY.name());
											if (dayLog == null || dayLog.isLocalEmpty()) {
												dayLog = new Worklog();
												// This moves the Calendar object handed over by the
												// fragment, so it must happen after dateString was
												// formatted.
												calendar.add(Calendar.DAY_OF_MONTH, -1);
												String planDate = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
												dayLog.Type = 0;
												// New logs start with SendStatus 1. Status 2 means a
												// send is in progress, and it blocks editing below.
												dayLog.SendStatus = 1;
												WorklogPlan plan = WorklogManager.getInstance().getPlanByDate(planDate);
												if (plan != null) {
													dayLog.WorkContent = plan.planContent;
													dayLog.WorkContentPictureList = plan.planContentPictureList();
													dayLog.WorkContentPictureLocalList = plan.planContentPictureLocalList();
												}
											}
										}
										if (dayLog.SendStatus == 2) {
											ToastUtil.show(dateString + "的日志正在发送中 请稍后查看");
										} else {
											showEditFragment(dateString, dayLog);
										}
									} else {
										ToastUtil.show(dateString + "没有可以查看的日志");
									}
								}
							}
						}
						return haveEvent;
					}

					@Override
					public boolean onDatePreselected(Calendar calendar, boolean touched) {
						return false;
					}

					@Override
					public void onDateChanged(Calendar calendar) {
						// currentMonth is recorded before the asynchronous load, so the response
						// can check whether that month is still on screen.
						currentMonth = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM");
						loadMonthLogs(currentMonth);
						// The same month arithmetic as the initial labels, applied to the calendar
						// passed in, which is changed in place.
						calendar.add(Calendar.MONTH, -1);
						lastMonthView.setText(calendar.get(Calendar.MONTH) + 1 + "月");
						calendar.add(Calendar.MONTH, 2);
						nextMonthView.setText(calendar.get(Calendar.MONTH) + 1 + "月");
					}
				});
			}
		}
	}
	/**切换日历显示和隐藏*/
	public void toggleCalendarVisibility() {
		// The title's selected state, which shows the arrow direction, is flipped together with
		// the visibility. calendarLayout must already be set up, which holds only for daily logs.
		getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		if (calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
		} else {
			calendarLayout.setVisibility(View.VISIBLE);
		}
	}
	/**刷新标题*/
	public void refreshTitle(boolean forceReload) {
		long currentTime = AppSession.getInstance().getServerTime();
		// onDrawDay also reads todayDate to highlight today, so it has to be set before the
		// calendar draws.
		todayDate = DateUtils.format(currentTime, "yyyy-MM-dd");
		if (!TextUtils.isEmpty(currentWorklog.Id)) {//日志信息，只有线上日志才显示详情
			showViewFragment(DateUtils.convert(currentWorklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), currentWorklog, forceReload);
		} else {//日志信息为空，则显示编辑日志
			showEditFragment(todayDate, currentWorklog);
		}
		// The name prefix is empty for the user's own logs and "<name>的" for another user's.
		String name = isMyself ? "" : currentWorklog.CreatorName + "的";
		if (currentWorklog.Type == 0) {
			if (!isMyself) {
				getHeadBar().setTitleText(currentWorklog.CreatorName + "的日志");
			}
		} else if (currentWorklog.Type == 1) {//周志标题
			if (TextUtils.isEmpty(currentWorklog.DateTimeNow)) {//本周周志
				getHeadBar().setTitleText(name + "本周周志");
			} else {
				// Both week ranges are compared as start/end strings in yyyy-MM-dd. If they match,
				// the log is labelled as this week; otherwise the range is shown as MM-dd~MM-dd.
				String[] weeks = DateUtils.getWeekRange(currentTime);
				String[] currentWeeks = DateUtils.getWeekRange(DateUtils.parse(currentWorklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss"));
				if (TextUtils.equals(weeks[0], currentWeeks[0]) && TextUtils.equals(weeks[1], currentWeeks[1])) {
					getHeadBar().setTitleText(name + "本周周志");
				} else {
					getHeadBar().setTitleText(name + DateUtils.convert(currentWeeks[0], "yyyy-MM-dd", "MM-dd") + "~" + DateUtils.convert(currentWeeks[1], "yyyy-MM-dd", "MM-dd") + "周志");
				}
			}
		} else if (currentWorklog.Type == 2) {//月志标题
			if (TextUtils.isEmpty(currentWorklog.DateTimeNow)) {//本月月志
				getHeadBar().setTitleText(name + "本月月志");
			} else {
				// The months are compared as yyyy-MM strings, so the same month in another year
				// still counts as different.
				String currentM = DateUtils.format(currentTime, "yyyy-MM");
				String curM = DateUtils.convert(currentWorklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM");
				if (TextUtils.equals(currentM, curM)) {
					getHeadBar().setTitleText(name + "本月月志");
				} else {
					getHeadBar().setTitleText(name + curM + "月志");
				}
			}
		}
	}
	/**
	 * On the first call the arguments go in through a bundle; later calls push the new date and
	 * log into the existing fragment with update.
	 */
	private void showEditFragment(String dateString, Worklog worklog) {
		if (editFragment == null) {
			editFragment = new WorklogEditFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("workLog", worklog);
			bundle.putSerializable("dayString", dateString);
			editFragment.setArguments(bundle);
			addFragment(R.id.contentLayout, editFragment);
		} else {
			editFragment.update(dateString, worklog);
		}
		showFragment(editFragment);
		if (viewFragment != null) {
			hideFragment(viewFragment);
		}
		// Weekly and monthly logs are titled with their own DateTimeNow date, not with dateString.
		if (worklog.Type == 1) {
			getHeadBar().setTitleText(DateUtils.convert(worklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		} else if (worklog.Type == 2) {
			getHeadBar().setTitleText(DateUtils.convert(worklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		} else {
			getHeadBar().setTitleText(dateString);
		}
		getHeadBar().setRight2Text("发送");
		// The "more" menu is hidden while editing; only the send button stays, and it calls the
		// edit fragment.
		getHeadBar().setRightVisible(false);
		getHeadBar().setRight2Visible(true);
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editFragment.send();
			}
		});
	}
	/**
	 * With isUpdate, an existing fragment replaces its content with the given log; without it, the
	 * fragment loads the day by id and date. The date is shown inside the fragment only for
	 * another user's daily logs.
	 */
	private void showViewFragment(String dateString, Worklog worklog, boolean isUpdate) {
		if (viewFragment == null) {
			viewFragment = new WorklogViewFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("workLog", worklog);
			bundle.putBoolean("showDate", !isMyself && worklog.Type == 0);
			bundle.putString("date", dateString);
			bundle.putBoolean("updated", isUpdate);
			bundle.putBoolean("myself", isMyself);
			viewFragment.setArguments(bundle);
			addFragment(R.id.contentLayout, viewFragment);
		} else {
			if (isUpdate) {
				viewFragment.update(worklog);
			} else {
				viewFragment.loadDay(worklog.Id, dateString);
			}
		}
		showFragment(viewFragment);
		if (editFragment != null) {
			hideFragment(editFragment);
		}
		if (isMyself && worklog.Type == 0) {
			getHeadBar().setTitleText(dateString);
		}
		getHeadBar().setRight2Text("发送给");
		getHeadBar().setRightVisible(false);
		getHeadBar().setRight2Visible(false);
		// The share screen is started through the view fragment with request code 101, so that
		// fragment receives the result.
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareToContactsActivity.class);
				intent.putExtra("shareConfig", ShareConfig.build("发送给"));
				viewFragment.jumpToActivityForResult(intent, getCustomTheme(), 101);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == lastLayout) {
			calendarFragment.scrollToPrevious();
		} else if (v == nextLayout) {
			calendarFragment.scrollToNext();
		} else if (v == todayView) {
			long currentTime = AppSession.getInstance().getServerTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currentTime);
			calendarFragment.setDate(calendar);
		} else if (v == calendarLayout) {
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		}
	}
	////////////////////////////数据操作////////////////////////////////
	private void loadMonthLogs(final String month) {
		// The targetUserId parameter is added only for another user's logs. No progress dialog is
		// shown, because both hooks are empty.
		if (!loadedMonths.contains(month)) {
			RequestParams params = new RequestParams(AppContext.baseUrl);
			params.put("monthDate", month);
			if (!isMyself) {
				params.put("targetUserId", currentWorklog.CreatorId);
			}
			HttpHelper.post(mContext, "mWorkLog/GetMyWorkLogsByMonth", params, new ListResponseHandler<Worklog>(Worklog.class) {
				@Override
				public void onSuccess(List<Worklog> t) {
					// The month is marked as loaded only inside onSuccess, so a failed request
					// leaves it open for a retry.
					loadedMonths.add(month);
					if (t != null) {
						for (Worklog worklog : t) {
							// A later log with the same CreateTime day overwrites an earlier one
							// in the cache.
							String dateString = DateUtils.convert(worklog.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
							dayLogs.put(dateString, worklog);
						}
						// The calendar is redrawn only if it still shows the month requested most
						// recently.
						if (DateUtils.format(calendarFragment.getDate().getTimeInMillis(), "yyyy-MM").equals(currentMonth)) {
							calendarFragment.refresh();
						}
					}
				}
				@Override
				protected void handStart() {
				}
				@Override
				protected void handFinish() {
				}
			});
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The draft is saved whenever the screen loses the foreground, so unsent edits survive.
		if (editFragment != null) {
			editFragment.saveDraft(false, false);
		}
	}
	///////////////////////////日历绘制////////////////////////////
	private int selectedColor = Color.parseColor("#333333");
	private int unselectedColor = Color.parseColor("#999999");
	private Paint backgroundPaint = new Paint();
	private Paint datePaint = new Paint();
	private Paint todayPaint = new Paint();
	private Paint weekPaint = new Paint();

	@Override
	public float getHeaderHeight() {
		return 44 * AppContext.getInstance().getScale();
	}
	@Override
	public boolean onDrawWeekHeader(Canvas canvas, RectF area) {
		canvas.drawRect(area, backgroundPaint);
		String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
		float w = area.width() / weeks.length;
		for (int i = 0; i < weeks.length; i++) {
			float startX = i * w + (w - weekPaint.measureText(weeks[i])) / 2;
			float startY = (area.height() + weekPaint.getTextSize()) / 2;
			canvas.drawText(weeks[i], startX, startY, weekPaint);
		}
		return true;
	}

	@Override
	public boolean onDrawDay(Canvas canvas, Calendar calendar, RectF dayRect, boolean dayInScope, boolean isSelected) {
		canvas.drawRect(dayRect, backgroundPaint);
		String dayString = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
		String text = String.valueOf(calendar.get(Calendar.DATE));
		Paint textPaint;
		if (todayDate.equals(dayString)) {
			textPaint = todayPaint;
		} else {
			textPaint = datePaint;
			textPaint.setColor(dayInScope ? selectedColor : unselectedColor);
		}
		float dayWidth = textPaint.measureText(text);
		float startX = dayRect.left + (dayRect.width() - dayWidth) / 2;
		// Adding the text size and halving places the baseline so that the digits sit roughly
		// centred vertically in the cell.
		float startY = dayRect.top + (dayRect.height() + textPaint.getTextSize()) / 2;
		canvas.drawText(text, startX, startY, textPaint);
		
		// A cached log draws the write icon centred on the cell, over the day number.
		Worklog dayLog = dayLogs.get(dayString);
		if (dayLog != null) {
			if (dayIcon == null) {
				dayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.worklog_ic_day_write);
			}
			startX = dayRect.left + (dayRect.width() - dayIcon.getWidth()) / 2;
			startY = dayRect.top + (dayRect.height() - dayIcon.getHeight()) / 2;
			canvas.drawBitmap(dayIcon, startX, startY, textPaint);
		}
		return true;
	}
	//////////////////////////////下拉列表/////////////////////
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Menu items are handled by the view fragment.
		return viewFragment.handleMenuItem(item);
	}
	@Override
	public void onBackPressed() {
		// Back closes an open calendar first and leaves the screen only on a second press.
		if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else {
			destroyCurrentActivity();
		}
	}
	@Override
	public boolean drawDividers() {
		return false;
	}
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
}
