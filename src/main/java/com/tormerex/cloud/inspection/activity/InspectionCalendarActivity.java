/*
 * Shows a month calendar of inspection results for one template and opens a report for a tapped
 * day. The activity hosts a CalendarFragment and acts as both its date listener and its day
 * decorator, so the fragment calls back into onDrawWeekHeader and onDrawDay to paint each cell.
 * When the fragment moves to a month, onDateChanged fetches that month's results once and stores
 * them per day in resultsByDate. onDrawDay reads that map to draw a check or exclamation badge.
 * Selecting an enabled day animates a ring, and when the animation ends the stored result for that
 * day decides between opening a report screen and showing a toast.
 */
package com.tormerex.cloud.inspection.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Circle;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionCalendar;
import com.tormerex.cloud.bean.InspectionResult;
import com.tormerex.cloud.bean.LunarCalendar;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.HttpCallback;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.LunarUtils;
import com.tormerex.cloud.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is both listener and decorator of the same fragment, so every drawing callback
 * reads the selection, today and result state kept in the fields below.
 */
public class InspectionCalendarActivity extends BaseActivity implements CalendarFragment.OnDateSelectedListener, CalendarFragment.DayDecorator {
	
	private Paint dayTextPaint = new Paint();
	private Paint weekTextPaint = new Paint();
	private Paint backgroundPaint = new Paint();
	private Paint lunarTextPaint = new Paint();
	private Paint todayPaint = new Paint();
	private Paint selectedPaint = new Paint();
	private Paint resultTextPaint = new Paint();
	private Paint resultBgPaint = new Paint();
	/**
	 * cellRadius (12 dp) sets the size of the day circle in each cell's top-left corner, and
	 * smallPadding (5 dp) is the left inset of the lunar label; at density 2 the radius is 24 px,
	 * the circle spans 48 px and the padding is 10 px.
	 */
	private float density;
	private float cellRadius;
	private int smallPadding;
	private int themeColor;
	/**
	 * Holds the "yyyy-MM-dd" key of the highlighted day; it stays null until a day is selected or
	 * until onDrawDay first draws today, which then becomes the default.
	 */
	private String selectedDate;
	/**
	 * Holds the same "yyyy-MM-dd" format, is compared as a string against every drawn cell, and is
	 * replaced only by the day-changed receiver.
	 */
	private String today;
	private CalendarFragment calendarFragment;
	/**
	 * Drives the radius property of circle, which onDrawDay uses as the radius of the selection
	 * ring.
	 */
	private ObjectAnimator radiusAnimator;
	private int textDarkColor = Color.parseColor("#333333");
	private int textGrayColor = Color.parseColor("#666666");
	private int selectedLightColor = Color.parseColor("#96d9f3");
	private int lunarGrayColor = Color.parseColor("#999999");
	private int lunarFestivalColor = Color.parseColor("#2eb3e8");
	
	private int weekendColor = Color.parseColor("#36bc99");
	private int weekendLightColor = Color.parseColor("#82ceb8");
	private int sundayColor = Color.parseColor("#f96268");
	private int sundayLightColor = Color.parseColor("#f8979b");
	
	private int okColor = Color.parseColor("#5ecaad");
	private int errorColor = Color.parseColor("#fa8386");

