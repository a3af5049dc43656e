/*
 * Shows a list of work logs one per page in a swipeable pager and adds a calendar for jumping to
 * another day's log by the same author. The log list comes from the launching intent, and
 * `WorklogPagerAdapter` builds one cached `WorklogDetailFragment` per log. `PageChangeListener`
 * and the touch data it records detect a drag past either end of the list. That drag slides the
 * pager aside to reveal `loadView`, and at the last page it may broadcast a request for more logs,
 * which `nextPageReceiver` appends. The calendar paints its own cells and marks days using
 * per-user, per-month logs that `loadMonthWorklogs` fetches from the server and caches in
 * `worklogsByDate`.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.PopupMenu;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.worklog.detail.WorklogDetailFragment;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 左右滑动查看日志
 */
public class WorklogPagerActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener , View.OnClickListener , CalendarView.DrawListener {
	/**日期文字颜色*/
	private final int textColorNormal = Color.parseColor( "#333333" );
	/**非本月日期文字颜色*/
	private final int textColorGray = Color.parseColor( "#999999" );
	
	/**
	 * `isSend` selects sent-log mode (titles without an author, creator forced to the logged-in
	 * user), `hasMore` says whether another page of logs can be requested, and `showGuide` is a
	 * one-shot flag consumed in `onResume`.
	 */
	private boolean isSend , hasMore , showGuide;
	/**
	 * Starting index from the intent, clamped in `setupViews`; it is not updated as the user
	 * swipes.
	 */
	private int currentPosition;
	/**所有日志*/
	private List<Worklog> worklogs;
	
	private ViewPager viewPager;
	private TextView loadView;
	private WorklogPagerAdapter pagerAdapter;
	private PageChangeListener pageListener;
	
	/**用于日历绘制*/
	private Paint backgroundPaint = new Paint() , dayPaint = new Paint() , todayPaint = new Paint() , headerPaint = new Paint();
	/**写日志提示*/
	private Bitmap writeIcon;
	/**评论过的日志id*/
	private ArrayList<String> commentIds = new ArrayList<>();
	/**已经加载过的月份item*/
	private Map<String/*userId*/, List<String>> loadedMonths = new HashMap<>();
	/**按日期存放的日志信息*/
	private Map<String/*userId*/, Map<String/*date*/, Worklog>> worklogsByDate = new HashMap<>();
	/**当前月份字符串*/
	private String currentMonth;
	/**今天时间*/
	private String todayDate;
	
	/**日历配置*/
	private View lastLayout, nextLayout, calendarLayout;
	private TextView lastView, todayView, nextView;
	private CalendarView calendarFragment;
	
	/**加载view滑动绘制*/
	private ValueAnimator animator;
	
	/**
	 * Detects an over-drag at either end by counting scroll callbacks that report no movement
	 * while the finger has moved toward the missing neighbour, and tracks which fragment is
	 * selected.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener, View.OnTouchListener {
		/**
		 * Latched once an edge hint starts, so counting stops until the pager settles back to
		 * idle.
		 */
		private boolean atFirst, atLast;
		/**左拉计数*/
		private int leftCount;
		/**右拉计数*/
		private int rightCount;
		
		/**
		 * Fragment currently marked selected, so it can be deselected when another page is
		 * selected.
		 */
		private WorklogDetailFragment currentFragment;
		
