/*
 * Builds the grid of day cells for one month of a calendar view, one Calendar per cell, and hands
 * each cell to a subclass's drawDay. buildMonth does the work: it pins the displayed month to
 * midnight on day 1, derives how many leading cells belong to the previous month from startType
 * and endType, sizes the grid, then fills reused Calendar objects day by day while noting the cell
 * that matches currentDate. The constructor and every setDate variant end in buildMonth, and
 * getCount reports the cell count it stores.
 */
package com.tormerex.cloud.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日历适配器
 */
public abstract class CalendarAdapter extends BaseListAdapter {
    /**
     * 1 puts Monday in the first column and pads the grid to whole weeks; 2 forces a fixed grid of
     * 6 rows, 42 cells.
     */
    private int startType;
    /**
     * Only the value 2 is checked, and only when startType is not 1; it then puts Sunday in the
     * first column.
     */
    private int endType;
    /**
     * Number of cells before day 1, which show days of the previous month.
     */
    private int firstDayOffset;
    private Calendar displayedMonth;
    private int daysInMonth;
    private int selectedIndex;
    private Calendar currentDate;
    private int cellCount;

    public @interface Start{}
    public @interface End{}

    /**
     * startType and endType are assigned before setDate because buildMonth reads them; the first
     * build shows the current month.
     */
    public CalendarAdapter(Context context, int item_layout, @Start int start,@End int end) {
        super(context, new ArrayList<>(), item_layout);
        startType = start;
        endType = end;
        currentDate = Calendar.getInstance();
        setDate(currentDate);
    }

    public int getFirstDayOffset() {
        return firstDayOffset;
    }

    /**
     * Returns a copy, so shifting by offset months never moves the displayed month.
     */
    public Calendar getMonth(int offset) {
        Calendar cal = (Calendar) displayedMonth.clone();
        if (offset != 0) {
            cal.add(Calendar.MONTH, offset);
        }
        return cal;
    }

    public void setYearMonth(int year, int month) {
        buildMonth(year, month, 0);
    }

    public void buildMonth(int year, int month, int offset) {
        displayedMonth = Calendar.getInstance();
        displayedMonth.set(Calendar.YEAR, year);
        displayedMonth.set(Calendar.MONTH, month);
        // Day 1 at midnight is the anchor that every cell's date is counted from.
        displayedMonth.set(Calendar.DATE, 1);
        displayedMonth.set(Calendar.HOUR_OF_DAY, 0);
        displayedMonth.set(Calendar.MINUTE, 0);
        displayedMonth.set(Calendar.SECOND, 0);
        displayedMonth.set(Calendar.MILLISECOND, 0);
        // The offset is added after the fields are set so Calendar rolls the year, e.g. month 11
        // with offset 1 becomes January of the next year.
        if (offset != 0) {
            displayedMonth.add(Calendar.MONTH, offset);
        }
        daysInMonth = displayedMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (startType == 1) {// 周一为第一天
            // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so a month starting on Wednesday (4) gives
            // offset 2, and one starting on Sunday gives -1, wrapped to 6.
            firstDayOffset = displayedMonth.get(Calendar.DAY_OF_WEEK) - 2;
            if (firstDayOffset < 0) {
                firstDayOffset += 7;
            }
        } else if (endType == 2) {//周日为第一天
            firstDayOffset = displayedMonth.get(Calendar.DAY_OF_WEEK) - 1;
        }else{
            firstDayOffset = 0;
        }
        cellCount = firstDayOffset + daysInMonth;
        if (startType == 1) {//整七天为一行
            // Rounds up to whole weeks: 31 days with offset 2 gives 33 cells, 33 % 7 = 5, so (4 +
            // 1) * 7 = 35.
            cellCount = cellCount % 7 > 0 ? (cellCount / 7 + 1) * 7 : cellCount;
        }
        if(startType == 2){//整六行
            cellCount = 6 * 7;
        }
        // The selected cell is found by month and day-of-month only; selectedIndex stays -1 when
        // no cell matches.
        int selectedMonth = currentDate.get(Calendar.MONTH);
        int selectedDay = currentDate.get(Calendar.DATE);
        selectedIndex = -1;
        // Calendar objects in the list are reused and the list only grows; entries past cellCount
        // remain but getCount hides them.
        for (int i = 0; i < cellCount; i++) {
            Calendar item = null;
            if (getList().size() > i) {
                item = (Calendar) getList().get(i);
            } else {
                item = Calendar.getInstance();
                getList().add(item);
            }
            // 按日历天数偏移
            item.setTimeInMillis(displayedMonth.getTimeInMillis());
            // Cell i is day 1 shifted by i - firstDayOffset days, so cells before the offset fall
            // in the previous month and cells past the last day in the next.
            item.add(Calendar.DATE, i - firstDayOffset);
            if (item.get(Calendar.MONTH) == selectedMonth && item.get(Calendar.DATE) == selectedDay) {
                selectedIndex = i;
            }
        }
        notifyDataSetChanged();
    }

    public void setDateMillis(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        setDate(cal);
    }

    public final void bindDay(ViewHolder viewHolder, Calendar day, int position) {
        // The selected flag is passed on as isToday.
        drawDay(viewHolder, day, position, firstDayOffset, daysInMonth, position == selectedIndex);
    }

    public abstract void drawDay(ViewHolder viewHolder, Calendar day, int position, int firstDayOffset, int daysInMonth, boolean isToday);

    public void setDate(Calendar date) {
        setYearMonth(date.get(Calendar.YEAR), date.get(Calendar.MONTH));
    }

    public void setDateWithOffset(Calendar date, int offset) {
        buildMonth(date.get(Calendar.YEAR), date.get(Calendar.MONTH), offset);
    }

    public int getDaysInMonth() {
        return daysInMonth;
    }

    /**
     * Does not rebuild; the new date decides the selected cell only on the next buildMonth call.
     */
    public void setCurrentDate(Calendar currentDate) {
        this.currentDate = currentDate;
    }

    @Override
    public void bindData(ViewHolder viewHolder, Object data, int position) {
        bindDay(viewHolder, (Calendar) data, position);
    }

    @Override
    public final int getCount() {
        return cellCount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
