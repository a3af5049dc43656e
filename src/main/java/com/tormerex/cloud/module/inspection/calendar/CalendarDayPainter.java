/*
 * Paints the day cells and the weekday header for a CalendarView through its draw callbacks, each
 * on a white rectangle, with showLine reporting false. A subclass supplies the selected date as a
 * string. onDayDraw formats each cell's date as "yyyy-MM-dd" and compares it to that string. A
 * matching day gets a filled theme-colored circle with white text. Otherwise in-month Saturdays
 * and Sundays use the theme color, other in-month days dark gray, and out-of-month days light
 * gray. Text sizes and header height scale with the screen density from App.
 */
package com.tormerex.cloud.module.inspection.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.CalendarView;

import java.util.Calendar;

public abstract class CalendarDayPainter implements CalendarView.DrawListener {
	
	private Context context;
	private int themeColor;
	
	private Paint weekPaint = new Paint();
	private Paint dayPaint = new Paint();
	private Paint dayBgPaint = new Paint();
	private Bitmap dayBitmap;
	private Paint dayCheckPaint = new Paint();
	private Paint dayCirclePaint = new Paint();
	
	private PorterDuffColorFilter whiteFilter;
	private PorterDuffColorFilter themeFilter;

	public CalendarDayPainter(Context context, int themeColor) {
		this.context = context;
		this.themeColor = themeColor;
		
		// Sizes are in density-independent units, so at density 2 the day text is 36 pixels and
		// the weekday text 34.
		dayPaint.setTextSize(18*App.getInstance().getScreenDensity());
		dayPaint.setAntiAlias(true);
		weekPaint.setTextSize(17*App.getInstance().getScreenDensity());
		weekPaint.setAntiAlias(true);
		dayBgPaint.setColor(0xFFFFFFFF);
		dayCheckPaint.setAntiAlias(true);
		dayCirclePaint.setAntiAlias(true);
		
		themeFilter = new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		whiteFilter = new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
	}

	@Override
	public boolean showLine() {
		return false;
	}

	@Override
	public float getWeekHeight() {
		// Header row height: at density 2 this gives 88 pixels.
		return App.getInstance().getScreenDensity() * 44;
	}



	/**
	 * Must use the same "yyyy-MM-dd" form that onDayDraw formats, or no cell ever matches and no
	 * circle is drawn.
	 */
	public abstract String getSelectDayString();

	@Override
	public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rectF, boolean inMonth, boolean isFirst) {
		canvas.drawRect(rectF, dayBgPaint);

		String dateString = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
		String dayString = calendar.get(Calendar.DAY_OF_MONTH) + "";
		boolean selected = TextUtils.equals(dateString, getSelectDayString());
		//绘制选中状态
		if (selected) {
			// Half the shorter side keeps the circle inside the cell: a 60 by 50 cell gets radius
			// 25.
			float radius = Math.min(rectF.height(), rectF.width()) / 2;
			dayCirclePaint.setColor(selected ? themeColor : Color.LTGRAY);
			canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, dayCirclePaint);
			dayPaint.setColor(Color.WHITE);
		}else {
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK constants do not depend on which weekday the locale starts the week on.
			if (inMonth && (week == Calendar.SUNDAY || week == Calendar.SATURDAY)) {
				//如果是周六周日
				dayPaint.setColor(themeColor);
			}else {
				dayPaint.setColor(inMonth ? 0xFF333333 : 0xFF999999);
			}
		}
		
		
		float dayWidth = dayPaint.measureText(dayString);
		Paint.FontMetrics dayFontMetrics = dayPaint.getFontMetrics();
		// Baseline offset that centers the text box vertically (top is negative): height 60, top
		// -20, bottom 5 gives (60 - 25) / 2 + 20 = 37.5.
		float dayHeight = (rectF.height() - dayFontMetrics.bottom + dayFontMetrics.top)/2 - dayFontMetrics.top;
		canvas.drawText(dayString, rectF.left + (rectF.width() - dayWidth)/2, rectF.top + dayHeight, dayPaint);
		return true;
	}

	@Override
	public boolean onWeekDraw(Canvas canvas, RectF rectF, String[] weeks) {

		canvas.drawRect(rectF, dayBgPaint);
		// Each label gets an equal-width column, with the text centered inside it.
		float width = rectF.width()/weeks.length;
		for (int i = 0; i < weeks.length; i++) {
			float leftPadding = weekPaint.measureText(weeks[i]);
			// The sixth and seventh labels use the theme color, which matches the weekend coloring
			// of day cells when the array starts on Monday.
			weekPaint.setColor(i == 5 || i ==6 ? themeColor : 0xFF000000);
			Paint.FontMetrics dayFontMetrics = weekPaint.getFontMetrics();
			float dayHeight = (rectF.height() - dayFontMetrics.bottom + dayFontMetrics.top)/2 - dayFontMetrics.top;
	        canvas.drawText(weeks[i], width*i + (width-leftPadding)/2, rectF.top + dayHeight, weekPaint);
		}
		
		return true;
	}
	
}