		/**
		 * `startX` is the first touch x since the last idle state, and `lastX` is the most recent
		 * one; their difference gives the drag direction.
		 */
		private float startX, lastX;
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, any edge state is resolved and every counter and position is
			// reset for the next gesture.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (atFirst) {
					// At the first page there is nothing to load, so the revealed hint stays for
					// one second and then slides back.
					post(snapBackRunnable, 1000);
				} else if (atLast) {
					if (hasMore) {
						// At the last page with more available, request the next page;
						// `nextPageReceiver` snaps the pager back once a reply arrives.
						sendBroadcast(new Intent("com.tormerex.dudu.action.GetNextPageWorklog"));
					} else {
						post(snapBackRunnable, 1000);
					}
				} else {
					// A drag that ended between edges may leave the pager offset from an
					// interrupted animation, so return it to zero quickly.
					if (viewPager.getTranslationX() != 0) {
						post(snapBackRunnable, 200);
					}
				}
				leftCount = rightCount = 0;
				atFirst = atLast = false;
				lastX = startX = 0;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Once an edge hint is triggered, further callbacks are ignored until idle.
			if (atFirst || atLast) {
				return;
			}
			// A negative difference means the finger moved left, toward a page after the last one;
			// with a zero pixel offset on the last page, the pager is not moving.
			if (lastX - startX < 0 && position == worklogs.size() - 1 && positionOffsetPixels == 0) {
				leftCount++;
				// More than three such callbacks in a row, so the fourth consecutive one, count as
				// a deliberate over-drag rather than jitter.
				if (leftCount > 3) {
					atLast = true;
					post(showLastRunnable);
				}
			} else if (lastX - startX > 0 && position == 0 && positionOffsetPixels == 0) {
				rightCount++;
				if (rightCount > 3) {
					atFirst = true;
					post(showFirstRunnable);
				}
			} else {
				// Any callback that is not pinned at an edge breaks the streak.
				leftCount = rightCount = 0;
			}
		}

		@Override
		public void onPageSelected(int position) {
			updateTitle(worklogs.get(position));
			// On the first selection `currentFragment` is still null because the listener was
			// added after the initial `setCurrentItem`, so the fragment at the starting index is
			// looked up in order to deselect it.
			if (currentFragment == null && position != currentPosition) {
				currentFragment = pagerAdapter.getFragment(currentPosition);
			}
			if (currentFragment != null) {
				currentFragment.setSelected(false);
			}
			currentFragment = pagerAdapter.getFragment(position);
			currentFragment.setSelected(true);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// `startX` is reset to 0 on idle, so the first event of a new gesture becomes the
			// start; a touch at exactly x=0 is not captured and is overwritten by the next event.
			if (startX <= 0) {
				startX = event.getX();
			}
			lastX = event.getX();
			// Returning false leaves the event to the `ViewPager` so swiping still works.
			return false;
		}
	}
	
	/**回弹runnable*/
	private Runnable snapBackRunnable = new Runnable() {
		@Override
		public void run() {
			// Animates from wherever the pager is back to zero; through `animatorUpdateListener`
			// that also moves `loadView` off screen.
			animator = ValueAnimator.ofFloat(viewPager.getTranslationX(), 0);
			animator.setDuration(300);
			animator.addUpdateListener(animatorUpdateListener);
			animator.start();
		}
	};
	
	/**提示已是第一篇*/
	private Runnable showFirstRunnable = new Runnable() {
		@Override
		public void run() {
			// A positive target shifts the pager right by the hint's width, exposing `loadView` on
			// the left edge.
			animator = ValueAnimator.ofFloat(0, loadView.getWidth());
			animator.setDuration(300);
			animator.addUpdateListener(animatorUpdateListener);
			loadView.setText("已\n经\n是\n第\n一\n篇\n了\n哦");
			animator.start();
		}
	};
	
	/**提示正在加载或已是最后一篇*/
	private Runnable showLastRunnable = new Runnable() {
		@Override
		public void run() {
			// A negative target shifts the pager left, exposing `loadView` on the right; its text
			// depends on whether more logs can still be requested.
			animator = ValueAnimator.ofFloat(0, -loadView.getWidth());
			animator.setDuration(300);
			animator.addUpdateListener(animatorUpdateListener);
			loadView.setText(hasMore ? "正\n在\n加\n载\n" : "已\n经\n是\n最\n后\n一\n篇\n了\n哦");
			animator.start();
		}
	};
	
	private BroadcastReceiver nextPageReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered for this one action only; the check guards against any
			// other intent reaching it.
			if (TextUtils.equals("com.tormerex.dudu.action.ReceiveNextPageWorklog", intent.getAction())) {
				LogManager.debug("com.tormerex.dudu.action.ReceiveNextPageWorklog");
				// The cast is unchecked; the extra must be a serializable `List` of `Worklog`.
				List<Worklog> news = (List<Worklog>) intent.getSerializableExtra("worklogs");
				// An empty or missing reply ends paging: later over-drags at the last page only
				// show the end hint and snap back.
				if (news == null || news.size() == 0) {
					hasMore = false;
					
				} else {
					// If the reply omits the flag, more pages are assumed.
					hasMore = intent.getBooleanExtra("hasMore", true);
					worklogs.addAll(news);
					pagerAdapter.notifyDataSetChanged();
					post(new Runnable() {
						@Override
						public void run() {
							// After a one-second pause, advance onto the first newly appended log.
							viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
						}
					}, 1000);
				}
				// Runs for both outcomes, so the pager always returns from the revealed hint.
				post(snapBackRunnable, 100);
			}
		}
	};
	
	/**动画监听*/
	private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The pager and `loadView` move together. For a positive value, `loadView` sits at
			// value minus its width, so its right edge meets the pager's left edge. Otherwise it
			// sits at value plus the pager width. Example: hint 60 px wide, pager 1080 px, value
			// -60 puts the pager at -60 and `loadView` at 1020, filling the exposed strip. At 0,
			// `loadView` rests just off the right side.
			float value = (Float) animation.getAnimatedValue();
			viewPager.setTranslationX(value);
			if (value > 0) {
				loadView.setTranslationX(value + (-loadView.getWidth()));
			} else {
				loadView.setTranslationX(value + viewPager.getWidth());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// `position`, `isSend` and `hasMore` fall back to 0, true and true when absent.
		currentPosition = intent.getIntExtra("position", 0);
		isSend = intent.getBooleanExtra("isSend", true);
		hasMore = intent.getBooleanExtra("hasMore", true);
		worklogs = (List<Worklog>) intent.getSerializableExtra("worklogs");
		// With no logs the activity finishes at once, before layout and receiver registration;
		// `onDestroy` relies on this.
		if (worklogs == null || worklogs.size() == 0) {
			destroyCurrentActivity();
			return;
		}
		setContentView(R.layout.worklog_activity_worklog_pager_layout);
		setupViews();
		setupCalendar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The guide is shown at most once: `setupViews` reads the stored flag and immediately
		// stores false.
		if (showGuide) {
			post(new Runnable() {
				@Override
				public void run() {
					getGuideView().show();
				}
			}, 200);
			showGuide = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// `pagerAdapter` is set only in `setupViews`, which also registers the receiver; if
		// `onCreate` returned early there is nothing to unregister, and unregistering an unknown
		// receiver throws `IllegalArgumentException`.
		if (pagerAdapter != null) {
			unregisterReceiver(nextPageReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Builds the header title from the log's type and date. In sent mode the author prefix is
	 * empty; otherwise it is the first-person word for the user's own logs or the creator's name,
	 * followed by a possessive marker.
	 */
	private void updateTitle(Worklog worklog) {
		boolean myself = TextUtils.equals(worklog.CreatorId, App.getInstance().getLoginInfo().Id);
		long now = TimeManager.getInstance().getServerTime();
		String creator = isSend ? "" : (myself ? "我" : worklog.CreatorName) + "的";
		// Type 0 shows the log's date in sent mode, or the author plus a generic log title
		// otherwise.
		if (worklog.Type == 0) {
			if (isSend) {
				getHeadBar().setTitleText(DateUtil.convertDateFormat(worklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			} else {
				getHeadBar().setTitleText(creator + "日志");
			}
		} else if (worklog.Type == 1) {
			if (TextUtils.isEmpty(worklog.DateTimeNow)) {
				getHeadBar().setTitleText(creator + "本周周志");
			} else {
				// Type 1 compares the first two entries of the current week and of the log's week,
				// the same pair used as the week's bounds in the title, to decide between a
				// this-week title and an explicit MM-dd~MM-dd range.
				String[] nowWeek = DateUtil.getWeekDateStrings(now);
				String[] titleWeek = DateUtil.getWeekDateStrings(DateUtil.parseToMillis(worklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss"));
				if (TextUtils.equals(nowWeek[0], titleWeek[0]) && TextUtils.equals(nowWeek[1], titleWeek[1])) {
					getHeadBar().setTitleText(creator + "本周周志");
				} else {
					getHeadBar().setTitleText(creator + DateUtil.convertDateFormat(titleWeek[0], "yyyy-MM-dd", "MM-dd") + "~" + DateUtil.convertDateFormat(titleWeek[1], "yyyy-MM-dd", "MM-dd") + "周志");
				}
			}
		} else if (worklog.Type == 2) {
			if (TextUtils.isEmpty(worklog.DateTimeNow)) {
				getHeadBar().setTitleText(creator + "本月月志");
			} else {
				// Type 2 compares yyyy-MM strings; a match gives the this-month title, otherwise
				// the log's month is shown.
				String nowMonth = DateUtil.formatTime(now, "yyyy-MM");
				String titleMonth = DateUtil.convertDateFormat(worklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM");
				if (TextUtils.equals(nowMonth, titleMonth)) {
					getHeadBar().setTitleText(creator + "本月月志");
				} else {
					getHeadBar().setTitleText(creator + titleMonth + "月志");
				}
			}
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Menu actions from the header popup are handled by whichever page is showing.
		return getCurrentFragment().handleMenuItem(item);
	}
	
	@Override
	protected boolean showGuideView() {
		return true;
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
	
	@Override
	public void destroyCurrentActivity() {
		Intent intent = new Intent();
		// Finishing always returns the ids of logs commented on here, possibly an empty list, so
		// the caller can update them.
		intent.putExtra("commentIds", commentIds);
		setResult(RESULT_OK, intent);
		super.destroyCurrentActivity();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open calendar and finishes the activity only when the calendar is
		// hidden.
		if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
		} else {
			destroyCurrentActivity();
		}
	}
	
	private void setupViews() {
		// An out-of-range starting index falls back to the first log instead of failing in `get`.
		if (currentPosition < 0 || currentPosition >= worklogs.size()) {
			currentPosition = 0;
		}
		getHeadBar().applyCustomTheme(CustomTheme.GREEN);
		getHeadBar().setRightText("更多");
		getHeadBar().setRightPopup(R.menu.worklog_menu_worklog, false, this);
		getHeadBar().setRight2Text("发送给");
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareToContactsActivity.class);
				intent.putExtra("shareConfig", ShareConfig.build("发送给"));
				// The share screen is launched through the current page's fragment with request
				// code 101.
				getCurrentFragment().jumpToActivityForResult(intent, getCustomTheme(), 101);
			}
		});
		todayDate = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
		showGuide = App.getInstance().getBoolean(false, "WorklogPagerGuide", true);
		if (showGuide) {
			getGuideView().setGuideLayout(R.layout.worklog_view_pager_guide_layout);
			App.getInstance().putBoolean(false, "WorklogPagerGuide", false);
		}
		
		loadView = (TextView) findViewById(R.id.loadView);
		loadView.setText(hasMore ? "正\n在\n加\n载\n" : "已\n经\n滑\n到\n最\n后\n一\n篇\n了\n哦");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new WorklogPagerAdapter(getSupportFragmentManager());
		pageListener = new PageChangeListener();
		// The adapter must be set before `setCurrentItem`. The listener is added after it, so no
		// selection callback fires for the start page; the title is therefore set by hand below.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition);
		viewPager.setOnTouchListener(pageListener);
		viewPager.addOnPageChangeListener(pageListener);
		updateTitle(worklogs.get(currentPosition));
		// Replies to next-page requests arrive as broadcasts for as long as this activity lives.
		registerReceiver(nextPageReceiver, new IntentFilter("com.tormerex.dudu.action.ReceiveNextPageWorklog"));
	}
	
	private void setupCalendar() {
		//设置字体大小
		float fontSize = 18 * App.getInstance().getScreenDensity();
		float headerFontSize = 17 * App.getInstance().getScreenDensity();
		
		dayPaint.setTextSize(fontSize);
		dayPaint.setAntiAlias(true);
		todayPaint.setTextSize(fontSize);
		todayPaint.setAntiAlias(true);
		// Today's number uses the theme colour; other days get their colour per cell in
		// `onDayDraw`.
		todayPaint.setColor(getResources().getColor(getCustomTheme().getColorId()));
		headerPaint.setTextSize(headerFontSize);
		headerPaint.setAntiAlias(true);
		headerPaint.setColor(Color.BLACK);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		
		lastView = (TextView) findViewById(R.id.lastView);
		lastLayout = findViewById(R.id.lastLayout);
		todayView = (TextView) findViewById(R.id.todayView);
		nextView = (TextView) findViewById(R.id.nextView);
		nextLayout = findViewById(R.id.nextLayout);
		calendarLayout = findViewById(R.id.calendarLayout);
		
		//设置监听
		lastLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		todayView.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);
		
		calendarFragment = (CalendarView) findViewById(R.id.calendarView);
		calendarFragment.setDrawListener(this);
		
		long now = TimeManager.getInstance().getServerTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		// `Calendar.MONTH` is zero-based, hence +1. Going back one month labels the previous
		// month, and going forward two from there labels the next month. From month index 0, -1
		// gives 11 (label 12) and +2 gives 1 (label 2).
		calendar.add(Calendar.MONTH, -1);
		lastView.setText((calendar.get(Calendar.MONTH) + 1) + "月");
		calendar.add(Calendar.MONTH, 2);
		nextView.setText((calendar.get(Calendar.MONTH) + 1) + "月");
		calendarFragment.setCalendarListener(new CalendarView.CalendarListener() {
			@Override
			public boolean onDayClick(Calendar date, boolean selected) {
				if (selected) {
					// Days after the current server time are refused with a toast.
					if (date.getTimeInMillis() > TimeManager.getInstance().getServerTime()) {
						ToastUtil.show("不能查看今天以后的日志");
					} else {
						//日志日期
						String dateText = DateUtil.formatTime(date.getTimeInMillis(), "yyyy-MM-dd");
						// Lookups use the author of the page being viewed, so the calendar only
						// offers that person's logs.
						String userId = worklogs.get(viewPager.getCurrentItem()).CreatorId;
						if (worklogsByDate.containsKey(userId) && worklogsByDate.get(userId).containsKey(dateText)) {
							calendarLayout.setVisibility(View.GONE);
							// The current page reloads in place with the chosen day's log, keeping
							// the page's log type.
							getCurrentFragment().reloadWorklog(worklogsByDate.get(userId).get(dateText).Id, worklogs.get(viewPager.getCurrentItem()).Type, dateText);
						} else {
							ToastUtil.show(dateText + "没有可以查看的日志");
						}
					}
				}
				// Echoing `selected` back reports whether the click was handled.
				return selected;
			}
			
			@Override
			public boolean onDayLongClick(Calendar date, boolean deselected) {
				return false;
			}
			
			@Override
			public void onMonthShow(Calendar calendar) {
				// The month string is taken before the `add` calls below change the received
				// `Calendar`, which is left one month ahead.
				currentMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
				// Loads marks for the shown month; repeated visits are skipped by the cache in
				// `loadMonthWorklogs`.
				loadMonthWorklogs(worklogs.get(viewPager.getCurrentItem()).CreatorId, currentMonth);
				calendar.add(Calendar.MONTH, -1);
				lastView.setText((calendar.get(Calendar.MONTH) + 1) + "月");
				calendar.add(Calendar.MONTH, 2);
				nextView.setText((calendar.get(Calendar.MONTH) + 1) + "月");
			}
		});
	}
	
	private WorklogDetailFragment getCurrentFragment() {
		// Uses the adapter's cache, so the fragment returned is the same instance the pager shows
		// for that log.
		return pagerAdapter.getFragment(viewPager.getCurrentItem());
	}
	
	/**
	 * 切换日历显示
	 */
	public void toggleCalendar() {
		// The title view's selected state flips on every toggle; the backdrop click in `onClick`
		// flips it again, keeping the two in step.
		getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		if (calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
		} else {
			calendarLayout.setVisibility(View.VISIBLE);
			// Opening the calendar jumps to the month of the current page's log, which in turn
			// fires `onMonthShow` and its load.
			long time = DateUtil.parseToMillis(worklogs.get(viewPager.getCurrentItem()).DateTimeNow, "yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			calendarFragment.setMonth(calendar);
		}
	}
	
	/**
	 * 移除日志项
	 */
	public void removeWorklog(int index) {
		worklogs.remove(index);
		// The adapter's override re-indexes cached fragments and re-selects the current page.
		pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 记录评论过的日志id
	 */
	public void refreshWorklog(String worklogId) {
		// Duplicates are not filtered; the same id can be recorded more than once.
		commentIds.add(worklogId);
	}
	
	//-------------------------------------- 以下为日历方法 --------------------------------------
	@Override
	public boolean onWeekDraw(Canvas canvas, RectF headerRect, String[] weekArray) {
		canvas.drawRect(headerRect, backgroundPaint);
		// Each label is centred in an equal share of the header. For width 700 with 7 labels, each
		// cell is 100; a 40-px label starts at 30 + 100·i. The baseline at (height + text size) /
		// 2 roughly centres the text vertically.
		float cellWidth = headerRect.width() / weekArray.length;
		for (int i = 0; i < weekArray.length; i++) {
			String week = weekArray[i];
			float centerX = (cellWidth - headerPaint.measureText(week)) / 2 + i * cellWidth;
			float y = (headerRect.height() + headerPaint.getTextSize()) / 2;
			canvas.drawText(week, centerX, y, headerPaint);
		}
		return true;
	}
	
	@Override
	public boolean onDayDraw(Canvas canvas, Calendar date, RectF dayRect, boolean thisMonth, boolean thisWeek) {
		canvas.drawRect(dayRect, backgroundPaint);
		//当前格子的日期
		String dateText = DateUtil.formatTime(date.getTimeInMillis(), "yyyy-MM-dd");
		String dayText = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
		Paint textPaint;
		// `todayDate` is fixed when the screen opens, so the highlight does not move past midnight
		// while the screen stays open.
		if (todayDate.equals(dateText)) {
			textPaint = todayPaint;
		} else {
			textPaint = dayPaint;
			// `dayPaint` is shared across cells, so its colour must be set for every cell: normal
			// for this month, gray for spill-over days.
			textPaint.setColor(thisMonth ? textColorNormal : textColorGray);
		}
		float width = textPaint.measureText(dayText);
		float cX = dayRect.left + (dayRect.width() - width) / 2;
		float cY = dayRect.top + (dayRect.height() + textPaint.getTextSize()) / 2;
		canvas.drawText(dayText, cX, cY, textPaint);
		//检查当天是否有日志
		String userId = worklogs.get(viewPager.getCurrentItem()).CreatorId;
		if (worklogsByDate.containsKey(userId) && worklogsByDate.get(userId).get(dateText) != null) {
			// The icon bitmap is decoded once on first use and reused for every marked cell.
			if (writeIcon == null) {
				writeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.worklog_ic_day_write);
			}
			// The icon is centred in the cell and drawn over the day number.
			cX = dayRect.left + (dayRect.width() - writeIcon.getWidth()) / 2;
			cY = dayRect.top + (dayRect.height() - writeIcon.getHeight()) / 2;
			canvas.drawBitmap(writeIcon, cX, cY, textPaint);
		}
		return true;
	}
	
	@Override
	public float getWeekHeight() {
		// Header row height in pixels, 44 density units.
		return 44 * App.getInstance().getScreenDensity();
	}
	
	@Override
	public boolean showLine() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v == lastLayout) {
			calendarFragment.animateToPrevious();
			
		} else if (v == nextLayout) {
			calendarFragment.animateToNext();
			
		} else if (v == todayView) {
			long now = TimeManager.getInstance().getServerTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(now);
			calendarFragment.setMonth(calendar);
			
		} else if (v == calendarLayout) {
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
			
		}
	}
	
	/**
	 * 按月加载指定用户的日志，已加载过的月份不再请求
	 */
	private void loadMonthWorklogs(final String userId, final String monthDate) {
		// A month counts as loaded only after a successful reply, so a failed request is retried
		// the next time that month is shown.
		if (loadedMonths.containsKey(userId) && loadedMonths.get(userId).contains(monthDate)) {
			return;
		}
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("monthDate", monthDate);
		params.put("targetUserId", userId);
		HttpUtil.request(mContext, "mWorkLog/GetMyWorkLogsByMonth", params, new ListResponseHandler<Worklog>(Worklog.class) {
			
			@Override
			protected void handFinish() {
			}

			@Override
			protected void handStart() {
			}

			@Override
			public void onSuccess(List<Worklog> list) {
				if (!loadedMonths.containsKey(userId)) {
					loadedMonths.put(userId, new ArrayList<String>());
				}
				if (!worklogsByDate.containsKey(userId)) {
					worklogsByDate.put(userId, new ArrayMap<String, Worklog>());
				}
				// The month is recorded even when the list is null, so an empty reply is not
				// fetched again.
				loadedMonths.get(userId).add(monthDate);
				if (list == null) {
					return;
				}
				for (Worklog worklog : list) {
					// Logs are keyed by the day of their creation time; a later log on the same
					// day replaces an earlier one in the map.
					String date = DateUtil.convertDateFormat(worklog.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
					worklogsByDate.get(userId).put(date, worklog);
				}
				// This local shadows the `monthDate` parameter. The calendar is redrawn only when
				// its current month equals the last month shown, so a reply for a month already
				// scrolled away just fills the cache.
				String monthDate = DateUtil.formatTime(calendarFragment.getCurCalendar().getTimeInMillis(), "yyyy-MM");
				if (monthDate.equals(currentMonth)) {
					calendarFragment.refresh();
				}
			}
		});
	}
	
	private class WorklogPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Fragments are cached by each `Worklog`'s `hashCode`, not by index, so a fragment follows
		 * its log when the list grows or shrinks.
		 */
		private SparseArray<WorklogDetailFragment> fragments = new SparseArray<WorklogDetailFragment>();

		public WorklogPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * Returns the cached fragment for the log at `position`, or builds one and caches it.
		 */
		public WorklogDetailFragment getFragment(int position) {
			Worklog worklog = worklogs.get(position);
			int hashCode = worklog.hashCode();
			WorklogDetailFragment worklogFragment;
			if (fragments.get(hashCode) != null) {
				worklogFragment = fragments.get(hashCode);
			} else {
				if (isSend) {
					// In sent mode the log's creator fields are overwritten with the logged-in
					// user before the fragment's arguments are built, so it is treated as the
					// user's own.
					worklog.CreatorId = App.getInstance().getLoginInfo().Id;
					worklog.CreatorName = App.getInstance().getLoginInfo().UserName;
				}
				worklogFragment = new WorklogDetailFragment();
				
				boolean myself = TextUtils.equals(worklog.CreatorId, App.getInstance().getLoginInfo().Id);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("workLog", worklog);
				bundle.putBoolean("showDate", !isSend && worklog.Type == 0);
				bundle.putString("date", DateUtil.convertDateFormat(worklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
				bundle.putBoolean("updated", false);
				bundle.putBoolean("myself", myself);
				// Only the page at the pager's current item starts out selected; `onPageSelected`
				// changes selection later.
				bundle.putBoolean("selected", position == viewPager.getCurrentItem());
				worklogFragment.setArguments(bundle);
				// The index is also updated by `notifyDataSetChanged` whenever the list changes.
				worklogFragment.setPosition(position);
				fragments.put(hashCode, worklogFragment);
			}
			return worklogFragment;
		}

		@Override
		public int getCount() {
			return worklogs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		@Override
		public long getItemId(int position) {
			// `FragmentPagerAdapter` names its fragments by item id, so using the log's hash keeps
			// each fragment attached to its log rather than to a slot.
			return worklogs.get(position).hashCode();
		}

		@Override
		public int getItemPosition(Object object) {
			// `POSITION_NONE` makes the pager drop and re-add every page on each data change, so
			// removals and appends show up correctly.
			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			// Before the pager re-queries items, each cached fragment is told its new index.
			for (int i = 0; i < worklogs.size(); i++) {
				int hashCode = worklogs.get(i).hashCode();
				if (fragments.get(hashCode) != null) {
					fragments.get(hashCode).setPosition(i);
				}
			}
			super.notifyDataSetChanged();
			// Selection is replayed to refresh the title and the selected fragment; it is skipped
			// for an empty list, where `worklogs.get` would throw.
			if (worklogs.size() > 0) {
				pageListener.onPageSelected(viewPager.getCurrentItem());
			}
		}
	}
}
