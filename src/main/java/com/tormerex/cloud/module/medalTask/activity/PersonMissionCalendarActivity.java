/*
 * Shows a month calendar of mission status and draws every day cell itself through CalendarView's
 * draw callbacks. onCreate calls initView, which sizes everything from screen density, sets up the
 * paints and the selection animator, and registers a receiver that refreshes the view when the day
 * changes; onDestroy unregisters it. A day click stores the selection and starts an animator that
 * grows the radius of a shared Circle. Each frame refreshes the view, and onDayDraw reads that
 * radius for the ring. When the animation ends, the day goes to ExamineMissionByDay with the
 * caller's extras, unless it lies after server time.
 */
package com.tormerex.cloud.module.medalTask.activity;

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

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Circle;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.LunarCalendar;
import com.tormerex.cloud.module.medalTask.bean.CalendarMissionBean;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.LunarUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//月历任务
public class PersonMissionCalendarActivity extends BaseActivity implements
		CalendarView.CalendarListener, CalendarView.DrawListener {

	private List<String> mMonths = new ArrayList<String>();
	private CalendarView mCalendarView;

	private String date;
	private String inspectionId;
	/**
	 * Lunar data keyed by the "yyyy-MM-dd" string, filled lazily in onDayDraw so each date is
	 * converted once; it grows with every distinct date drawn.
	 */
	private Map<String, LunarCalendar> mLunarCalendarMap = new HashMap<String, LunarCalendar>();
	/**
	 * Mission status keyed by "yyyy-MM-dd"; onDayDraw draws a coloured bar only for dates present
	 * here.
	 */
	private Map<String, CalendarMissionBean> mResultMap = new HashMap<String, CalendarMissionBean>();

	private Paint dayPaint = new Paint();
	private Paint weekPaint = new Paint();
	private Paint mWeekBgPaint = new Paint();
	private Paint lunarDayPaint = new Paint();
	private Paint dayTodayPaint = new Paint();
	private Paint daySelectPaint = new Paint();

	private int color_default;

	/**
	 * Radius of the day circle in pixels (12 dp); the day number is centred in a square of twice
	 * this side at the cell's top-left.
	 */
	private float dayRadiu;
	private int dayPadding;
	private float mDensity;
	private int color_33 = Color.parseColor("#333333");
	private int color_66 = Color.parseColor("#666666");
	private int color_curday_other_month = Color.parseColor("#96d9f3");
	private int color_lunar = Color.parseColor("#999999");
	private int color_festival = Color.parseColor("#2eb3e8");
	private int color_saturday = Color.parseColor("#36bc99");
	private int color_saturday_unenable = Color.parseColor("#82ceb8");
	private int color_sunday = Color.parseColor("#f96268");
	private int color_sunday_unenable = Color.parseColor("#f8979b");
	private int color_schedule_bg1 = Color.parseColor("#5ecaad");
	private int color_schedule_bg2 = Color.parseColor("#fa8386");

	private String mSeleteDay; // 选中日期
	private Calendar mSeleteDayCalendar; // 选中对象
	private String mTodayString; // 今天日期

	private ObjectAnimator mSelectAnimator; // 点击选中时动画

	private Paint inspectionPaint = new Paint();
	private Paint inspectionBgPaint = new Paint();
	/**
	 * Holds the animated radius: mSelectAnimator writes it and onDayDraw reads it for the
	 * selection ring.
	 */
	private Circle mCircle;

	/**
	 * Compares the current date with mTodayString and refreshes only when they differ, so the
	 * filled today disc moves to the new day.
	 */
	private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newDay = DateUtil.formatTime(Calendar.getInstance()
					.getTimeInMillis(), "yyyy-MM-dd");
			if (!newDay.equals(mTodayString)) {
				mTodayString = newDay;
				mCalendarView.refresh();
			}
		}
	};

	private void initView() {
		mDensity = App.getInstance().getScreenDensity();
		// At density 3 this gives dayRadiu = 36 px and dayPadding = 15 px.
		dayRadiu = 12 * mDensity;
		dayPadding = (int) (5 * mDensity);
		getHeadBar().applyCustomTheme(CustomTheme.PURPLE);

		mCircle = new Circle();

		// Animates "radius" from 2 dp to dayRadiu minus 2 dp, e.g. 4 to 20 px at density 2;
		// ObjectAnimator finds the setter by property name.
		mSelectAnimator = ObjectAnimator.ofFloat(mCircle, "radius", 2
				* mDensity, dayRadiu - 2 * mDensity);
		mSelectAnimator.setDuration(200);
		// Each animation frame redraws the calendar so the ring visibly grows.
		mSelectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mCalendarView.refresh();
			}
		});
		mSelectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// 下个页面
				if (mSeleteDayCalendar.getTimeInMillis() > TimeManager
						.getInstance().getServerTime()) {
					ToastUtil.show("不能查看今天以后的");
					return;
				}
				Intent intent = new Intent(mContext,
						ExamineMissionByDay.class);
				// Besides the chosen day, the caller's target tenant, target user and CanAddExtra
				// flag (default false) are passed through unchanged.
				intent.putExtra("paramDay", DateUtil.formatTime(
						mSeleteDayCalendar.getTimeInMillis(), "yyyy-MM-dd"));
				intent.putExtra("targetTenantId",
						getIntent().getStringExtra("targetTenantId"));
				intent.putExtra("targetUserId",
						getIntent().getStringExtra("targetUserId"));
				intent.putExtra("CanAddExtra",
						getIntent().getBooleanExtra("CanAddExtra", false));
				jumpToActivity(intent);
			}
		});
		color_default = getResources().getColor(R.color.defaultBlue);

		// Must use the same "yyyy-MM-dd" format as onDayDraw and the receiver, because plain
		// string equality decides which cell is today.
		mTodayString = DateUtil.formatTime(
				Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
		mCalendarView = (CalendarView) findViewById(R.id.calendarView);
		mCalendarView.setCalendarListener(this);
		mCalendarView.setDrawListener(this);

		dayPaint.setTextSize(14 * mDensity);
		dayPaint.setAntiAlias(true);

		weekPaint.setTextSize(13 * mDensity);
		weekPaint.setAntiAlias(true);

		mWeekBgPaint.setAntiAlias(true);
		mWeekBgPaint.setColor(Color.parseColor("#fafafa"));

		inspectionPaint.setTextSize(16 * mDensity);
		inspectionPaint.setAntiAlias(true);
		inspectionPaint.setColor(Color.WHITE);

		lunarDayPaint.setTextSize(8 * mDensity);
		lunarDayPaint.setAntiAlias(true);

		inspectionBgPaint.setAntiAlias(true);
		inspectionBgPaint.setStyle(Paint.Style.FILL);

		dayTodayPaint.setAntiAlias(true);
		dayTodayPaint.setColor(color_default);
		dayTodayPaint.setStyle(Paint.Style.FILL);

		daySelectPaint.setAntiAlias(true);
		daySelectPaint.setColor(color_default);
		daySelectPaint.setStyle(Paint.Style.STROKE);
		daySelectPaint.setStrokeWidth(2 * mDensity);

		// Paired with registerReceiver(false) in onDestroy; Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		registerReceiver(true);
	}

	private void registerReceiver(boolean register) {
		if (register) {
			IntentFilter mIntentFilter = new IntentFilter();
			// Only broadcasts carrying this custom action trigger the refresh.
			mIntentFilter.addAction("com.tormerex.dudu.action.DayChanged");
			registerReceiver(mTimeReceiver, mIntentFilter);
		} else {
			unregisterReceiver(mTimeReceiver);
		}
	}

	@Override
	public boolean showLine() {
		return true;
	}

	/**
	 * Statuses 2 and 4 share the same green. Any other status returns 0, a fully transparent ARGB
	 * colour, so its bar is invisible.
	 */
	private int getColorByState(int status) {
		int color = 0;
		switch (status) {
		case 1:
			color = getResources().getColor(R.color.defaultYellow);
			break;
		case 2:
			color = color_schedule_bg1;
			break;
		case 3:
			color = getResources().getColor(R.color.defaultRed);
			break;
		case 4:
			color = color_schedule_bg1;
			break;
		default:
			break;
		}
		return color;
	}

	/**
	 * Statuses 2 and 4 both show a check mark. Unlisted statuses keep the initial default text.
	 */
	private String getTextByState(int status) {
		String text = "未知";
		switch (status) {
		case 1:
			text = "•••";
			break;
		case 2:
			text = "√";
			break;
		case 3:
			text = "!";
			break;
		case 4:
			text = "√";
			break;
		default:
			break;
		}
		return text;
	}

	@Override
	public float getWeekHeight() {
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mission_calendar_activity);
		date = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis(),
				"yyyy-MM");
		initView();
	}

	// 点击日期后以动画放大选中圆圈
	@Override
	public boolean onDayClick(Calendar calendar, boolean inCurrentPage) {
		// Only when inCurrentPage is true does a click store the day and start the ring animation. The
		// return value echoes inCurrentPage.
		if (inCurrentPage) {
			mSeleteDay = DateUtil.formatTime(calendar.getTimeInMillis(),
					"yyyy-MM-dd");
			mSeleteDayCalendar = calendar;
			mSelectAnimator.start();
		}
		return inCurrentPage;
	}

	@Override
	public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF bounds,
			boolean currentMonth, boolean isLastOrNextMonthDays) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and picks the weekend colours below.
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		String date = DateUtil.formatTime(calendar.getTimeInMillis(),
				"yyyy-MM-dd");

		// 当天
		boolean currentDay = false;
		// Today wins over selection: when today is also the selected day, only the filled disc is
		// drawn. Until a click happens, the first draw of today makes it the selection.
		if (mTodayString.equals(date)) {
			if (mSeleteDay == null)
				// 当天为默认选中日期
				mSeleteDay = mTodayString;
			dayTodayPaint.setColor(currentMonth ? color_default
					: color_curday_other_month);
			// Centred at (left + dayRadiu, top + dayRadiu) with radius dayRadiu minus 1 dp, so the
			// disc sits in the cell's top-left square rather than in the cell's middle.
			canvas.drawCircle(bounds.left + dayRadiu, bounds.top + dayRadiu,
					dayRadiu - mDensity, dayTodayPaint);
			currentDay = true;
		} else if (date.equals(mSeleteDay)) {
			daySelectPaint.setColor(currentMonth ? color_default
					: color_curday_other_month);
			// After the animation ends the radius keeps its final value, so the ring stays full
			// size until the next click restarts it.
			float selectDayRadiu = mCircle.getRadius();
			canvas.drawCircle(bounds.left + dayRadiu, bounds.top + dayRadiu,
					selectDayRadiu, daySelectPaint);
		}

		// 日期
		String dayString = String.valueOf(day);

		LunarCalendar l_calendar;
		if (mLunarCalendarMap.containsKey(date)) {
			l_calendar = mLunarCalendarMap.get(date);
		} else {
			l_calendar = LunarUtil.toLunarCalendar(calendar);
			mLunarCalendarMap.put(date, l_calendar);
		}

		int color;
		// Text on the today disc is white. Otherwise weekends get red or green, and days outside
		// the shown month get the lighter variants.
		if (currentDay) {
			color = Color.WHITE;
		} else {
			if (week == Calendar.SUNDAY) {
				color = currentMonth ? color_sunday : color_sunday_unenable;
			} else if (week == Calendar.SATURDAY) {
				color = currentMonth ? color_saturday
						: color_saturday_unenable;
			} else {
				color = currentMonth ? color_33 : color_66;
			}
		}
		dayPaint.setColor(color);
		float dayWidth = dayPaint.measureText(dayString);
		Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
		// Centres the text vertically in the 2·dayRadiu square. Example: dayRadiu 24, top −30,
		// bottom 8 gives (48 − 8 − 30)/2 + 30 = 35, so the glyphs span 5 to 43 around the centre
		// at 24.
		float baseline = (dayRadiu * 2 - fontMetrics.bottom + fontMetrics.top)
				/ 2 - fontMetrics.top;
		canvas.drawText(dayString, bounds.left + dayRadiu - dayWidth / 2,
				bounds.top + baseline, dayPaint);

		// 农历
		float lunarX = bounds.left + dayPadding;
		String lunarDay = null;
		LunarCalendar.Attach attach = l_calendar.getAttach();

		lunarDayPaint.setColor(color_festival);
		// Label priority is lunar festival, then solar term, then solar festival, all in the
		// festival colour. Failing those, the month name shows on lunar day 1 and the day name
		// otherwise, in grey.
		if (!TextUtils.isEmpty(attach.getLunarFestival()))
			lunarDay = attach.getLunarFestival();
		else if (!TextUtils.isEmpty(attach.getSolarterms()))
			lunarDay = attach.getSolarterms();
		else if (!TextUtils.isEmpty(attach.getFestival()))
			lunarDay = attach.getFestival();
		else {
			if (l_calendar.getDay() == 1)
				lunarDay = attach.getMonthString();
			else
				lunarDay = attach.getDayString();
			lunarDayPaint.setColor(color_lunar);
		}
		// Places the lunar label below the day square. At density 2 (text size 16 px, dayRadiu 24
		// px) the baseline is top + 48 + 17.6.
		float lunarY = (float) (bounds.top + dayRadiu * 2 + lunarDayPaint
				.getTextSize() * 1.1);
		canvas.drawText(lunarDay, lunarX, lunarY, lunarDayPaint);

		// 任务状态
		float scheduleY = (float) (lunarY + lunarDayPaint.getTextSize() * 0.1);
		// Days of the current month always get their status bar. Other days get it only when
		// isLastOrNextMonthDays is false.
		if (currentMonth || !isLastOrNextMonthDays) {
			CalendarMissionBean st = mResultMap.get(date);
			if (st != null) {
				int status = st.status;
				Paint.FontMetrics fm = inspectionPaint.getFontMetrics();
				RectF bgRectF = new RectF();
				float textHeight = fm.bottom - fm.top;
				String statusText = getTextByState(status);
				// The bar spans the cell width minus 2 px on each side and runs from scheduleY +
				// 0.2h to scheduleY + 1.2h, one text height tall. Its symbol is centred
				// horizontally in the cell and vertically in the bar.
				float left = bounds.left + 2;
				float top = scheduleY + textHeight * 0.2f;
				bgRectF.set(left, top, bounds.right - 2, scheduleY
						+ textHeight * 1.2f);
				inspectionBgPaint.setColor(getColorByState(status));
				canvas.drawRect(bgRectF, inspectionBgPaint);
				canvas.drawText(statusText, bounds.left
						+ (bounds.width() - inspectionPaint.measureText(statusText)) / 2, bgRectF.top
						+ (bgRectF.height() - textHeight) / 2 - fm.top,
						inspectionPaint);
			}
		}

		return true;
	}

	@Override
	public boolean onDayLongClick(Calendar calendar, boolean inCurrentPage) {
		// Long clicks are not handled; returning false reports that to CalendarView.
		return false;
	}

	@Override
	public void onMonthShow(Calendar monthCalendar) {
		// The title shows the year and month of the displayed page; the log records the same month
		// as "yyyy-MM".
		getHeadBar().setTitleText(
				DateUtil.formatTime(monthCalendar.getTimeInMillis(),
						"yyyy年M月任务"));
		LogManager.warn("month="
				+ DateUtil.formatTime(monthCalendar.getTimeInMillis(),
						"yyyy-MM"));
	}

	@Override
	public boolean onWeekDraw(Canvas canvas, RectF bounds, String[] weekStrings) {
		// Splits the header into equal columns and centres each label; column 0 gets the Sunday
		// colour and column 6 the Saturday colour.
		float itemWidth = bounds.width() / weekStrings.length;
		for (int i = 0; i < weekStrings.length; i++) {
			float x = i * itemWidth + (itemWidth - weekPaint.measureText(weekStrings[i])) / 2;
			// Vertical position comes from text size rather than font metrics, which approximately
			// centres the label in the header height.
			float y = (bounds.height() + weekPaint.getTextSize()) / 2;
			int color = i == 0 ? color_sunday : (i == 6 ? color_saturday
					: color_33);
			weekPaint.setColor(color);
			canvas.drawText(weekStrings[i], x, y, weekPaint);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the day-change receiver registered in initView before the activity is torn
		// down.
		registerReceiver(false);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
