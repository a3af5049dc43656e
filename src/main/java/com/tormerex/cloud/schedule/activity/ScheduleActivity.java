/*
 * Shows a month calendar whose day cells, weekday header and dividers this activity draws itself,
 * and opens the day's schedules when a date is tapped. Schedules are cached per yyyy-MM-dd warn
 * date in scheduleByDate, filled one month at a time from the local ScheduleDao after an optional
 * server fetch. Weekly repeating schedules sit in a separate weekday-keyed map that is rebuilt
 * from the DAO after every cache change. Both maps are merged again on each cell draw and in the
 * day dialog. Broadcasts and results from the create and detail screens keep the caches and the
 * optional list fragment in sync.
 */
package com.tormerex.cloud.schedule.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Circle;
import com.tormerex.cloud.bean.LunarCalendar;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListCallback;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.LunarUtils;
import com.tormerex.cloud.sortkey.NetworkUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.schedule.R;
import com.tormerex.cloud.schedule.fragment.ScheduleListFragment;
import com.tormerex.cloud.schedule.data.ScheduleDao;
import com.tormerex.cloud.schedule.data.WeekUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as both the CalendarFragment's selection listener and its drawing decorator, so the
 * fragment calls back into this class for every header, cell and selection event.
 */
public class ScheduleActivity extends BaseActivity implements View.OnClickListener, CalendarFragment.OnDateSelectedListener, CalendarFragment.DayDecorator {
	/**
	 * Selected day as yyyy-MM-dd; it stays null until today's cell is first drawn, a date is
	 * tapped or the create button is clicked, and openCreateSchedule needs it set.
	 */
	private String selectedDate;
	/**
	 * Today as yyyy-MM-dd, matched against each cell's key to pick the filled "today" circle;
	 * dateChangeReceiver keeps it current.
	 */
	private String todayDate;
	/**
	 * True while the calendar fragment is visible; the head bar click flips it and swaps
	 * fragments.
	 */
	private boolean listMode;
	private String currentMonth;