	/**
	 * Holds only the animated radius; the ring is redrawn at circle.getRadius() on every animation
	 * frame.
	 */
	private Circle circle;
	private Calendar selectedCalendar;
	/**
	 * Holds the "yyyy-MM" keys of months whose fetch succeeded, checked before each request so a
	 * loaded month is not requested again.
	 */
	private List<String> requestedMonths = new ArrayList<String>();
	/**
	 * Keyed by "yyyy-MM-dd" and filled lazily by onDrawDay, so the many redraws during the ring
	 * animation do not repeat the lunar conversion for the same day.
	 */
	private Map<String, LunarCalendar> lunarCache = new HashMap<String, LunarCalendar>();
	/**
	 * Holds results from every loaded month under "yyyy-MM-dd" keys; a day without an entry gets
	 * no badge and opens no report.
	 */
	private Map<String, InspectionResult> resultsByDate = new HashMap<String, InspectionResult>();
	private String inspectionId;
	/**
	 * Sent as the "qsc" request parameter; it defaults to 0 when the launching intent has no such
	 * extra.
	 */
	private int qscMode;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_calendar_layout);
		// Must run after setContentView, because initViews adds the fragment into R.id.content of
		// that layout.
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Removes the receiver that initViews registered as its last step.
		toggleDayChangedReceiver(false);
		super.onDestroy();
	}
	private void initViews() {
		density = AppContext.getInstance().getDensity();
		cellRadius = 12 * density;
		smallPadding = (int) (5 * density);
		inspectionId = getIntent().getStringExtra("inspectionId");
		qscMode = getIntent().getIntExtra("qsc", 0);
		scoreType = getIntent().getIntExtra("ScoreType", 1);
		getHeadBar().applyTheme(CustomTheme.PURPLE);
		circle = new Circle();
		// The ring grows from 2 dp to 2 dp short of cellRadius; at density 2 it goes from 4 px to
		// 20 px over 200 ms and stays inside the 24 px cell circle.
		radiusAnimator = ObjectAnimator.ofFloat(circle, "radius", 2 * density, cellRadius - 2 * density);
		radiusAnimator.setDuration(200);
		radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame redraws the calendar, so onDrawDay paints the ring at the current
				// radius.
				calendarFragment.refresh();
			}
		});
		radiusAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The report opens only after the ring finishes growing and only if a result for
				// the selected day was loaded; onDateSelected sets selectedCalendar together with
				// selectedDate.
				if (resultsByDate.containsKey(selectedDate)) {
					// A launch "type" of 2 opens the QSC report with reportType "2"; any other
					// value, including the default 1, opens the store report for the signed-in
					// user.
					if (getIntent().getIntExtra("type", 1) == 2) {
						Intent intent = new Intent(mContext, QSCInspectionReportActivity.class);
						intent.putExtra("day", selectedCalendar.getTimeInMillis());
						intent.putExtra("storeId", getIntent().getStringExtra("storeId"));
						intent.putExtra("reportType", "2");
						intent.putExtra("ScoreType", scoreType);
						intent.putExtra("inspectionId", getIntent().getStringExtra("inspectionId"));
						jumpToActivity(intent);
						
					}else{
						Intent intent = new Intent(mContext, QSCInspectionStoreReportActivity.class);
						intent.putExtra("day", selectedCalendar.getTimeInMillis());
						intent.putExtra("storeId", getIntent().getStringExtra("storeId"));
						intent.putExtra("userId", AppContext.getInstance().getUser().Id);
						intent.putExtra("ScoreType", scoreType);
						intent.putExtra("inspectionId", getIntent().getStringExtra("inspectionId"));
						jumpToActivity(intent);
					}
					
				} else {
					ToastUtil.show("今日暂无报告");
				}
			}
		});
		
		themeColor = getResources().getColor(R.color.defaultBlue);
		// Formatted as "yyyy-MM-dd" so it matches the keys used in onDrawDay and resultsByDate.
		today = DateUtils.format(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
		calendarFragment = new CalendarFragment();
		calendarFragment.setOnDateSelectedListener(this);
		// As decorator, this activity paints the week header and every day cell through the
		// callbacks below.
		calendarFragment.setDecorator(this);
		addFragment(R.id.content, calendarFragment);
		
		dayTextPaint.setTextSize(14 * density);
		dayTextPaint.setAntiAlias(true);
		
		weekTextPaint.setTextSize(13 * density);
		weekTextPaint.setAntiAlias(true);
		
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.parseColor("#fafafa"));
		
		resultTextPaint.setTextSize(16 * density);
		resultTextPaint.setAntiAlias(true);
		resultTextPaint.setColor(Color.WHITE);
		
		lunarTextPaint.setTextSize(8 * density);
		lunarTextPaint.setAntiAlias(true);
		
		resultBgPaint.setAntiAlias(true);
		resultBgPaint.setStyle(Paint.Style.FILL);
		
		todayPaint.setAntiAlias(true);
		todayPaint.setColor(themeColor);
		todayPaint.setStyle(Paint.Style.FILL);
		
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(themeColor);
		// The selected day gets an outlined ring of 2 dp stroke, while today's paint fills a solid
		// disc.
		selectedPaint.setStyle(Paint.Style.STROKE);
		selectedPaint.setStrokeWidth(2 * density);
		
		// Registered last, so a broadcast arriving at once finds the fragment already created for
		// refresh().
		toggleDayChangedReceiver(true);
	}
	
	private BroadcastReceiver dayChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String _today = DateUtils.format(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
			// Redraws only when the formatted date has really changed, so repeated broadcasts on
			// the same day cost nothing.
			if (!_today.equals(today)) {
				today = _today;
				calendarFragment.refresh();
			}
		}
	};
	/**
	 * Read from the "ScoreType" extra with a default of 1 and forwarded unchanged to whichever
	 * report screen opens.
	 */
	private int scoreType;
	/**
	 * Takes a "yyyy-MM" month key and requests that month only if it is not yet in
	 * requestedMonths.
	 */
	private void loadCalendar(final String dateString) {
		if(!requestedMonths.contains(dateString)){
			RequestParams params = new RequestParams(AppContext.commonParams);
			params.put("TemplateId", inspectionId);
			params.put("DateNow", dateString);
			params.put("qsc", qscMode);
			HttpHelper.request(mContext, "Inspection/GetCalendar", params, new HttpCallback<InspectionCalendar>(InspectionCalendar.class) {
				@Override
				public void onComplete() {
					// The request is asynchronous; the calendar is redrawn only if the fragment
					// still shows the requested month, although the results are stored either way.
					String _dateString = DateUtils.format(calendarFragment.getDate().getTimeInMillis(), "yyyy-MM");
					if (_dateString.equals(dateString)) {
						calendarFragment.refresh();
					}
				}
				@Override
				public void onSuccess(InspectionCalendar t) {
					// The month is marked as requested only on success, so a failed month is
					// fetched again the next time onDateChanged reports it.
					requestedMonths.add(dateString);
					if (t != null && t.CalendarList != null) {
						for (InspectionResult result : t.CalendarList) {
							// Server dates carry a time part; converting them to "yyyy-MM-dd"
							// makes the key match the one onDrawDay builds, and a later result for
							// the same day replaces an earlier one.
							resultsByDate.put(DateUtils.convert(result.Date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), result);
						}
					}
				}
				@Override
				protected void handFinish() {
					
				}
				@Override
				protected void handStart() {
					
				}
			});
		}
	}
	private void toggleDayChangedReceiver(boolean register) {
		if (register) {
			IntentFilter filter = new IntentFilter();
			// Only broadcasts sent with this custom action reach dayChangedReceiver.
			filter.addAction("com.tormerex.dudu.action.DayChanged");
			registerReceiver(dayChangedReceiver, filter);
		} else {
			unregisterReceiver(dayChangedReceiver);
		}
	}
	
	@Override
	public void onDateChanged(Calendar calendar) {
		// Every month change updates the title and calls loadCalendar, which skips months already
		// loaded.
		getHeadBar().setTitleText(DateUtils.format(calendar.getTimeInMillis(), "yyyy年M月") + "巡检");
		loadCalendar(DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM"));
	}

	@Override
	public boolean onDatePreselected(Calendar calendar, boolean enabled) {
		// Preselection is not handled here and always reports false.
		return false;
	}

	@Override
	public boolean onDateSelected(Calendar calendar, boolean enabled) {
		// A disabled date is ignored and false is returned; an enabled one stores its key and
		// Calendar and restarts the ring animation, whose end may open the report.
		if (enabled) {
			selectedDate = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
			selectedCalendar = calendar;
			radiusAnimator.start();
		}
		return enabled;
	}
	
	@Override
	public boolean onDrawWeekHeader(Canvas canvas, RectF area) {
		// The header starts on Sunday: index 0 gets the Sunday color, index 6 the weekend color,
		// and the rest the dark text color.
		String[] array = new String[] {"日", "一", "二", "三", "四", "五", "六"};
		float cellWidth = area.width() / array.length;
		for (int i = 0; i < array.length; i ++) {
			String text = array[i];
			// Each label is centered in one seventh of the width, and the baseline sits half a
			// text size below the vertical middle; with a 700 px width each cell is 100 px wide.
			float x = i * cellWidth + (cellWidth - weekTextPaint.measureText(text)) / 2.0f;
			float y = (area.height() + weekTextPaint.getTextSize()) / 2.0f;
			weekTextPaint.setColor(i == 0 ? sundayColor : i == 6 ? weekendColor : textDarkColor);
			canvas.drawText(text, x, y, weekTextPaint);
		}
		return true;
	}

	@Override
	public boolean onDrawDay(Canvas canvas, Calendar calendar, RectF area, boolean preselected, boolean enabled) {
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		String date = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
		boolean isToday = false;
		if (today.equals(date)) {
			isToday = true;
			// 尚未选择日期时默认选中今天
			if (selectedDate == null) {
				selectedDate = today;
			} 
			// Today is drawn as a filled disc inset by one density unit, in the theme color when
			// preselected and the light color otherwise; the animated ring is drawn only for a
			// selected day that is not today.
			todayPaint.setColor(preselected ? themeColor : selectedLightColor);
			canvas.drawCircle(area.left + cellRadius, area.top + cellRadius, cellRadius - density, todayPaint);
		} else if (date.equals(selectedDate)) {
			selectedPaint.setColor(preselected ? themeColor : selectedLightColor);
			// The ring radius comes from the animator, so it visibly grows after each selection.
			canvas.drawCircle(area.left + cellRadius, area.top + cellRadius, circle.getRadius(), selectedPaint);
		}
		
		String day = String.valueOf(dayOfMonth);
		LunarCalendar lunarCalendar = null;
		if (lunarCache.containsKey(date)) {
			lunarCalendar = lunarCache.get(date);
		} else {
			lunarCalendar = LunarUtils.toLunar(calendar);
			lunarCache.put(date, lunarCalendar);
		}
		
		// Text color is chosen in order: white for today on its disc, then Sunday, Saturday or
		// weekday colors, each in full tone when preselected and in a lighter tone otherwise.
		int textColor = isToday ? Color.WHITE : dayOfWeek == Calendar.SUNDAY ? (preselected ? sundayColor : sundayLightColor) : dayOfWeek == Calendar.SATURDAY ? 
						(preselected ? weekendColor : weekendLightColor) : (preselected ? textDarkColor : textGrayColor);
		dayTextPaint.setColor(textColor);
		float dayTextWidth = dayTextPaint.measureText(day);
		Paint.FontMetrics dayTextMetrics = dayTextPaint.getFontMetrics();
		float dayTextX = area.left + cellRadius - dayTextWidth / 2.0f;
		// Centers the digits vertically in the 2 * cellRadius band: with r = 24, top = -26 and
		// bottom = 7 the gap is (48 - 33) / 2 = 7.5 and the baseline is 7.5 + 26 = 33.5 px below
		// area.top.
		float dayTextY = (2 * cellRadius - dayTextMetrics.bottom + dayTextMetrics.top) / 2.0f - dayTextMetrics.top;
		canvas.drawText(day, dayTextX, dayTextY + area.top, dayTextPaint);
		
		// 绘制农历
		float lunarTextX = area.left + smallPadding;
		// The label is chosen in order: lunar festival, solar term, then festival, all in the
		// festival color; otherwise the first lunar day shows the month name and other days show
		// the day name, in gray.
		LunarCalendar.Attach attach = lunarCalendar.getAttach();
		lunarTextPaint.setColor(lunarFestivalColor);
		String lunarString;
		if (!TextUtils.isEmpty(attach.getLunarFestival())) {
			lunarString = attach.getLunarFestival();
		} else if (!TextUtils.isEmpty(attach.getSolarterms())) {
			lunarString = attach.getSolarterms();
		} else if (!TextUtils.isEmpty(attach.getFestival())) {
			lunarString = attach.getFestival();
		} else {
			if (lunarCalendar.getDay() == 1) {
				lunarString = attach.getMonthString();
			} else {
				lunarString = attach.getDayString();
			}
			lunarTextPaint.setColor(lunarGrayColor);
		}
		// The lunar baseline sits 1.1 text sizes below the bottom of the day circle.
		float lunarTextY = (float) (area.top + 2 * cellRadius + 1.1 * lunarTextPaint.getTextSize());
		canvas.drawText(lunarString, lunarTextX, lunarTextY, lunarTextPaint);
		
		float checkTextY = (float) (lunarTextY + 0.1 * lunarTextPaint.getTextSize());
		// 绘制巡检信息
		if (preselected || !enabled) {
			InspectionResult inspectionResult = resultsByDate.get(date);
			if (inspectionResult != null) {
				Paint.FontMetrics fontMetrics = resultTextPaint.getFontMetrics();
				RectF bgArea = new RectF();
				float textHeight = (fontMetrics.bottom - fontMetrics.top);
				String resultString = inspectionResult.IsOk ? "√" : "!";
				// The badge box spans the cell width less 2 px on each side, is one text height
				// tall, and starts 0.2 text heights below checkTextY.
				bgArea.set(area.left + 2, checkTextY + 0.2f * textHeight, area.right - 2, checkTextY + 1.2f * textHeight);
				float checkTextX = area.left + (area.width() - resultTextPaint.measureText(resultString)) / 2.0f;
				// The box is exactly textHeight tall, so the centering term is zero and the
				// baseline is the box top minus fontMetrics.top, which puts the glyph's top edge
				// on the box's top edge.
				checkTextY = checkTextY + 0.2f * textHeight + (bgArea.height() - textHeight) / 2 - fontMetrics.top;
				resultBgPaint.setColor(inspectionResult.IsOk ? okColor : errorColor);
				canvas.drawRect(bgArea, resultBgPaint);
				canvas.drawText(resultString, checkTextX, checkTextY, resultTextPaint);
			}
		}
		
		return true;
	}

	@Override
	public float getHeaderHeight() {
		return -1.0f;
	}

	@Override
	public boolean drawDividers() {
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
}
