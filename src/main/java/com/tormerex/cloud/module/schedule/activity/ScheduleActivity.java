/*
 * Shows a month calendar of memo schedules and lets the user switch to a list page, open a day's
 * memos or create one. Schedules for a month come from the local store through `queryData`, after
 * an optional server fetch in `loadMonthSchedule` whose results are saved first. They are cached
 * per date in `schedulesByDate`, with repeating ones cached per repeat key in `repeatSchedules`.
 * `onDayDraw` reads both maps on every redraw to paint each cell. A day click animates a selection
 * ring, and when the animation ends a dialog of that day's schedules opens; results from the
 * create and detail screens update the caches and redraw.
 */
package com.tormerex.cloud.module.schedule.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Circle;
import com.tormerex.cloud.bean.LunarCalendar;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.module.schedule.database.ScheduleDao;
import com.tormerex.cloud.module.schedule.database.ScheduleRules;
import com.tormerex.cloud.module.schedule.fragment.ScheduleListFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.LunarUtil;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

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

public class ScheduleActivity extends BaseActivity implements View.OnClickListener, CalendarView.CalendarListener, CalendarView.DrawListener{
	private CalendarView calendarView;
	private float scale;//屏幕密度
	private ScheduleListFragment scheduleFragment;//备忘列表页
	/**
	 * Width in pixels of the coloured strip at the left edge of each event bar; also the left
	 * inset of the bar background.
	 */
	private int barPadding;
	private Calendar selectedCalendar;
	/**
	 * Radius of the circle behind the day number, 12 dp; the number is centred in a 2*cellRadius
	 * square at the cell's top-left.
	 */
	private float cellRadius;
	private int margin;
	private boolean listMode;
	private TextView createView;
	
	/**
	 * Holds yyyy-MM strings; a month is added only after a successful server fetch, so later
	 * visits read the local store alone.
	 */
	private List<String> loadedMonths = new ArrayList<String>();//已经从服务器加载过的月份
	/**
	 * Keys are yyyy-MM-dd warn dates; lists hold only schedules whose DeleteState is 0 and may
	 * stay in the map empty after a month is re-queried.
	 */
	private Map<String,List<Schedule>> schedulesByDate = new HashMap<String, List<Schedule>>();//dateString - schedules
	/**
	 * Lunar results are computed once per yyyy-MM-dd and reused on every redraw.
	 */
	private Map<String, LunarCalendar> lunarCache = new HashMap<String, LunarCalendar>();//dateString - lunarCalendar
	
	private ObjectAnimator radiusAnimator;
	/**
	 * Target of radiusAnimator's "radius" property; its current radius sizes the ring drawn around
	 * the selected, non-today day.
	 */
	private Circle radiusCircle;
	
	private Paint dayPaint = new Paint();
	private Paint weekPaint = new Paint();
	private Paint weekBackgroundPaint = new Paint();
	private Paint lunarPaint = new Paint();
	private Paint todayFillPaint = new Paint();
	private Paint selectedStrokePaint = new Paint();
	private Paint eventPaint = new Paint();
	private Paint barPaint = new Paint();
	
	private int textDarkColor = Color.parseColor("#333333");
    private int textGrayColor = Color.parseColor("#666666");
    private int lightBlueColor = Color.parseColor("#96d9f3");
    private int lightGrayColor = Color.parseColor("#999999");
    private int blueColor = Color.parseColor("#2eb3e8");
    private int greenColor = Color.parseColor("#36bc99");
    private int lightGreenColor = Color.parseColor("#82ceb8");
    private int redColor = Color.parseColor("#f96268");
    private int pinkColor = Color.parseColor("#f8979b");
    
    private int paleBlueColor = Color.parseColor("#baebff");
    private int deepBlueColor = Color.parseColor("#2eb3e8");
    private int palePinkColor = Color.parseColor("#fdc0c3");
    private int deepRedColor = Color.parseColor("#f96268");
    
    private int accentColor; //主题色
    
    private String today;//今天，形如：yyyy-MM-dd
    private String selectedDay; //当前选中的天，形如：yyyy-MM-dd
    private String currentMonth; //首次显示的月, 形如：yyyy-MM
    