	private CalendarFragment calendarFragment;
	private ScheduleListFragment memoFragment;
	/**
	 * Months (yyyy-MM) whose server fetch succeeded; a month is added only on success, so a failed
	 * or offline month is fetched again on its next visit.
	 */
	private List<String> loadedMonths = new ArrayList<>();
	/**
	 * One-off schedules keyed by warn date; after refreshMonthData a key may map to an empty list
	 * rather than be removed.
	 */
	private Map<String, List<Schedule>> scheduleByDate = new HashMap<>();
	//日期->对应的农历日期
	private Map<String, LunarCalendar> lunarCache = new HashMap<>();
	//日期字体画笔
	private Paint dateTextPaint = new Paint();
	//周字体画笔
	private Paint weekTextPaint = new Paint();
	//背景画笔
	private Paint backgroundPaint = new Paint();
	//农历字体画笔
	private Paint lunarTextPaint = new Paint();
	//今天背景画笔
	private Paint todayPaint = new Paint();
	//选中背景画笔
	private Paint selectedPaint = new Paint();
	//事件字体画笔
	private Paint eventTextPaint = new Paint();
	//事件背景画笔
	private Paint eventBackgroundPaint = new Paint();
	//普通日期颜色
	private int darkTextColor = Color.parseColor("#333333");
	/**
	 * Text color for unselected weekday numbers and unselected event labels.
	 */
	private int grayTextColor = Color.parseColor("#666666");
	//今天日期颜色
	private int lightBlueColor = Color.parseColor("#96d9f3");
	//普通农历日期颜色
	private int lightGrayColor = Color.parseColor("#999999");
	//农历颜色
	private int lunarTextColor = Color.parseColor("#2eb3e8");
	//周六的深绿色
	private int saturdayColor = Color.parseColor("#36bc99");
	//非选中状态的周六字体颜色
	private int lightGreenColor = Color.parseColor("#82ceb8");
	//周日字体的红色
	private int sundayRed = Color.parseColor("#f96268");
	//非选中状态的周日颜色
	private int lightRedColor = Color.parseColor("#f8979b");
	//未锁日程的footer背景
	private int unlockedBackground = Color.parseColor("#baebff");
	//未锁日程的bar背景
	private int unlockedBarColor = Color.parseColor("#2eb3e8");
	//锁定日程的footer背景
	private int lockedBackground = Color.parseColor("#fdc0c3");
	//锁定日程的bar背景
	private int lockedBarColor = Color.parseColor("#f96268");
	//主题色
	private int primaryColor;
	/**
	 * Tapped day, kept only to build the day dialog's title.
	 */
	private Calendar selectedCalendar;
	private TextView createButton;
	/**
	 * Grows selectCircle's radius for the selection ring; every frame redraws the calendar and the
	 * end of the animation opens the day dialog.
	 */
	private ObjectAnimator radiusAnimator;
	private Circle selectCircle;
	/**
	 * Half of the 24dp square at a cell's top-left that holds the date circle and number; with
	 * density 2 it is 24px.
	 */
	private float halfCellSize;
	/**
	 * 5dp and 2dp; smallPadding is also the width of the colored bar at the left of each event
	 * row.
	 */
	private int padding,smallPadding;
	private float density;
	private ListView dayListView;
	private CommonAdapter<Schedule> dayAdapter;
	private TextView dayTitleText;
	private View addButton;
	/**
	 * Built once on first use and reused, with only its list data and listeners replaced on later
	 * opens.
	 */
	private AlertDialog dayDialog;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup happens in initViews, which also registers the receivers that onDestroy
		// unregisters.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity_schedule_layout);
		initViews();
	}
	/**
	 * Redraws only when the formatted day actually differs, so a clock change within the same day
	 * does nothing.
	 */
	private BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String now = DateUtils.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
			if(!now.equals(todayDate)){
				todayDate = now;
				calendarFragment.refresh();
			}
		}
	};
	//添加备忘日程广播
	private BroadcastReceiver addScheduleReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without an intent or action are ignored.
			if(intent==null){
				return ;
			}
			if(intent.getAction()==null){
				return ;
			}
			
			LogUtil.log("mAddScheduleReceiver---"+intent.getAction());
			Schedule schedule = (Schedule) intent.getSerializableExtra("schedule");
			String actionName = intent.getAction();
			// Copies the Id from the broadcast schedule onto each cached entry that equals it, so
			// later edits of a cached entry carry that Id; entries are matched with
			// Schedule.equals.
			if("com.tormerex.dudu.action.AddSchedule".equals(actionName) && schedule!=null){
				String warnTimeDate = schedule.getWarnTimeString("yyyy-MM-dd");
				if(scheduleByDate.containsKey(warnTimeDate)){
					for(int i=0;i<scheduleByDate.get(warnTimeDate).size();i++){
						if(scheduleByDate.get(warnTimeDate).get(i).equals(schedule)){
							scheduleByDate.get(warnTimeDate).get(i).Id = schedule.Id;
						}
					}
				}
				// Repeating schedules are read from the DAO again, because the weekday map is not
				// updated in place.
				if(!TextUtils.isEmpty(schedule.Repeat)) //创建重复日程，重新构建映射
					rebuildRepeatMap();
			}
		}
	};
	/**
	 * Receives the calendarFragment reference in the animator and head bar listeners, which run
	 * only after the fragment is created further down.
	 */
	private void initViews() {
		listMode = true;
		density = AppContext.getInstance().getDensity();
		// With density 2: halfCellSize 24px, padding 10px, smallPadding 4px.
		halfCellSize = density * 12;
		padding = (int) (density*5);
		smallPadding = (int) (density*2);
		selectCircle = new Circle();
		// Radius runs from 2dp to 10dp (halfCellSize minus 2dp), e.g. 4px to 20px at density 2.
		radiusAnimator = ObjectAnimator.ofFloat(selectCircle, "radius", density*2, halfCellSize-density*2);
		radiusAnimator.setDuration(200);
		radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				calendarFragment.refresh();
			}
		});
		radiusAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animator) {
				super.onAnimationEnd(animator);
				showDaySchedules();
			}

		});
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("列表模式");
		getHeadBar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listMode = !listMode;
				getHeadBar().setRightText(listMode ? "列表模式" : "日历模式");
				if(listMode){
					if(memoFragment!=null){
						hideFragment(memoFragment);
					}
					showFragment(calendarFragment);
					// Restores the title from the month the calendar is showing, since list mode
					// overwrote it.
					getHeadBar().setTitleText(DateUtils.formatTime(calendarFragment.getDate().getTimeInMillis(), "yyyy年M月"));
					createButton.setVisibility(View.VISIBLE);
				}else{
					// The list fragment is created and added on the first switch only, then just
					// shown or hidden.
					if(memoFragment==null){
						memoFragment = new ScheduleListFragment();
						addFragment(R.id.content, memoFragment);
					}
					hideFragment(calendarFragment);
					showFragment(memoFragment);
					getHeadBar().setTitleText("备忘");
					createButton.setVisibility(View.GONE);
				}
			}
		});
		primaryColor = getResources().getColor(R.color.defaultBlue);
		todayDate = DateUtils.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
		//首次进来load当月的数据
		refreshMonthData(DateUtils.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM"));
		createButton = (TextView) findViewById(R.id.createView);
		calendarFragment = new CalendarFragment();
		calendarFragment.setOnDateSelectedListener(this);
		calendarFragment.setDecorator(this);
		createButton.setOnClickListener(this);
		addFragment(R.id.content, calendarFragment);
		dateTextPaint.setTextSize(14*density);
		dateTextPaint.setAntiAlias(true);
		weekTextPaint.setTextSize(13*density);
		weekTextPaint.setAntiAlias(true);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.parseColor("#fafafa"));
		eventTextPaint.setTextSize(8*density);
		eventTextPaint.setAntiAlias(true);
		lunarTextPaint.setTextSize(8*density);
		lunarTextPaint.setAntiAlias(true);
		eventBackgroundPaint.setAntiAlias(true);
		eventBackgroundPaint.setStyle(Paint.Style.FILL);
		todayPaint.setAntiAlias(true);
		todayPaint.setColor(primaryColor);
		todayPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(primaryColor);
		selectedPaint.setStyle(Paint.Style.STROKE);
		selectedPaint.setStrokeWidth(2*density);
		//注册日期变更时的广播
		registerReceivers(true);
	}
	/**
	 * Removes an entry equal to the schedule before re-adding it, so an edited schedule replaces
	 * its old copy; a schedule with DeleteState other than 0 is only removed. A date key is
	 * created even when nothing gets added.
	 */
	private void updateScheduleCache(Schedule schedule) {
		String date = schedule.getWarnTimeString("yyyy-MM-dd");
		List<Schedule> list;
		if(scheduleByDate.containsKey(date)){
			list = scheduleByDate.get(date);
			list.remove(schedule);
		}else{
			list = new ArrayList<>();
			scheduleByDate.put(date, list);
		}
		if(schedule.DeleteState==0)
		list.add(schedule);
	}
	//注册日期变更时的广播
	private void registerReceivers(boolean isRegister){
		if(isRegister){
			IntentFilter intent = new IntentFilter();
			intent.addAction(Intent.ACTION_TIME_CHANGED);// 注册时间被修改广播
			intent.addAction(Intent.ACTION_DATE_CHANGED);// 注册日期变化广播
			registerReceiver(dateChangeReceiver, intent);
			// 注册添加日程广播
			IntentFilter intent1 = new IntentFilter();
			intent1.addAction("com.tormerex.dudu.action.AddSchedule");
			registerReceiver(addScheduleReceiver, intent1);
		}else{
			unregisterReceiver(dateChangeReceiver);
			unregisterReceiver(addScheduleReceiver);
		}
	}
	/**
	 * Request code 102 is handled in onActivityResult as a detail edit or delete.
	 */
	private void openScheduleDetail(Schedule schedule) {
		Intent intent = new Intent(this,ScheduleDetailActivity.class);
		intent.putExtra("schedule", schedule);
		intent.putExtra("SelectDay", selectedDate);
		intent.putExtra("type", "modify");
		jumpToActivityForResult(intent, 102);
	}
	/**
	 * Offline or already-fetched months are read only from the DAO; otherwise the server list is
	 * saved to the DAO first and the month is then rebuilt from the DAO.
	 */
	private void loadMonthSchedule(final String month){
		LogUtil.log("loadMonthSchedule----"+month);
		if(!loadedMonths.contains(month)){
			if(!NetworkUtil.isConnected(mContext)){
				refreshMonthData(month);
				return;
			}
			RequestParams params = new RequestParams(AppContext.commonParams);
			params.put("selectedMonth", month);
			HttpHelper.request(mContext, "Warn/GetWarnDateByMonth", params, new ListCallback<Schedule>(Schedule.class) {
				
				@Override
				public void onSuccess(List<Schedule> result) {
					// Marked as loaded only after a successful response.
					loadedMonths.add(month);
					ScheduleDao.getInstance(mContext).saveSchedules(result);
					refreshMonthData(month);
				}
				
				@Override
				protected void handStart() {
					
				}
				
				@Override
				protected void handFinish() {
				}
				
				@Override
				public void onError(HttpResponseHandler.ErrorType error, String msg) {
					super.onError(error, msg);
					refreshMonthData(month);
				}
				@Override
				public void onComplete() {
					// The user may have moved to another month before the response arrives, so
					// only the month still on screen is redrawn.
					String curMonth = DateUtils.formatTime(calendarFragment.getDate().getTimeInMillis(), "yyyy-MM");
					LogUtil.log("curMonth----"+curMonth);

					if(curMonth.equals(month))
					calendarFragment.refresh();
				}
			});
		}else{
			refreshMonthData(month);
		}
	}
	/**
	 * Clears every cached list whose yyyy-MM-dd key contains the yyyy-MM month string, then
	 * refills from the DAO. Schedules deleted from the DAO therefore vanish, and the keys stay in
	 * the map with empty lists.
	 */
	private void refreshMonthData(String month) {
		LogUtil.log("queryData---month--------"+month);
		Set<String>  set = scheduleByDate.keySet();
		if(set.size()>0){
			for (String key : set) {
				if(key.contains(month))
				scheduleByDate.get(key).clear();
			}
		}
		// Each DAO row goes through updateScheduleCache, so rows with DeleteState other than 0 are
		// not added.
		List<Schedule> list = ScheduleDao.getInstance(mContext).queryByMonth(month);
		if (list!=null && list.size()>0) {
			for(Schedule schedule : list){
				updateScheduleCache(schedule);
			}
		} 
		// The weekday map is rebuilt from all repeating schedules, not just this month's.
		rebuildRepeatMap();
		
	}
	/**
	 * On a parse failure the stack trace is printed and the current date and time are returned.
	 */
	private Calendar parseCalendar(String date) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}
	/**
	 * Merges the selected day's one-off schedules with every weekly repeat for that weekday whose
	 * start date is strictly before the day. The start day itself comes from scheduleByDate, and
	 * the contains check stops a schedule from showing twice.
	 */
	private void showDaySchedules() {
		final List<Schedule> list = new ArrayList<>();
		List<Schedule> list1 = scheduleByDate.get(selectedDate);
		if(list1 != null && list1.size()>0)
		list.addAll(list1);
		Calendar c = parseCalendar(selectedDate);
		int week = c.get(Calendar.DAY_OF_WEEK);
		List<Schedule> repeatList1 = repeatScheduleByWeek.get(WeekUtils.getWeekKey(week));
		if(repeatList1 != null && repeatList1.size()>0){
			// Iterates over a copy of the weekday list rather than the map's own list.
			List<Schedule> repeatList = new ArrayList<>();
			repeatList.addAll(repeatList1);
			for(int i=0;i<repeatList.size();i++){
				Schedule schedule = repeatList.get(i);
				Calendar c1 = parseCalendar(DateUtils.convertFormat(schedule.WarnTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"));
				if(c.after(c1)){ //反回此日期是否在指定的日期之后。
					if(!list.contains(schedule)) //当日日程集合中没有包含重复日程
						list.add(schedule);
				}
			}
		}
		if (list.size()>0) {
			// Sorted by clock time only, matching the order of the cell labels.
			Collections.sort(list, new WarnTimeComparator());
			// The adapter is built with the first list it sees; later opens pass the new list
			// through refreshData.
			if (dayDialog==null) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.schedule_view_day_schedule_layout, null);
				dayDialog = DialogUtil.createDialogBuilder(mContext).setView(view).create();
				addButton = view.findViewById(R.id.addView);
				dayTitleText = (TextView) view.findViewById(R.id.titleView);
				dayListView = (ListView) view.findViewById(R.id.listView);
				dayAdapter = new CommonAdapter<Schedule>(mContext, list, R.layout.schedule_item_day_schedule_layout) {
					@Override
					public void bindData(ViewHolder vh, Schedule schedule, int position) {
						TextView contentText = (TextView) vh.getView(R.id.contentView);
						TextView titleText = (TextView) vh.getView(R.id.titleView);
						View clockImage = vh.getView(R.id.clockView);
						contentText.setText(schedule.Content);
                        if (TextUtils.isEmpty(schedule.LockTime)) {
                            clockImage.setVisibility(View.GONE);
                        } else {
                            clockImage.setVisibility(View.VISIBLE);
                        }
						titleText.setText(DateUtils.convertFormat(schedule.WarnTime, "yyyy-MM-dd HH:mm","HH:mm"));
					}
				};
				dayListView.setAdapter(dayAdapter);
			}else{
				dayAdapter.refreshData(list);
			}
			// Listeners are set again on every open because the item listener captures this call's
			// list, which holds the same sorted order as the adapter.
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCreateSchedule();
					dayDialog.dismiss();
				}
			});
			dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openScheduleDetail(list.get(position));
					dayDialog.dismiss();
				}
			});
			dayTitleText.setText(DateUtils.getDayTitle(mContext, selectedCalendar.getTimeInMillis()));
			dayDialog.show();
		} else {
			// An empty day skips the dialog and goes straight to creation, which still rejects
			// past dates.
			openCreateSchedule();
		}
	}
	/**
	 * Compares only the HH:mm part of warn times, taken from index 11 of yyyy-MM-dd HH:mm, so
	 * repeats that started on other dates sort by time of day; equal times give 0.
	 */
	class WarnTimeComparator implements Comparator{
		@Override
		public int compare(Object obj1, Object obj2) {
			return compareWarnTime((Schedule)obj1, (Schedule)obj2);
		}
		
		public int compareWarnTime(Schedule s1,Schedule s2){
			String warnTime1 = s1.WarnTime.substring(11);
			String warnTime2 = s2.WarnTime.substring(11);
			if(DateUtils.parseTime(warnTime1, "HH:mm")>DateUtils.parseTime(warnTime2, "HH:mm")){
				return 1;
			}else{
				return DateUtils.parseTime(warnTime1, "HH:mm")<DateUtils.parseTime(warnTime2, "HH:mm") ? -1 : 0;
			}
		}
	}
	/**
	 * 重复日程
	 */
	private HashMap<String, List<Schedule>> repeatScheduleByWeek = new HashMap<>();
	
	/**
	 * Each schedule's Repeat string is split on commas and the schedule goes into the list of
	 * every weekday key it names, so one schedule can sit in several lists. These keys must match
	 * WeekUtils.getWeekKey for lookups to hit.
	 */
	private void rebuildRepeatMap(){
		repeatScheduleByWeek.clear();
		List<Schedule> list = ScheduleDao.getInstance(mContext).queryRepeatSchedules();
		if(list !=null && list.size()>0){
			List<Schedule> repeatList;
			for(Schedule schedule : list){
				LogUtil.log("repeat----"+schedule.toString());
				String[] repeatStrings = schedule.Repeat.split(",");
				for (String week : repeatStrings) {
					if(repeatScheduleByWeek.containsKey(week)){
						repeatList = repeatScheduleByWeek.get(week);
						// Removing before adding keeps a schedule from appearing twice in one
						// weekday list.
						repeatList.remove(schedule);
					}else{
						repeatList = new ArrayList<>();
						repeatScheduleByWeek.put(week, repeatList);
					}
					if(schedule.DeleteState ==0)
						repeatList.add(schedule);
				}
			}
		}
	}
	/**
	 * Compares day-start millis of today and selectedDate, so today itself is allowed and only
	 * earlier days show the toast; request code 101 returns as an add.
	 */
	private void openCreateSchedule() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		long today = DateUtils.parseTime(sdf.format(new Date()),"yyyy-MM-dd");
		long selectDay = DateUtils.parseTime(selectedDate, "yyyy-MM-dd");
		if (selectDay>=today) {
			Intent intent = new Intent(this,CreateOrModifyScheduleActivity.class);
			Schedule schedule = new Schedule();
			intent.putExtra("schedule", schedule);
			intent.putExtra("selectDay", selectedDate);
			jumpToActivityForResult(intent, 101);
		}else{
			ToastUtil.show("不能创建今天以前的备忘");
		}
	}
	/**
	 * The title and data both follow the calendar's displayed month.
	 */
	@Override
	public void onDateChanged(Calendar calendar) {
		getHeadBar().setTitleText(DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy年M月"));
		String month = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
		if (currentMonth==null) {
			currentMonth = month;
		}
		loadMonthSchedule(month);
	}
	/**
	 * Splits the header into seven equal columns, centers each label horizontally and places the
	 * baseline at half of the height plus text size. Index 0 is drawn in Sunday red and the last
	 * index in Saturday green.
	 */
	@Override
	public boolean onDrawWeekHeader(Canvas canvas, RectF bounds) {
		canvas.drawRect(bounds, backgroundPaint);
		String[] weeks = {"日","一","二","三","四","五","六"};
		float columnSize = bounds.width()/weeks.length;
		for (int i = 0;i<weeks.length;i++) {
			float textWidth = weekTextPaint.measureText(weeks[i]);
			float startX = columnSize * i + (columnSize - textWidth)/2;
			float startY = (bounds.height()+weekTextPaint.getTextSize())/2;
			weekTextPaint.setColor(i==0 ? sundayRed: (i==(weeks.length)-1 ? saturdayColor : darkTextColor));
			canvas.drawText(weeks[i],startX,startY,weekTextPaint);
		}
		return true;
	}
	@Override
	public float getHeaderHeight() {
		return -1;
	}
	
	@Override
	public boolean onDatePreselected(Calendar calendar, boolean selected) {
		return false;
	}
	/**
	 * Only a selection stores the date and starts the ring animation; the dialog opens when the
	 * animation ends.
	 */
	@Override
	public boolean onDateSelected(Calendar calendar, boolean selected) {
		if (selected) {
			selectedDate = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
			selectedCalendar = calendar;
			radiusAnimator.start();
		}
		return selected;
	}
	
	/**
	 * Draws one cell: a filled circle for today or an animated ring for the selected day, the day
	 * number, one lunar label, and up to three schedule rows.
	 */
	@Override
	public boolean onDrawDay(Canvas canvas, Calendar calendar, RectF bounds, boolean isSelected, boolean isCurrentMonth) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		final String dateKey = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
        boolean isToday = false;
		if (todayDate.equals(dateKey)) {
			// The first draw of today's cell makes today the default selection.
			if (selectedDate==null) {
				selectedDate = todayDate;
			}
			todayPaint.setColor(isSelected ? primaryColor : lightBlueColor);
			canvas.drawCircle(bounds.left+halfCellSize,bounds.top+halfCellSize, halfCellSize - 1 * density, todayPaint);
            isToday = true;
		}else if (dateKey.equals(selectedDate)) {
			selectedPaint.setColor(isSelected ? primaryColor : lightBlueColor);
			canvas.drawCircle(bounds.left+halfCellSize,bounds.top+halfCellSize, selectCircle.getRadius(), selectedPaint);
		}
		String dateText = String.valueOf(day);
		LunarCalendar lunarCalendar;
		// Lunar data is computed once per date key and reused on every redraw.
		if(lunarCache.containsKey(dateKey)){
			lunarCalendar = lunarCache.get(dateKey);
		} else {
			lunarCalendar = LunarUtils.getLunarCalendar(calendar);
			lunarCache.put(dateKey, lunarCalendar);
		}
		int color;
		// White text on today's filled circle; otherwise Sunday (DAY_OF_WEEK 1) and Saturday (7)
		// get red and green, dimmer when not selected.
		if (isToday) {
			color = 0xFFFFFFFF;
		} else if (week == 1) {
			color = isSelected ? sundayRed : lightRedColor;
		} else if (week == 7) {
			color = isSelected ? saturdayColor : lightGreenColor;
		} else {
			color = isSelected ? darkTextColor : grayTextColor;
		}
		dateTextPaint.setColor(color);
		float textWidth = dateTextPaint.measureText(dateText);
		Paint.FontMetrics fontMetrics = dateTextPaint.getFontMetrics();
		// Vertically centers the number in the 2·halfCellSize square: with a height of 48, top −30
		// and bottom 8, (48−8−30)/2 = 5, minus top gives baseline 35, so the glyphs span 5 to 43.
		float baseLineY = (2*halfCellSize - fontMetrics.bottom + fontMetrics.top)/2;
		baseLineY -= fontMetrics.top;
		canvas.drawText(dateText, bounds.left + halfCellSize - textWidth / 2, baseLineY + bounds.top, dateTextPaint);
		
		float startX = bounds.left + padding;
		LunarCalendar.Attach attach = lunarCalendar.getAttach();
		lunarTextPaint.setColor(lunarTextColor);
		String lunarText;
		// Priority is lunar festival, then solar term, then festival, each in the lunar color;
		// only the plain fallback is gray and shows the month name on lunar day 1.
		if (!TextUtils.isEmpty(attach.getLunarFestival())) {
			lunarText = attach.getLunarFestival();
		}else if(!TextUtils.isEmpty(attach.getSolarterms())) {
			lunarText = attach.getSolarterms();
		} else if(!TextUtils.isEmpty(attach.getFestival())) {
			lunarText = attach.getFestival();
		} else {
			lunarText = lunarCalendar.getDay() == 1 ? attach.getMonthString() : attach.getDayString();
			lunarTextPaint.setColor(lightGrayColor);
		}
		// The lunar baseline sits 1.1 text sizes below the date square.
		float startY = (float) (bounds.top+(halfCellSize*2) + lunarTextPaint.getTextSize()*1.1 );
		canvas.drawText(lunarText, startX, startY, lunarTextPaint);
		
		startY += lunarTextPaint.getTextSize()*0.1;
		
		// Schedule rows are drawn only when isSelected is true or isCurrentMonth is false.
		if(isCurrentMonth && !isSelected){
			return true;
		}
		List<Schedule>  list = new ArrayList<>();
		List<Schedule> schedules = scheduleByDate.get(dateKey);
		if (schedules!=null && schedules.size()>0) {
			list.addAll(schedules);
		}
		//周重复数据
		int day_week = calendar.get(Calendar.DAY_OF_WEEK);
		List<Schedule> repeatList2 = repeatScheduleByWeek.get(WeekUtils.getWeekKey(day_week));
		if(repeatList2 != null && repeatList2.size()>0){
			List<Schedule> repeatList = new ArrayList<>();
			repeatList.addAll(repeatList2);
			for(int i=0;i<repeatList.size();i++){
				Schedule schedule = repeatList.get(i);
				Calendar mCalendar = parseCalendar(DateUtils.convertFormat(schedule.WarnTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"));
				if(calendar.after(mCalendar)){ //反回此日期是否在指定的日期之后。
					if(!list.contains(schedule)) //当日日程集合中没有包含重复日程
						list.add(schedule);
				}
			}
		}
		if (list.size()>0) {
			Collections.sort(list,new WarnTimeComparator());
			eventTextPaint.setColor(isSelected ? darkTextColor : grayTextColor);
			Paint.FontMetrics fontMetrics2 = eventTextPaint.getFontMetrics();
			RectF rect = new RectF();
			float right = bounds.right - 2;
			float maxWidth = bounds.width() - 2*padding;
			// Each row takes 1.2 line heights, and its top 0.2 is left as a gap.
			float itemHeight = fontMetrics2.bottom - fontMetrics2.top;
			float itemSpace = 0.2f * itemHeight;
			// Counts how many 1.2-line rows fit below the lunar text. The loop below draws up to
			// min(3, mm) rows, so at most three.
			int mm = (int) ((bounds.bottom - padding - startY) / (itemHeight * 1.2f));
			int maxSize = Math.min(3, mm);
			for (int i = 0; i < list.size() && i < maxSize; i++) {
				String content = list.get(i).Content;
                //超出宽度时截断并加省略号
                if(eventTextPaint.measureText(content) > maxWidth) {
                    int maxLength = 0;
                    while (maxLength < content.length() && eventTextPaint.measureText(content.substring(0, maxLength) + "…") <= maxWidth) {
                        ++maxLength;
                    }
                    maxLength = Math.max(0, maxLength-1);
                    content = content.substring(0, maxLength) + "…";
                }
                // True when the schedule has no LockTime, which selects the blue colors instead of
                // the red ones.
                boolean t = TextUtils.isEmpty(list.get(i).LockTime);
				rect.set(bounds.left+smallPadding, startY+itemSpace, right, startY + itemHeight*1.2f);
				// The rect height is 1.2·itemHeight minus the 0.2·itemHeight gap, which is exactly
				// itemHeight, so the centering term is zero and the baseline is just the rect top
				// minus fontMetrics.top.
				float baseY = startY + itemSpace + (rect.height() - itemHeight) / 2 - fontMetrics2.top;
				eventBackgroundPaint.setColor(t ? unlockedBackground : lockedBackground);
				canvas.drawRect(rect, eventBackgroundPaint);

				// Narrow colored bar from one pixel inside the cell edge to smallPadding, painted
				// over the left end of the row background.
				rect.set(bounds.left+1, startY+itemSpace, bounds.left+smallPadding, startY + itemHeight*1.2f);
				eventBackgroundPaint.setColor(t ? unlockedBarColor : lockedBarColor);
				canvas.drawRect(rect, eventBackgroundPaint);
				canvas.drawText(content, startX, baseY, eventTextPaint);
				startY += itemHeight*1.2f;
			}
		}
		return true;
	}

	@Override
	public boolean drawDividers() {
		return true;
	}
	
	/**
	 * Both branches read the returned schedule from data, so a RESULT_OK result must carry it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			// A new schedule goes straight into the cache, then the weekday map is rebuilt so a
			// new repeat appears at once.
			if(requestCode ==101){//添加
				Schedule schedule  = (Schedule) data.getSerializableExtra("schedule");
				updateScheduleCache(schedule);
				rebuildRepeatMap();
				calendarFragment.refresh();
				if(memoFragment!=null)
					memoFragment.updateSchedule(schedule,"add");
			}else if(requestCode == 102){//修改详情
				Schedule schedule  = (Schedule) data.getSerializableExtra("schedule");
				String oldWarnTime = data.getStringExtra("oldWarnTime");
				// The month of the previous warn time is reloaded from the DAO, so an entry that
				// moved away from that month or was deleted disappears from it.
				String oldMonthTime = DateUtils.convertFormat(oldWarnTime, "yyyy-MM-dd HH:mm","yyyy-MM");
				LogUtil.log("oldMonth---"+oldMonthTime);
				refreshMonthData(oldMonthTime);
				calendarFragment.refresh();
				if(memoFragment!=null)
					memoFragment.updateSchedule(schedule, data.getStringExtra("type"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		if (v == createButton) {
			// The create button falls back to today when nothing has been selected yet.
			if(selectedDate==null){
				selectedDate = todayDate;
			}
			openCreateSchedule();
		}
	}
	/**
	 * Unregisters the two receivers registered in initViews.
	 */
	@Override
	protected void onDestroy() {
		// 注销广播
		registerReceivers(false);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

}
