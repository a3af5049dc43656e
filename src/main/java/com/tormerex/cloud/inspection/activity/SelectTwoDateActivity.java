/*
 * Lets the user tap two days on a month calendar and returns them as a start and end date, ordered
 * so that start is not after end. The hosted CalendarFragment reports taps to onDateSelected and
 * asks this class to paint the week header and each day cell. Each accepted tap records the day
 * and starts an animator that grows a ring around it, and every animator frame redraws the
 * calendar. When the animation of the second tap ends, submitResult sends the dates back and
 * closes the screen. Days after today are refused, and taps after the second are ignored.
 */
package com.tormerex.cloud.inspection.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Circle;
import com.tormerex.cloud.bean.LunarCalendar;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.LunarUtils;
import com.tormerex.cloud.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SelectTwoDateActivity extends BaseActivity implements CalendarFragment.OnDateSelectedListener,CalendarFragment.DayDecorator{
	private CalendarFragment calendarFragment;


	private String currentMonth;

	private String startDay;
	private String endDay;
	private Paint textPaint = new Paint(),weekPaint=new Paint(),lunarPaint=new Paint();
	
	/**
	 * Day whose ring onDrawDay draws at the animated radius; it is cleared on submit so the ring
	 * disappears.
	 */
	private String lastPicked;
	/**
	 * Holds the radius that the animator changes and that onDrawDay reads.
	 */
	private Circle circle;
	private Calendar selectedCalendar;
	private float scale;
	private int smallRadius;
	private ObjectAnimator animator;
	private float bigRadius;
	private Paint rangePaint = new Paint();
	private String todayString;
	private Paint backgroundPaint = new Paint();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_two_date_inspection);
		initView();
	}
	
	/**
	 * Lunar data keyed by the yyyy-MM-dd string, so each day is converted only once even though
	 * every animation frame redraws all cells.
	 */
	private Map<String, LunarCalendar> lunarCache = new HashMap<>();
	
	private Paint circlePaint = new Paint();
	@SuppressWarnings("deprecation")
	private void initView(){
		getHeadBar().setCustomTheme(getCustomTheme());
		
		scale = AppContext.getInstance().getDensity();
		
		// Radii scale with screen density. At density 2 the big radius is 24 px, and the ring
		// grows from 4 to 20 px in 200 ms.
		bigRadius = 12 * scale;
		smallRadius = (int) (5 * scale);
		circle = new Circle();
		animator = ObjectAnimator.ofFloat(circle, "radius", new float[] {2 * scale, bigRadius - 2 * scale });
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame redraws the calendar so the ring follows the new radius.
				calendarFragment.refresh();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Only the end of the second tap's animation submits, so the user sees the second
				// ring grow first.
				if(selectCount==2) {
					//结束之后提交数据
					submitResult();
				}
			}
		});
		primaryColor = getResources().getColor(R.color.defaultBlue);

		// Uses the same yyyy-MM-dd form as the cell strings, so today is found by string equality.
		todayString = DateUtils.format(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
		calendarFragment = new CalendarFragment();
		calendarFragment.setOnDateSelectedListener(this);
		calendarFragment.setDecorator(this);
		addFragment(R.id.content, calendarFragment);

		textPaint.setTextSize(14 * scale);
		textPaint.setAntiAlias(true);
		
		weekPaint.setTextSize(14 * scale);
		weekPaint.setAntiAlias(true);
		
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.parseColor("#fafafa"));
		
		rangePaint.setTextSize(14 * scale);
		rangePaint.setAntiAlias(true);
		
		lunarPaint.setTextSize(10 * scale);
		lunarPaint.setAntiAlias(true);
		
		circlePaint.setAntiAlias(true);
		
		circlePaint.setStyle(Paint.Style.FILL);
		todayPaint.setAntiAlias(true);
		todayPaint.setColor(primaryColor);
		todayPaint.setStyle(Paint.Style.FILL);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(primaryColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2 * scale);
	}
	private int primaryColor;
	/**
	 * Number of accepted taps, from 0 to 2; onDateSelected stops it at two.
	 */
	private int selectCount =0;
	@Override
	public void onDateChanged(Calendar calendar) {
		getHeadBar().setTitleText(DateUtils.format(calendar.getTimeInMillis(), "yyyy年M月"));
		String current = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM");
		// Only the first month reported is kept, while the title follows every change.
		if (currentMonth == null) {
			currentMonth = current;
		} 
	}
	/**
	 * 提交数据结果
	 */
	private void submitResult(){
		LogUtil.log("startDay--------" +startDay+ "---endDay-----"+endDay);
		// Swaps the two days when the second is earlier, so tapping a later day first and an
		// earlier day second still yields start before end. Equal days stay as they are.
		if(isBefore(endDay, startDay)) {
				String startTemp = new String(endDay);
				endDay = startDay;
				startDay = startTemp;
			}
		lastPicked="";
		LogUtil.log("startDay-------" + startDay);
		LogUtil.log("endDay---------" + endDay);
		Intent intent = new Intent();
		intent.putExtra("StartDate", startDay);
		intent.putExtra("EndDate", endDay);
		setResult(RESULT_OK, intent);
		showMyDialog();
		// The result is set at once, but the screen stays up behind a dialog for 800 ms before it
		// closes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeMyDialog();
						destroyCurrentActivity();
					}
				});
			}
		}, 800);
		
	}

	@Override
	public float getHeaderHeight() {
		return -1;
	}

	private int colorText = Color.parseColor("#333333");
	private int colorTextSecondary = Color.parseColor("#666666");
	private int colorTodaySoft = Color.parseColor("#96d9f3");
	private int colorLunar = Color.parseColor("#999999");
	private int colorFestival = Color.parseColor("#2eb3e8");
	private int colorSaturday = Color.parseColor("#36bc99");
	private int colorSaturdayLight = Color.parseColor("#82ceb8");
	private int colorSunday = Color.parseColor("#f96268");
	private int colorSundayLight = Color.parseColor("#f8979b");

	@Override
	public boolean onDrawWeekHeader(Canvas canvas, RectF rect) {
		canvas.drawRect(rect, backgroundPaint);
		String[] weeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
		float itemWidth = rect.width()/weeks.length;
		for(int i=0;i<weeks.length;i++) {
			// Each label is centred in one seventh of the width. Sunday (index 0) and Saturday
			// (index 6) get their own colours.
			float x = itemWidth*i + (itemWidth-weekPaint.measureText(weeks[i]))/2;
			float y = (rect.height()+weekPaint.getTextSize())/2;
			weekPaint.setColor(i==0?colorSunday:i==6?colorSaturday:colorText);
			canvas.drawText(weeks[i], x, y, weekPaint);
		}
		return true;
	}
	private Paint todayPaint = new Paint();
	private Paint strokePaint = new Paint();

	@Override
	public boolean onDrawDay(Canvas canvas, Calendar calendar, RectF rect, boolean isToday, boolean isDisable) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		String dateString = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
		
		boolean isToday2 = false;
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Baseline that centres the number vertically inside the 2 * bigRadius band at the top of
		// the cell, where the circles are drawn.
		float baseLine = (bigRadius*2-fontMetrics.bottom+fontMetrics.top)/2-fontMetrics.top;
		// Today gets a filled circle and white text, and the fragment's isToday flag chooses the
		// strong or the soft fill.
		if(todayString.equals(dateString)) {
			isToday2 = true;
			todayPaint.setColor(isToday?primaryColor:colorTodaySoft);
			canvas.drawCircle(rect.left + rect.width() / 2, rect.top+bigRadius, bigRadius-scale, todayPaint);
		}else {
			// Only the last tapped day, when it is not today, gets the ring at the animated
			// radius.
			if(dateString.equals(lastPicked)){//考虑页面刷新
				strokePaint.setColor(isToday?primaryColor:colorTodaySoft);
				canvas.drawCircle(rect.left + rect.width() / 2, rect.top+bigRadius, circle.getRadius(), strokePaint);
			}
		}
		String text = String.valueOf(day);
		LunarCalendar lunarCalendar;
		if (lunarCache.containsKey(dateString)) {
			lunarCalendar = lunarCache.get(dateString);
		} else {
			lunarCalendar = LunarUtils.getLunar(calendar);
			lunarCache.put(dateString, lunarCalendar);
		}
		int color;
		if (isToday2) {
			color=Color.WHITE;
		}else if(week == Calendar.SUNDAY){
			color = isToday?colorSunday:colorSundayLight;
		}else if (week == Calendar.SATURDAY) {
			color = isToday?colorSaturday:colorSaturdayLight;
		}else{
			color = isToday?colorText:colorTextSecondary;
		}
		textPaint.setColor(color);
		canvas.drawText(text, rect.left + (rect.width() - textPaint.measureText(text)) / 2, rect.top + baseLine, textPaint);
		// The label is chosen in this order: lunar festival, solar term, other festival, then the
		// lunar month name on lunar day 1 or the lunar day otherwise. Only the last case is drawn
		// in grey.
		LunarCalendar.Attach attach = lunarCalendar.getAttach();
		lunarPaint.setColor(colorFestival);
		String lunar;
		if (!TextUtils.isEmpty(attach.getLunarFestival())) {
			lunar = attach.getLunarFestival();
		} else if (!TextUtils.isEmpty(attach.getSolarterms())) {
			lunar = attach.getSolarterms();
		} else if (!TextUtils.isEmpty(attach.getFestival())) {
			lunar = attach.getFestival();
		} else {
			lunar = lunarCalendar.getDay() == 1 ? attach.getMonthString() : attach.getDayString();
			lunarPaint.setColor(colorLunar);
		}
		// The lunar label sits below the circle band, one text size plus ten percent lower.
		canvas.drawText(lunar, rect.left + (rect.width() - lunarPaint.measureText(lunar)) / 2,(float) (rect.top + 2 * bigRadius + lunarPaint.getTextSize()*1.1) + (rect.top - rect.top) /2, lunarPaint);
		// The x offset is centred on the width of 开始 and is reused for 结束.
		float x = rangePaint.measureText("开始");
		float m = rect.left + (rect.width() - x) / 2;
		if (selectCount > 0 ){
			rangePaint.setColor(getResources().getColor(R.color.defaultRed));
			if(TextUtils.equals(dateString, startDay) && !TextUtils.isEmpty(startDay)  ){
				// When start and end are the same day only 结束 is drawn, so the two labels never
				// overlap.
				if (!TextUtils.equals(startDay, endDay)) {
					
					canvas.drawText("开始", m, rect.top + baseLine+ (rect.bottom - rect.top)/2, rangePaint);
				}
				
			}
			if (TextUtils.equals(dateString, endDay)) {
				canvas.drawText("结束", m, rect.top + baseLine + (rect.bottom - rect.top)/2, rangePaint);
			}
			
		}
		
		return true;
		
	}

	@Override
	public boolean drawDividers() {
		return true;
	}

	@Override
	public boolean onDatePreselected(Calendar calendar, boolean isSelected) {
		return false;
	
	}
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * date1是否在date2之前
	 * @param date1 
	 * @param date2
	 */
	public boolean isBefore(String date1,String date2) {
		boolean flag = false;
		try {
			flag = dateFormat.parse(date1).before(dateFormat.parse(date2));
		} catch (ParseException e) {
		}
		return flag;
	}
	@Override
	public boolean onDateSelected(Calendar calendar, boolean isSelected) {
		if (isSelected) {
			String dateString = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
			LogUtil.log("mTodayString--------" + todayString + "---dayString-----" + dateString);
			// Days after today are refused with a toast and reported back as not selected.
			if(isBefore(todayString,dateString)) {
				ToastUtil.show("请选择今天以前的日期");
				isSelected=false;
			}else {
				// A third tap returns false and changes nothing.
				if (selectCount >= 2) return false;
				selectCount++;
				if (selectCount==1) {
					startDay = dateString;
				}else if (selectCount==2) {
					endDay = dateString;
				}
				// The day is recorded before the animator starts, so the first frame already draws
				// its ring.
				lastPicked = dateString;
				selectedCalendar = calendar;
				animator.start();
			}
		}
		return isSelected;
	}

}
