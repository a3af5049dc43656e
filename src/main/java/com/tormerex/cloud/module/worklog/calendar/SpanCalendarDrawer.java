/*
 * Draws CalendarView cells for picking whole weeks. For each day it asks DateUtil for the range of
 * the day's week and joins its two strings with "-" into a week key. When that key equals
 * getCurrentMonthKey, the day is in the chosen week and gets a translucent theme-colored band,
 * with filled circles on Monday and Sunday. Only Thursday cells call findWorklog with the week key
 * and draw a theme-tinted check when a log exists, so each week row shows at most one mark. The
 * text centering and the header row use the same math as SimpleCalendarDrawer.
 */
package com.tormerex.cloud.module.worklog.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.CalendarView;

import java.util.Calendar;

public abstract class SpanCalendarDrawer implements CalendarView.DrawListener {

    private Context context;
    private Paint dayPaint = new Paint(), weekPaint = new Paint(), backgroundPaint = new Paint(), checkPaint = new Paint();
    private Bitmap checkBitmap;
    private int themeColor;
    private Paint circlePaint = new Paint();
    /**
     * The band color is themeColor with alpha 50 of 255, about 20% opacity, so the day text stays
     * readable on it.
     */
    private Paint rangePaint = new Paint();
    
    public SpanCalendarDrawer(Context context, int themeColor) {
        this.context = context;
        this.themeColor = themeColor;
        dayPaint.setTextSize(18 * App.getInstance().getScreenDensity());
        dayPaint.setAntiAlias(true);
        weekPaint.setTextSize(17 * App.getInstance().getScreenDensity());
        weekPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        
        checkPaint.setAntiAlias(true);
        // One fixed tint is enough because the check is drawn only on Thursday, and Thursday never
        // gets a circle.
        checkPaint.setColorFilter(new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN));
        circlePaint.setAntiAlias(true);
        rangePaint.setAntiAlias(true);
        rangePaint.setColor(themeColor);
        rangePaint.setAlpha(50);
    }


    @Override
    public float getWeekHeight() {
        return 44 * App.getInstance().getScreenDensity();
    }

    @Override
    public boolean showLine() {
        return false;
    }

    @Override
    public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rect, boolean isCurrentMonth, boolean isCurrentDay) {
        canvas.drawRect(rect, backgroundPaint);
        String dateString = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
        String dayText = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // The same week key is compared with getCurrentMonthKey and passed to findWorklog, so both
        // must use exactly this "start-end" form.
        String[] weekRange = DateUtil.getWeekDateStrings(calendar.getTimeInMillis());
        String currentWeek = weekRange[0] + "-" + weekRange[1];	//该日所在的周
        boolean isCurrentWeek = TextUtils.equals(currentWeek, getCurrentMonthKey());
        
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (isCurrentWeek) {//选中的周
        	float radius = Math.min(rect.height(), rect.width()) / 2;
        	// Monday and Sunday get the circle; of the weekend, only Saturday can reach the theme
        	// text color below, because Sunday already takes this branch.
        	if (day == Calendar.MONDAY || day == Calendar.SUNDAY) {//周的起止日
        		circlePaint.setColor(isCurrentWeek ? themeColor : Color.LTGRAY);
        		canvas.drawCircle(rect.centerX(), rect.centerY(), radius, circlePaint);
        		dayPaint.setColor(Color.WHITE);
        	} else if (isCurrentMonth && (day == Calendar.SUNDAY || day == Calendar.SATURDAY)) {
        		dayPaint.setColor(themeColor);
        	} else {
        		dayPaint.setColor(isCurrentMonth ? 0xff333333 : 0xff999999);
        	}
        	
        	//绘制区域
        	RectF areaRectF;
        	// The band runs from Monday's center to the right and up to Sunday's center from the
        	// left, so it joins the two circles without sticking out past them, and the days
        	// between are covered across their full width.
        	if (day == Calendar.MONDAY) {
        		// The band extends two thirds of the radius above and below the center, e.g.
        		// radius 50 gives a band about 67 px tall.
        		float height = radius * 2 / 3;
        		areaRectF = new RectF(rect.centerX(), rect.centerY() - height, rect.right, rect.centerY() + height);
        	} else if (day == Calendar.SUNDAY) {
        		float height = radius * 2 / 3;
        		areaRectF = new RectF(rect.left, rect.centerY() - height, rect.centerX(), rect.centerY() + height);
        	} else {
        		float height = radius * 2 / 3;
        		areaRectF = new RectF(rect.left, rect.centerY() - height, rect.right, rect.centerY() + height);
        	}
        	// Drawn after the circles, so the translucent band also lies over the inner half of
        	// each end circle.
        	canvas.drawRect(areaRectF, rangePaint);
        } else {
        	if(isCurrentMonth && (day == Calendar.SUNDAY || day == Calendar.SATURDAY)){
        		dayPaint.setColor(themeColor);
        	} else {
        		dayPaint.setColor(isCurrentMonth ? 0xff333333 : 0xff999999);
        	}
        }
        
        // Only Thursday gets the check, which keeps it to one mark per week row.
        if (day == Calendar.THURSDAY) {//在周四标记该周已有日志
        	Worklog worklog = findWorklog(currentWeek);
        	if (worklog != null) {
        		if (checkBitmap == null) {
        			checkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_filter_check);
        		}
        		float checkLeft = rect.left + (rect.width() - checkBitmap.getWidth()) / 2;
        		// Bottom-aligned like the check in SimpleCalendarDrawer, under the day number.
        		float checkTop = rect.top + (rect.height() - checkBitmap.getHeight());
        		canvas.drawBitmap(checkBitmap, checkLeft, checkTop, checkPaint);
			}
        }
        
        float dayWidth = dayPaint.measureText(dayText);
        Paint.FontMetrics dayFm = dayPaint.getFontMetrics();
        // Same vertical centering as the other drawer: the baseline sits at (height - text height)
        // / 2 below the top, plus the ascent.
        float dayPadding = (rect.height() - dayFm.bottom + dayFm.top) / 2 - dayFm.top;
        float dayX = rect.left + (rect.width() - dayWidth) / 2;
        canvas.drawText(dayText, dayX, rect.top + dayPadding, dayPaint);
        return true;
    }

    @Override
    public boolean onWeekDraw(Canvas canvas, RectF rect, String[] days) {
        canvas.drawRect(rect, backgroundPaint);
        // The header splits its width equally among the day names, and the columns at index 5 and
        // 6 use the theme color.
        float itemWidth = rect.width() / days.length;
        for (int i = 0; i < days.length; i++) {
            String day = days[i];
            float dayWidth = weekPaint.measureText(day);
            boolean isWeekend = (i == 5 || i == 6);
            weekPaint.setColor(isWeekend ? themeColor : Color.BLACK);
            Paint.FontMetrics weekFm = weekPaint.getFontMetrics();
            float paddingTop = (rect.height() - weekFm.bottom + weekFm.top) / 2 - weekFm.top;
            float itemPadding = (itemWidth - dayWidth) / 2;
            float itemLeft = itemWidth * i + itemPadding;
            canvas.drawText(day, itemLeft, rect.top + paddingTop, weekPaint);
        }
        return true;
    }
    
    /**
     * A day is highlighted only when the key returned here exactly matches the text of its week
     * key built from DateUtil's range.
     */
    public abstract String getCurrentMonthKey();
    
    /**同{@link SimpleCalendarDrawer#findWorklog(String)}*/
    public abstract Worklog findWorklog(String week);
}
