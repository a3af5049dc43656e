/*
 * Draws a month calendar for CalendarView that marks single days. Each day cell gets a white
 * background, then a filled theme-color circle with white text when its yyyy-MM-dd date equals
 * getSelectedDate, theme-colored text for Saturdays and Sundays of the shown month, dark text for
 * other days of the month and grey text for days outside it. Days for which the subclass's
 * findWorklog returns a log get a check icon at the bottom of the cell, tinted white on the
 * selected circle and theme color elsewhere. Subclasses supply the selected date and the worklog
 * lookup, while the paints and the icon bitmap are reused across all draw calls.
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

public abstract class SimpleCalendarDrawer implements CalendarView.DrawListener {

    private Context context;
    /**
     * Paints are shared by all cells; dayPaint and weekPaint are recolored per cell, so each draw
     * sets the color before drawing text.
     */
    private Paint dayPaint = new Paint(), weekPaint = new Paint(), backgroundPaint = new Paint(), checkPaint = new Paint();
    /**
     * SRC_IN repaints every opaque pixel of the check icon in one color while keeping its shape.
     */
    private PorterDuffColorFilter checkFilter;
    /**
     * Decoded on the first cell that has a worklog and kept for later cells.
     */
    private Bitmap checkBitmap;
    private int themeColor;
    private Paint circlePaint = new Paint();
    private PorterDuffColorFilter whiteCheckFilter;
    
    public SimpleCalendarDrawer(Context context, int themeColor) {
        this.context = context;
        this.themeColor = themeColor;
        // Sizes are given in dp and multiplied by the density, so 18 at density 3.0 becomes 54 px.
        dayPaint.setTextSize(18 * App.getInstance().getScreenDensity());
        dayPaint.setAntiAlias(true);
        weekPaint.setTextSize(17 * App.getInstance().getScreenDensity());
        weekPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        
        checkPaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        
        checkFilter = new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        whiteCheckFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }


    @Override
    public float getWeekHeight() {
        // The header row is 44 dp tall, e.g. 88 px at density 2.0.
        return 44 * App.getInstance().getScreenDensity();
    }

    @Override
    public boolean showLine() {
        return false;
    }

    @Override
    public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rect, boolean isCurrentMonth, boolean isCurrentDay) {
        // The background goes first so the circle, the icon and the text are layered on top of it.
        canvas.drawRect(rect, backgroundPaint);
        // The yyyy-MM-dd key must match the format of getSelectedDate and of the keys findWorklog
        // expects.
        String dateString = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
        String dayText = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        
        boolean isSelected = TextUtils.equals(dateString, getSelectedDate());
        if (isSelected) {
            // Half of the shorter side keeps the circle inside the cell, e.g. a 120 by 100 cell
            // gives radius 50.
            float radius = Math.min(rect.height(), rect.width()) / 2;
            circlePaint.setColor(isSelected ? themeColor : Color.LTGRAY);
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, circlePaint);
            dayPaint.setColor(Color.WHITE);
        } else {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            if (isCurrentMonth && (day == Calendar.SUNDAY || day == Calendar.SATURDAY)) {
                dayPaint.setColor(themeColor);
            } else {
                // Non-weekend days of the shown month are dark grey, and all days outside it are
                // light grey.
                dayPaint.setColor(isCurrentMonth ? 0xff333333 : 0xff999999);
            }
        }
        
        Worklog worklog = findWorklog(dateString);
        if (worklog != null) {
            if (checkBitmap == null) {
                checkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_filter_check);
            }
            // The white tint keeps the check visible on the theme-colored circle of the selected
            // day.
            checkPaint.setColorFilter(isSelected ? whiteCheckFilter : checkFilter);
            // Centered horizontally and aligned to the bottom edge, e.g. a 24 px icon in a 100 px
            // cell starts 76 px below the top.
            float checkLeft = rect.left + (rect.width() - checkBitmap.getWidth()) / 2;
            float checkTop = rect.top + (rect.height() - checkBitmap.getHeight());
            canvas.drawBitmap(checkBitmap, checkLeft, checkTop, checkPaint);
        }
        
        float dayWidth = dayPaint.measureText(dayText);
        Paint.FontMetrics dayFm = dayPaint.getFontMetrics();
        // Baseline offset that centers the text vertically: with height 100, top -40 and bottom
        // 10, (100 - 10 - 40) / 2 + 40 gives 65.
        float dayPadding = (rect.height() - dayFm.bottom + dayFm.top) / 2 - dayFm.top;
        float dayX = rect.left + (rect.width() - dayWidth) / 2;
        canvas.drawText(dayText, dayX, rect.top + dayPadding, dayPaint);
        return true;
    }

    @Override
    public boolean onWeekDraw(Canvas canvas, RectF rect, String[] days) {
        canvas.drawRect(rect, backgroundPaint);
        // Columns share the width equally, e.g. 700 px over 7 names gives 100 px each.
        float itemWidth = rect.width() / days.length;
        for (int i = 0; i < days.length; i++) {
            String day = days[i];
            float dayWidth = weekPaint.measureText(day);
            // The columns at index 5 and 6 get the theme color and the rest are black.
            boolean isWeekend = (i == 5 || i == 6);
            weekPaint.setColor(isWeekend ? themeColor : Color.BLACK);
            Paint.FontMetrics weekFm = weekPaint.getFontMetrics();
            float paddingTop = (rect.height() - weekFm.bottom + weekFm.top) / 2 - weekFm.top;
            float itemPadding = (itemWidth - dayWidth) / 2;
            float itemLeft = itemWidth * i + itemPadding;
            // Each name is centered in its column by half of the width that is left over.
            canvas.drawText(day, itemLeft, rect.top + paddingTop, weekPaint);
        }
        return true;
    }
    
    /**
     * 获取当前选择的日期字符串
     * @return 格式为：yyyy-MM-dd
     */
    public abstract String getSelectedDate();
    
    /**
     * Returns the worklog for a yyyy-MM-dd date, or null when that day should get no check.
     */
    public abstract Worklog findWorklog(String date);
}
