/*
 * Draws the mission calendar for CalendarView. Each day cell is cleared to white and gets a
 * centred day number. The selected day also gets a ring, and a day for which the subclass returns
 * a task record gets a short status bar under the number. The weekday header row is drawn the same
 * way. Both subclass lookups are keyed by the cell's date in yyyy-MM-dd form. The paints are
 * shared by all cells and recoloured on each call, so each colour must be set before the shape or
 * text that uses it.
 */
package com.tormerex.cloud.module.medalTask.calendarListener;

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
import com.tormerex.cloud.module.medalTask.bean.CalendarMissionBean;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.CalendarView;

import java.util.Calendar;

public abstract class MissionDayDrawListener implements CalendarView.DrawListener {
    private Paint dayPaint = new Paint(); // 日期
    private Paint weekPaint = new Paint(); // 星期
    private Paint dayBgPaint = new Paint(); // 日期背景
    private Paint dayCheckPaint = new Paint();
    private Paint dayCirclePaint = new Paint();
    private Paint dayCircleStrokePaint = new Paint();// 日期选中圈
    private Paint itemPaint = new Paint(); // 绘制日期底下操作状态点

    private PorterDuffColorFilter whiteFilter; // 白色滤层

    private Bitmap dayBitmap;

    private Context context;
    private PorterDuffColorFilter themeFilter;
    private int themeColor;

    public MissionDayDrawListener(Context context, int themeColor) {
        this.context = context;
        this.themeColor = themeColor;
        // Text sizes are multiplied by screen density, so 18 and 17 act as density-independent
        // sizes; the 5 px ring stroke set below is not scaled.
        dayPaint.setTextSize(18* App.getInstance().getScreenDensity());
        dayPaint.setAntiAlias(true);
        weekPaint.setTextSize(17* App.getInstance().getScreenDensity());
        weekPaint.setAntiAlias(true);
        dayBgPaint.setColor(Color.WHITE);
        dayCheckPaint.setAntiAlias(true);
        dayCirclePaint.setAntiAlias(true);

        dayCircleStrokePaint.setAntiAlias(true);
        dayCircleStrokePaint.setStyle(Paint.Style.STROKE);
        dayCircleStrokePaint.setStrokeWidth(5);

        itemPaint.setAntiAlias(true);
        itemPaint.setColor(themeColor);

        themeFilter = new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        whiteFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public float getWeekHeight() {
        return 44* App.getInstance().getScreenDensity();
    }

    @Override
    public boolean showLine() {
        return false;
    }

    /**
     * Called once per drawn cell with that day as yyyy-MM-dd; null means no status bar, and a
     * returned bean must have a non-null Date.
     */
    public abstract CalendarMissionBean getItemBean(String time);

    /**
     * Compared for equality with each cell's yyyy-MM-dd string, so it must use that same format to
     * highlight any day.
     */
    public abstract String getSelectDayString();

    // 任务状态对应的标记颜色
    private int getColorByState(int state) {
        // States 2 and 4 share one colour; any state other than 1 to 4 falls back to the theme
        // colour.
        switch (state) {
            case 1:
                return 0xffffb359;
            case 2:
            case 4:
                return 0xff36bc99;
            case 3:
                return 0xfff96268;
            default:
                return themeColor;
        }
    }


    @Override
    public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF dayRect, boolean inMonth, boolean isChecked) {
        canvas.drawRect(dayRect, dayBgPaint);
        String time = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        // 画圈圈
        boolean timeEq = TextUtils.equals(time, getSelectDayString());

        // On the selected day the ring is drawn and the number takes the theme colour.
        if (timeEq) {
            dayPaint.setColor(themeColor);
            // Half the shorter side keeps the ring within the cell: a 120 by 100 cell gives a
            // radius of 50.
            float radius = Math.min(dayRect.height(), dayRect.width()) / 2;
            dayCircleStrokePaint.setColor(timeEq ? themeColor : Color.LTGRAY);
            canvas.drawCircle(dayRect.centerX(), dayRect.centerY(), radius, dayCircleStrokePaint);
        } else {
            // 周六日字体颜色
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            // Weekend days take the theme colour only inside the shown month; days from adjacent
            // months use a separate fixed colour whatever their weekday.
            if (inMonth && (week == Calendar.SUNDAY || week == Calendar.SATURDAY)) {
                dayPaint.setColor(themeColor);
            } else {
                int color;
                if (inMonth) {
                    color = 0xff333333;
                } else {
                    color = 0xff999999;
                }
                dayPaint.setColor(color);
            }
        }
        // 画字
        float dayWidth = dayPaint.measureText(day);
        float dayX = dayRect.left + (dayRect.width() - dayWidth) / 2;
        Paint.FontMetrics dayFontMetric = dayPaint.getFontMetrics();
        // FontMetrics.top is negative, so this yields the baseline that centres the text box
        // vertically: height 100, top -20 and bottom 5 give (100 - 25) / 2 + 20 = 57.5.
        float dayOffsetY = (dayRect.height() - dayFontMetric.bottom + dayFontMetric.top) / 2 - dayFontMetric.top;
        canvas.drawText(day, dayX, dayRect.top + dayOffsetY, dayPaint);

        CalendarMissionBean mBean = getItemBean(time);
        // 画状态点
        if (mBean != null && (mBean.Date.contains(time) || mBean.Date.equals(time))) {
            RectF itemRect = new RectF();
            // The bar is 10 px tall, inset 20 px from each side, and starts 20 px below the
            // baseline; with the baseline at 57.5 it spans 77.5 to 87.5 from the cell top.
            itemRect.set(dayRect.left + 20, dayRect.top + dayOffsetY + 20, dayRect.right - 20, dayRect.top + dayOffsetY + 30);
            itemPaint.setColor(getColorByState(mBean.getStatus()));
            canvas.drawRect(itemRect, itemPaint);
        }
        return true;
    }

    @Override
    public boolean onWeekDraw(Canvas canvas, RectF weekRect, String[] weekStrings) {
        canvas.drawRect(weekRect, dayBgPaint);
        // Each label gets an equal column and is centred inside it; with an empty array only the
        // background is drawn.
        float itemWidth = weekRect.width() / weekStrings.length;
        for (int i = 0; i < weekStrings.length; i++) {
            float width = weekPaint.measureText(weekStrings[i]);
            // Indices 5 and 6 use the theme colour, matching the weekend day colours when the
            // labels run Monday to Sunday.
            weekPaint.setColor(i == 5 || i == 6 ? themeColor : Color.BLACK);
            Paint.FontMetrics fontMetrics = weekPaint.getFontMetrics();
            float offsetY = (weekRect.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(weekStrings[i], i * itemWidth + (itemWidth - width) / 2, weekRect.top + offsetY, weekPaint);
        }
        return true;
    }
}