	private TextView titleView;
	private Dialog dayDialog;
	private View addButton;
	private ListView listView;
	private BaseListAdapter<Schedule> scheduleAdapter;
	
	/**
	 * On a clock or date change, recomputes today and redraws only if the date string actually
	 * changed, so the filled today circle moves to the new day.
	 */
	private BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Calendar now = Calendar.getInstance();
			long millis = now.getTimeInMillis();
			String todayDate = DateUtil.formatTime(millis, "yyyy-MM-dd");
			if(!todayDate.equals(today))
			{
				today = todayDate;
				calendarView.refresh();
			}
		}
	};
	
	/**
	 * Keys are the comma-separated parts of each schedule's Repeat field, looked up in drawing
	 * with ScheduleRules.weekKey of the cell's weekday.
	 */
	private HashMap<String, List<Schedule>> repeatSchedules = new HashMap<String, List<Schedule>>();
	/**
	 * Receives the add-schedule broadcast carrying a serialized Schedule and copies its Id onto
	 * the equal cached entry under the same warn date.
	 */
	private BroadcastReceiver addScheduleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			if(intent != null && intent.getAction() != null)
			{
				LogManager.debug("mAddScheduleReceiver---"+intent.getAction());
			}else{
				return;
			}
			Schedule schedule = null;
			schedule = (Schedule) intent.getSerializableExtra("schedule");
			if ("com.tormerex.dudu.action.AddSchedule".equals(intent.getAction())&&schedule!=null) {
				String warnTime = schedule.getWarnTimeString("yyyy-MM-dd");
				// Matching relies on Schedule.equals, so only an entry already cached under that
				// yyyy-MM-dd date receives the new Id.
				if(schedulesByDate.containsKey(warnTime)){
					for (int i = 0; i < schedulesByDate.get(warnTime).size(); i++) {
						Schedule s = schedulesByDate.get(warnTime).get(i);
						if (s.equals(schedule)) {
								s.Id = schedule.Id;
						}
					}
				}
				// A repeating schedule changes repeatSchedules, which is rebuilt wholesale from
				// the store rather than patched.
				if (!TextUtils.isEmpty(schedule.Repeat)) {
					loadRepeatSchedules();
				}
			}
		};
	};
	
    /**
     * Parses a yyyy-MM-dd string to a Calendar at that date's midnight; if parsing fails the stack
     * trace is printed and the current time is returned instead.
     */
    private Calendar parseCalendar(String dateStr)
    {
    	Calendar calendar = Calendar.getInstance();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	try {
			Date date = sdf.parse(dateStr);
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return calendar;
    }
	
	@Override
	public float getWeekHeight() {
		return -1;
	}
	
	@Override
	public boolean showLine() {
		return true;
	}
	
	private void initViews()
	{
		listMode = true;
		scale = App.getInstance().getScreenDensity();
		// With a screen density of 2 this gives cellRadius 24, margin 10 and barPadding 4 pixels.
		cellRadius = 12 * scale;
		margin = (int) (5 * scale);
		barPadding = (int) (2 * scale);
		radiusCircle = new Circle();
		// Grows the selection ring from 2 dp to 2 dp inside the cell circle over 200 ms; at
		// density 2 the radius runs from 4 to 20 pixels.
		radiusAnimator = ObjectAnimator.ofFloat(radiusCircle, "radius", 2 * scale, cellRadius - 2 * scale);
		radiusAnimator.setDuration(200);
		radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				calendarView.refresh();
			}
		});
		// The day dialog opens only once the ring animation has finished, so a click is followed
		// by the animation and then showDaySchedules.
		radiusAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				showDaySchedules();
			}
		});
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("列表模式");
		// Each click toggles between the calendar with its create button and the list fragment;
		// the fragment is created and added on first use only and later just shown or hidden.
		getHeadBar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				listMode = !listMode;
				getHeadBar().setRightText(listMode ? "列表模式" : "日历模式");
				if(listMode){
					if(scheduleFragment != null) {
						hideFragment(scheduleFragment);
					}
					calendarView.setVisibility(View.VISIBLE);
					getHeadBar().setTitleText(DateUtil.formatTime(calendarView.getCurCalendar().getTimeInMillis(), "yyyy年M月"));
					createView.setVisibility(View.VISIBLE);
				} else {
					if(scheduleFragment == null) {
						scheduleFragment = new ScheduleListFragment();
						addFragment(R.id.content, scheduleFragment);
					}
					calendarView.setVisibility(View.INVISIBLE);
					showFragment(scheduleFragment);
					getHeadBar().setTitleText("备忘");
					createView.setVisibility(View.GONE);
				}
			}		
		});
	
		accentColor = getResources().getColor(R.color.defaultBlue);
		
		Calendar calendar = Calendar.getInstance();
		long todayMillis = calendar.getTimeInMillis();
		today = DateUtil.formatTime(todayMillis, "yyyy-MM-dd");
		// Fills the cache for the current month from the local store before the calendar is bound;
		// queryData touches no views, so running before findViewById is fine.
		queryData(DateUtil.formatTime(todayMillis, "yyyy-MM"));
		
		createView = (TextView) findViewById(R.id.createView);
		calendarView = (CalendarView) findViewById(R.id.calendarView);
		calendarView.setCalendarListener(this);
		calendarView.setDrawListener(this);
		createView.setOnClickListener(this);
		
		dayPaint.setTextSize(14 * scale);
		dayPaint.setAntiAlias(true);
		
		weekPaint.setTextSize(13 * scale);
		weekPaint.setAntiAlias(true);
		
		weekBackgroundPaint.setAntiAlias(true);
		weekBackgroundPaint.setColor(Color.parseColor("#fafafa"));
		
		eventPaint.setTextSize(8 * scale);
		eventPaint.setAntiAlias(true);
		
		lunarPaint.setTextSize(8 * scale);
		lunarPaint.setAntiAlias(true);
		
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.FILL);
		
		todayFillPaint.setAntiAlias(true);
		todayFillPaint.setColor(accentColor);
		todayFillPaint.setStyle(Paint.Style.FILL);
		
		selectedStrokePaint.setAntiAlias(true);
		selectedStrokePaint.setColor(accentColor);
		selectedStrokePaint.setStyle(Paint.Style.STROKE);
		selectedStrokePaint.setStrokeWidth(2 * scale);
		
		// Receivers are registered here and unregistered in onDestroy, so each is registered
		// exactly once per activity instance.
		registerReceivers(true);
	}
	
	/**
	 * Replaces any equal cached entry under the schedule's warn date, then re-adds it only if
	 * DeleteState is 0, so an edit overwrites and a deletion removes.
	 */
	private void cacheSchedule(Schedule schedule) {
		List<Schedule> list = null;
		String dateString = schedule.getWarnTimeString("yyyy-MM-dd");
		if(schedulesByDate.containsKey(dateString)) {
			list = schedulesByDate.get(dateString);
			list.remove(schedule);
		} else {
			list = new ArrayList<Schedule>();
			schedulesByDate.put(dateString, list);
		}
		// A deleted schedule still leaves its date key, possibly mapping to an empty list.
		if (schedule.DeleteState == 0)
			list.add(schedule);
	}
	
	private void registerReceivers(boolean flag)
	{
		if(flag)
		{
			IntentFilter itf = new IntentFilter();
			itf.addAction(Intent.ACTION_TIME_CHANGED);
			itf.addAction(Intent.ACTION_DATE_CHANGED);
			registerReceiver(dateChangeReceiver, itf);
			IntentFilter itf2 = new IntentFilter();
			itf2.addAction("com.tormerex.dudu.action.AddSchedule");
			// From API 33 the receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
			// limits it to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(addScheduleReceiver, itf2, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(addScheduleReceiver, itf2);
			}
		} else {
			// unregisterReceiver throws if a receiver is not registered, so this branch must only
			// follow a registering call.
			unregisterReceiver(dateChangeReceiver);
			unregisterReceiver(addScheduleReceiver);
		}
	}
	
	@Override
	public boolean onDayDraw(Canvas canvas, Calendar day, RectF cellRect, boolean isActive, boolean isDimmed) {
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
		String dayDate = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
		
		int todayStatus = 0;
		//绘制当天状态 红圆,灰圆
		if(today.equals(dayDate))
		{
			// The first time today's cell is drawn with nothing chosen yet, today becomes the
			// selected day that createSchedule will use.
			if(selectedDay==null)
			{
				selectedDay = today;
			}
			todayFillPaint.setColor(isActive ? accentColor : lightBlueColor);
			canvas.drawCircle(cellRect.left + cellRadius, cellRect.top + cellRadius, cellRadius - scale, todayFillPaint);
			todayStatus = 1;
		} else {
			//选中状态
			if(dayDate.equals(selectedDay))
			{
				selectedStrokePaint.setColor(isActive ? accentColor : lightBlueColor);
				// The ring's radius comes from the running animator, so each animation frame
				// redraws it a little larger.
				canvas.drawCircle(cellRect.left + cellRadius, cellRect.top + cellRadius, radiusCircle.getRadius(), selectedStrokePaint);
			}
		}
		
		String dayString = String.valueOf(dayOfMonth);
		LunarCalendar lunarCalendar;
		// Lunar conversion runs once per date; later redraws of the same date reuse the cached
		// result.
		if (lunarCache.containsKey(dayDate)) {
			lunarCalendar = lunarCache.get(dayDate);
		} else {
			lunarCalendar = LunarUtil.toLunar(day);
			lunarCache.put(dayDate, lunarCalendar);
		}
		
		int numberColor;
		if(todayStatus==1) {
			numberColor = Color.WHITE;
		} else {
			if(dayOfWeek==Calendar.SUNDAY) {
				numberColor = isActive ? redColor : pinkColor;
			} else if(dayOfWeek==Calendar.SATURDAY) { //周六
				numberColor = isActive ? greenColor : lightGreenColor;
			} else {
				numberColor = isActive ? textDarkColor : textGrayColor;
			}
		}
		dayPaint.setColor(numberColor);
		float textWidth = dayPaint.measureText(dayString);
		Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
		// Centres the text's full height in the 2*cellRadius square: with r=24, top=-26 and
		// bottom=7, (48-7-26)/2+26 = 33.5 as the baseline, so the glyphs span 7.5 to 40.5 around
		// the centre at 24.
		float textY = (2 * cellRadius - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		canvas.drawText(dayString, cellRect.left + cellRadius - textWidth / 2, cellRect.top + textY, dayPaint);
		
		float textLeft = cellRect.left + margin;
		lunarPaint.setColor(blueColor);
		String chinessDay = "";
		// Picks one label by priority: lunar festival, then solar term, then solar festival, else
		// the lunar day name, or the month name on lunar day 1. Only that last case is drawn gray;
		// the others keep blue.
		if(TextUtils.isEmpty(lunarCalendar.getAttach().getLunarFestival())) { //农历节日优先
			if(TextUtils.isEmpty(lunarCalendar.getAttach().getSolarterms())) { //其次为节气
				if(TextUtils.isEmpty(lunarCalendar.getAttach().getFestival())) {//阳历节日优先一般节日
					if(lunarCalendar.getDay()!=1) { //非初一，直接显示中文天
						chinessDay = lunarCalendar.getAttach().getDayString();
					} else { //初一显示月份
						chinessDay = lunarCalendar.getAttach().getMonthString();
					}
					lunarPaint.setColor(lightGrayColor); //将一般的中文天或者月份数据颜色设置为灰色
				} else {
					chinessDay = lunarCalendar.getAttach().getFestival();
				}
			} else {
				chinessDay = lunarCalendar.getAttach().getSolarterms();
			}
		} else {
			chinessDay = lunarCalendar.getAttach().getLunarFestival();
		}
		// The lunar label sits just below the number circle; textY then tracks the bottom of the
		// last drawn row so event bars stack beneath it.
		textY = (float) (cellRect.top + 2 * cellRadius + lunarPaint.getTextSize() * 1.1);
		canvas.drawText(chinessDay, textLeft, textY, lunarPaint);
		textY += lunarPaint.getTextSize() * 0.1;
		
		// Events are skipped only for cells outside the active month that are also dimmed.
		if(isActive || !isDimmed) //活动月的日期或灰色月日期
		{
			//绘制天日程
			List<Schedule> schedules = new ArrayList<Schedule>();
			List<Schedule> temp = schedulesByDate.get(dayDate);
			if (temp!=null&& temp.size()>0) {
				schedules.addAll(temp);
			}
			int week = day.get(Calendar.DAY_OF_WEEK);
			// Repeating schedules for this weekday are added only on days after their own warn
			// date, and contains() via equals keeps a schedule listed once.
			List<Schedule> repeats = repeatSchedules.get(ScheduleRules.weekKey(week));
			if (repeats!=null&& repeats.size()>0) {
				List<Schedule> temp2 = new ArrayList<Schedule>();
				temp2.addAll(repeats);
				for (int i = 0; i < temp2.size(); i++) {
					Schedule schedule = temp2.get(i);
					Calendar alarmCalendar = parseCalendar(DateUtil.convertDateFormat(schedule.WarnTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"));
					if (day.after(alarmCalendar) && !schedules.contains(schedule)) {
						schedules.add(schedule);
					}
				}
			}
			
			if(schedules.size()>0)
			{
				// Orders the cell's events by time of day only, earliest first.
				Collections.sort(schedules, new TimeComparator());
				
				eventPaint.setColor(isActive ? textDarkColor : textGrayColor);
				Paint.FontMetrics fm = eventPaint.getFontMetrics();
				RectF rectF = new RectF();
				//判断能否容下全部整日程
				float maxEventWidth = cellRect.width() - 2 * margin;
				float eventHeight = (fm.bottom - fm.top);
				
				// Fits at most three rows of 1.2 event heights into the space left below the
				// label; for 60 pixels left and a 20 pixel event height, 60/24 = 2.5 gives 2 rows.
				int maxCount = Math.min(3, (int) ((cellRect.bottom - margin - textY) / (eventHeight * 1.2f)));
				
				for (int i = 0; i < schedules.size(); i++) {
					if (i >= maxCount) {
						break;
					}
					String eventText = schedules.get(i).Content;
					float textNeedWidth = eventPaint.measureText(eventText);
					// Finds the first prefix whose width with an ellipsis exceeds the bar and
					// keeps one character fewer; if that prefix has 5 characters, 4 are kept plus
					// the ellipsis.
					if (textNeedWidth > maxEventWidth) {
						int length = eventText.length() - 1;
						for (int charCount = 0; charCount < eventText.length(); charCount++) {
							float needWidh = eventPaint.measureText(eventText.substring(0, charCount)+"…");
							if (needWidh > maxEventWidth) {		
								length = charCount -1;
								break;
							}
						}
						// If no shorter prefix overflowed, length stays at the text length minus
						// one; Math.max keeps the substring end from going negative.
						eventText = eventText.substring(0, Math.max(0, length))+"…";
					}
					// An empty LockTime gives a blue bar; a set LockTime gives the pink background
					// and red strip.
					boolean canAlarm = TextUtils.isEmpty(schedules.get(i).LockTime);
					float rectTop = textY + eventHeight * 0.2f;
					float rectBottom = textY + 1.2f * eventHeight;
					float rectLeft = cellRect.left + barPadding;
					float rectRight = cellRect.right - 2;
					rectF.set(rectLeft, rectTop, rectRight, rectBottom);
					float textYOffset = (rectF.height() - eventHeight) / 2;
					
					float eventTextX = textLeft;
					float eventBaseline = rectTop + textYOffset - fm.top;
					//背景
					barPaint.setColor(canAlarm ? paleBlueColor : palePinkColor);
					canvas.drawRect(rectF, barPaint);
					//前景
					rectF.set(cellRect.left + 1, rectTop, cellRect.left + barPadding, rectBottom);
					barPaint.setColor(canAlarm ? deepBlueColor : deepRedColor);
					canvas.drawRect(rectF, barPaint);
					//文本
					canvas.drawText(eventText, eventTextX, eventBaseline, eventPaint);
					// Moves down one row so the next event bar is drawn below this one.
					textY += 1.2f * eventHeight;
				}
			}
		}
		
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity_schedule_layout);
		initViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			if(requestCode == 101){
				Schedule schedule = (Schedule) data.getSerializableExtra("schedule");
				// A new schedule is cached directly under its date, then repeats are rebuilt in
				// case it repeats.
				cacheSchedule(schedule);
				loadRepeatSchedules();
				calendarView.refresh();
				if(scheduleFragment != null) {
					scheduleFragment.onScheduleChanged(schedule, "add");
				}
			}else if(requestCode == 102){
				Schedule schedule = (Schedule) data.getSerializableExtra("schedule");
				String oldWarnTime = data.getStringExtra("oldWarnTime");
				// The edited schedule may have moved to another date, so the month of its old warn
				// time is reloaded; queryData empties that month's lists and refills them from the
				// store, so the old entry drops out.
				String oldMonth = DateUtil.convertDateFormat(oldWarnTime, "yyyy-MM-dd HH:mm","yyyy-MM");
				LogManager.debug("oldMonth---"+oldMonth);
				queryData(oldMonth);
				calendarView.refresh();
				if(scheduleFragment != null) {
					scheduleFragment.onScheduleChanged(schedule, data.getStringExtra("type"));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uses the local store alone when the month was fetched already or there is no network;
	 * otherwise fetches it from the server, saves it and then queries it locally.
	 */
	private void loadMonthSchedule(final String month) {
		LogManager.debug("loadMonthSchedule----"+month);
		if (loadedMonths.contains(month) || !SystemUtil.isNetworkAvailable(mContext)) {
			queryData(month);
			return;
		}
		
		final RequestParams params = new RequestParams(App.sessionParams);
		params.put("selectedMonth", month);
		
		HttpUtil.request(mContext, "Warn/GetWarnDateByMonth", params, new ListResponseHandler<Schedule>(Schedule.class) {
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// On a failed request the month is still shown from local data, and it is not
				// marked as loaded, so it is fetched again on the next visit.
				queryData(month);
			}
			
			@Override
			public void onSuccess(final List<Schedule> list) {
				// The month is marked loaded before saving finishes, so a quick revisit queries
				// the store and may miss rows still being written.
				loadedMonths.add(month);
				asyOperation(new OperationCallback() {
					@Override
					public void runInBackground() {
						// Writes the server list to the local store off the main thread;
						// onComplete runs only after this, so queryData sees the saved rows.
						ScheduleDao.getInstance(mContext).saveNewSchedules(list);
					}
					
					@Override
					public void prepare() {
					}
					@Override
					public void onComplete() {
						queryData(month);
						String curMonth = DateUtil.formatTime(calendarView.getCurCalendar().getTimeInMillis(), "yyyy-MM");
						LogManager.debug("curMonth----"+curMonth);
						// Redraws only if the fetched month is still the one on screen; otherwise
						// the data waits in the cache for that month's next draw.
						if(curMonth.equals(month)) {
							calendarView.refresh();
						}
					}
				});
			}
		});
	}
	/**
	 * Rebuilds repeatSchedules from every repeating schedule in the store, filing each under each
	 * comma-separated key of its Repeat field.
	 */
	private void loadRepeatSchedules() {
		repeatSchedules.clear();
		List<Schedule> list = ScheduleDao.getInstance(mContext).getRepeatSchedules();
		if (list!=null&&list.size()>0) {
			for (Schedule schedule : list) {
				LogManager.debug("repeat----"+schedule.toString());
				String[] repeats = schedule.Repeat.split(",");
				for (String key : repeats) {
					List<Schedule> current;
					if(repeatSchedules.containsKey(key)) {
						current = repeatSchedules.get(key);
						// Removing an equal entry before adding keeps duplicates out, and a
						// deleted schedule (DeleteState not 0) is removed without being re-added.
						current.remove(schedule);
					} else {
						current = new ArrayList<Schedule>();
						repeatSchedules.put(key, current);
					}
					if (schedule.DeleteState == 0)
						current.add(schedule);
				}
			}
		}
	}
	
	/**
	 * Clears the cached lists of every date in the given yyyy-MM month, refills them from the
	 * store, then rebuilds the repeat map.
	 */
	private void queryData(final String month) {
		LogManager.debug("queryData---month--------"+month);
		Set<String> keys = schedulesByDate.keySet();
		if (keys!=null&&keys.size()>0) {
			for (String key : keys) {
				// A yyyy-MM month is a substring of each of its yyyy-MM-dd keys, so this matches
				// that month's dates; lists are emptied in place, never removed.
				if (key.contains(month)) {
					List<Schedule> list = schedulesByDate.get(key);
					list.clear();
				}
			}
		}
		List<Schedule> list = ScheduleDao.getInstance(mContext).getSchedulesByMonth(month);
		if (list!=null&&list.size()>0) {
			for (Schedule schedule : list) {
				cacheSchedule(schedule);
			}
		}
		loadRepeatSchedules();
	}

	@Override
	protected void onDestroy() {
		registerReceivers(false);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v==createView){
			if (selectedDay==null) {
				selectedDay = today;
			}
			createSchedule();
		}
	}
	
	/**
	 * Rejects a day before today by comparing both dates as midnight millis; today itself and
	 * later days open the create screen for result 101.
	 */
	private void createSchedule(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long current = DateUtil.parseToMillis(sdf.format(new Date()), "yyyy-MM-dd");
		long selected = DateUtil.parseToMillis(selectedDay, "yyyy-MM-dd");
		if (selected<current) {
			ToastUtil.show("不能创建今天以前的备忘");
			return;
		}
		Intent intent = new Intent(this, CreateOrModifyScheduleActivity.class);
		intent.putExtra("schedule", new Schedule());
		intent.putExtra("selectDay", selectedDay);
		jumpToActivityForResult(intent, 101);
	}

	/**
	 * Compares two schedules by the HH:mm part of WarnTime alone, so schedules on different dates
	 * sort only by time of day.
	 */
	class TimeComparator implements Comparator{
		public int compareWarnTime(Schedule object1 ,Schedule object2) {
			long firstTime = 0;
			long nextTime = 0;
			String preStarTime = object1.WarnTime;
			String nexStarTime = object2.WarnTime;
			// Expects WarnTime as yyyy-MM-dd HH:mm, where index 11 starts HH:mm; a shorter string
			// throws, and "09:30" sorts before "14:05".
			String firstStarTime = preStarTime.substring(11);
			String secondStarTime = nexStarTime.substring(11);
			firstTime = DateUtil.parseToMillis(firstStarTime, "HH:mm");
			nextTime = DateUtil.parseToMillis(secondStarTime, "HH:mm");
			if (firstTime > nextTime) {
				return 1;
			}
			return firstTime < nextTime ? -1 : 0;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareWarnTime((Schedule)lhs , (Schedule)rhs);
		}
	}
	
	@Override
	public boolean onDayClick(Calendar day, boolean isActiveMonth) {
		if(isActiveMonth) {
			selectedDay = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
			selectedCalendar = day;
			radiusAnimator.start();
		}
		return isActiveMonth;
	}
	
	@Override
	public boolean onWeekDraw(Canvas canvas, RectF weekRect, String[] weekStrings) {
		//绘制星期布局背景
		canvas.drawRect(weekRect, weekBackgroundPaint);

		//绘制星期
		float width = weekRect.width() / weekStrings.length;
		for(int i=0;i<weekStrings.length;i++)
		{
			String week = weekStrings[i];
			float textX = i * width + (width - weekPaint.measureText(week)) / 2;
			// Uses the text size as an approximate glyph height, placing the baseline roughly half
			// the text size below the row's vertical centre.
			float textY = (weekRect.height() + weekPaint.getTextSize()) / 2;
			weekPaint.setColor(i==0 ? redColor :(i==6 ? greenColor : textDarkColor));
			canvas.drawText(week, textX, textY, weekPaint);
		}
		return true;
	}
	
	@Override
	public void onMonthShow(Calendar curCalendar) {
		getHeadBar().setTitleText(DateUtil.formatTime(curCalendar.getTimeInMillis(), "yyyy年M月"));
		String month = DateUtil.formatTime(curCalendar.getTimeInMillis(), "yyyy-MM");
		if(currentMonth==null) {
			currentMonth = month;
		}
		loadMonthSchedule(month);
	}
	
	@Override
	public boolean onDayLongClick(Calendar day, boolean isActiveMonth) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Collects the selected day's schedules, including repeats whose warn date lies before that
	 * day, sorted by time of day. It shows them in a dialog, or goes straight to creating a
	 * schedule when there are none.
	 */
	private void showDaySchedules()
	{
		final List<Schedule> list = schedulesByDate.get(selectedDay);
		final List<Schedule> schedules = new ArrayList<Schedule>();
		if (list!=null&&list.size()>0) {
			schedules.addAll(list);
		}
		Calendar calendar = parseCalendar(selectedDay);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		List<Schedule> repeats = repeatSchedules.get(ScheduleRules.weekKey(week));
		if (repeats!=null&&repeats.size()>0) {
			List<Schedule> temp2 = new ArrayList<Schedule>();
			temp2.addAll(repeats);
			for (int i = 0; i < temp2.size(); i++) {
				Schedule schedule = temp2.get(i);
				Calendar alarmCalendar = parseCalendar(DateUtil.convertDateFormat(schedule.WarnTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"));
				if (calendar.after(alarmCalendar) && !schedules.contains(schedule)) {
					schedules.add(schedule);
				}
			}
		}
		if(schedules.size()>0)
		{
			Collections.sort(schedules, new TimeComparator());
			
			// The dialog, its views and the adapter are built once and reused; later calls just
			// hand the adapter the new list.
			if(dayDialog==null){
				View view = LayoutInflater.from(mContext).inflate(R.layout.schedule_view_day_schedule_layout, null);
				
				dayDialog = DialogBuilderFactory.createBuilder(mContext).setView(view).create();
				
				addButton = view.findViewById(R.id.addView);
				titleView = (TextView) view.findViewById(R.id.titleView);
				listView = (ListView) view.findViewById(R.id.listView);
				scheduleAdapter = new BaseListAdapter(mContext, schedules, R.layout.schedule_item_day_schedule_layout){
					public void bindSchedule(ViewHolder holder, Schedule schedule, int pos) {
						TextView contentView = (TextView) holder.findView(R.id.contentView);
						TextView titleView = (TextView) holder.findView(R.id.titleView);
						View clockView = holder.findView(R.id.clockView);
	
						contentView.setText(schedule.Content);
						clockView.setVisibility(TextUtils.isEmpty(schedule.LockTime) ? View.GONE :View.VISIBLE);
						titleView.setText(DateUtil.convertDateFormat(schedule.WarnTime, "yyyy-MM-dd HH:mm", "HH:mm"));
					}
					@Override
					public void bindData(ViewHolder holder, Object itemData, int pos) {
						bindSchedule(holder, (Schedule)itemData, pos);
					}
				};
				listView.setAdapter(scheduleAdapter);
				
			} else {
				scheduleAdapter.refreshData(schedules);
			}
			
			// Listeners are set again on every call because they capture this call's schedules
			// list, which the item positions refer to.
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createSchedule();
					dayDialog.dismiss();
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openScheduleDetail(schedules.get(position));
					dayDialog.dismiss();
				}
			});
			
			// selectedCalendar is set by onDayClick, which always runs before the animation that
			// leads here.
			titleView.setText(DateUtil.formatDateTime(mContext, selectedCalendar.getTimeInMillis()));
			dayDialog.show();
		} else {
			createSchedule();
		}
	}
	/**
	 * Opens the detail screen for result 102 in modify mode, passing the schedule and the selected
	 * day.
	 */
	private void openScheduleDetail(Schedule schedule) {
		Intent intent = new Intent(ScheduleActivity.this, ScheduleDetailActivity.class);
		intent.putExtra("schedule", schedule);
		intent.putExtra("SelectDay", selectedDay);
		intent.putExtra("type", "modify");
		jumpToActivityForResult(intent, 102);
	}
}
