package com.tormerex.cloud.view.LunarView.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A date picker (year, month, day wheels) that shows either the Gregorian calendar or the
 * Chinese lunar calendar; switching keeps the picked day. The lunar dates come from the platform's
 * ICU Chinese calendar.
 */
public class GregorianLunarCalendarView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public static final int MIN_YEAR = 1901;
    public static final int MAX_YEAR = 2099;
    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};

    private final NumberPicker yearPicker, monthPicker, dayPicker;
    private boolean gregorian = true;
    /** The picked day, at noon. */
    private final Calendar picked = Calendar.getInstance();
    /** In lunar mode, the months of the shown lunar year. */
    private List<LunarMonth> lunarMonths = new ArrayList<>();

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        init(Calendar.getInstance(), true);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the date, in the Gregorian calendar or the lunar one. */
    public void init(Calendar calendar, boolean isGregorian) {
        picked.clear();
        picked.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
        clampPicked();
        gregorian = isGregorian;
        showPicked();
    }

    /** Switches between the Gregorian (true) and lunar (false) wheels, keeping the picked day. */
    public void setGregorian(boolean isGregorian) {
        if (gregorian != isGregorian) {
            gregorian = isGregorian;
            showPicked();
        }
    }

    public boolean isGregorian() {
        return gregorian;
    }

    public CalendarData getCalendarData() {
        ChineseCalendar calendar = new ChineseCalendar();
        calendar.setTimeInMillis(picked.getTimeInMillis());
        return new CalendarData(calendar, gregorian);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (gregorian) {
            int year = yearPicker.getValue(), month = monthPicker.getValue() - 1;
            Calendar first = new GregorianCalendar(year, month, 1);
            int day = Math.min(dayPicker.getValue(), first.getActualMaximum(Calendar.DAY_OF_MONTH));
            picked.set(year, month, day, 12, 0, 0);
        } else {
            int year = yearPicker.getValue();
            if (picker == yearPicker) {
                // keep the month number (and leap flag) where the new year has it
                LunarMonth old = lunarMonths.get(Math.min(monthPicker.getValue(), lunarMonths.size() - 1));
                lunarMonths = lunarMonthsOf(year);
                int index = 0;
                for (int i = 0; i < lunarMonths.size(); i++) {
                    if (lunarMonths.get(i).month == old.month && (!lunarMonths.get(i).leap || old.leap)) {
                        index = i;
                    }
                }
                setRange(monthPicker, 0, lunarMonths.size() - 1, null);
                monthPicker.setValue(index);
            }
            LunarMonth month = lunarMonths.get(monthPicker.getValue());
            int day = Math.min(dayPicker.getValue(), month.days);
            picked.setTimeInMillis(month.firstDay + (day - 1) * 86400000L);
        }
        showPicked();
    }

    private void clampPicked() {
        int year = picked.get(Calendar.YEAR);
        if (year < MIN_YEAR + 1 || year > MAX_YEAR - 1) {
            picked.set(Calendar.YEAR, Math.max(MIN_YEAR + 1, Math.min(MAX_YEAR - 1, year)));
        }
    }

    private void showPicked() {
        if (gregorian) {
            setRange(yearPicker, MIN_YEAR, MAX_YEAR, null);
            yearPicker.setValue(picked.get(Calendar.YEAR));
            setRange(monthPicker, 1, 12, null);
            monthPicker.setValue(picked.get(Calendar.MONTH) + 1);
            setRange(dayPicker, 1, picked.getActualMaximum(Calendar.DAY_OF_MONTH), null);
            dayPicker.setValue(picked.get(Calendar.DAY_OF_MONTH));
        } else {
            int[] lunar = ChineseCalendar.toLunar(picked.getTimeInMillis());
            lunarMonths = lunarMonthsOf(lunar[0]);
            setRange(yearPicker, MIN_YEAR, MAX_YEAR - 1, null);
            yearPicker.setValue(lunar[0]);
            String[] names = new String[lunarMonths.size()];
            int index = 0;
            for (int i = 0; i < names.length; i++) {
                LunarMonth month = lunarMonths.get(i);
                names[i] = (month.leap ? "闰" : "") + LUNAR_MONTHS[month.month - 1];
                if (month.month == lunar[1] && month.leap == (lunar[3] == 1)) {
                    index = i;
                }
            }
            setRange(monthPicker, 0, names.length - 1, names);
            monthPicker.setValue(index);
            int days = lunarMonths.get(index).days;
            String[] dayNames = new String[days];
            System.arraycopy(LUNAR_DAYS, 0, dayNames, 0, days);
            setRange(dayPicker, 1, days, dayNames);
            dayPicker.setValue(lunar[2]);
        }
    }

    private static void setRange(NumberPicker picker, int min, int max, String[] names) {
        // the display values must never be shorter than the range while it changes
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(names);
        picker.setWrapSelectorWheel(false);
    }

    /** One month of a lunar year: its number (1..12), whether it is the leap month, its length and first day. */
    static class LunarMonth {
        int month;
        boolean leap;
        int days;
        long firstDay;
    }

    /** The months of the lunar year, in order, leap month included. */
    static List<LunarMonth> lunarMonthsOf(int lunarYear) {
        List<LunarMonth> months = new ArrayList<>();
        long day = ChineseCalendar.toGregorian(lunarYear, 1, false, 1);
        while (true) {
            int[] lunar = ChineseCalendar.toLunar(day);
            if (lunar[0] != lunarYear) {
                return months;
            }
            LunarMonth month = new LunarMonth();
            month.month = lunar[1];
            month.leap = lunar[3] == 1;
            month.days = ChineseCalendar.daysInMonth(day);
            month.firstDay = day;
            months.add(month);
            day += month.days * 86400000L;
        }
    }

    /** What the picker holds: the picked day and the calendar it was shown in. */
    public static class CalendarData {
        private final ChineseCalendar calendar;
        private final boolean gregorian;

        public CalendarData(ChineseCalendar calendar, boolean gregorian) {
            this.calendar = calendar;
            this.gregorian = gregorian;
        }

        /** The picked day; get(801/802/803) gives its lunar year, month and day. */
        public ChineseCalendar getCalendar() {
            return calendar;
        }

        public boolean isGregorian() {
            return gregorian;
        }
    }

    /**
     * A Gregorian calendar that also answers the lunar fields of its day: CHINESE_YEAR (801, the
     * lunar year numbered like the Gregorian year it starts in), CHINESE_MONTH (802, 1..12) and
     * CHINESE_DATE (803, 1..30).
     */
    public static class ChineseCalendar extends GregorianCalendar {
        public static final int CHINESE_YEAR = 801;
        public static final int CHINESE_MONTH = 802;
        public static final int CHINESE_DATE = 803;
        /** ICU's extended Chinese year of Gregorian year 0's lunar year, less one. */
        private static final int EPOCH_OFFSET = 2637;

        @Override
        public int get(int field) {
            if (field >= CHINESE_YEAR && field <= CHINESE_DATE) {
                return toLunar(getTimeInMillis())[field - CHINESE_YEAR];
            }
            return super.get(field);
        }

        /** {lunar year, month 1..12, day 1..30, 1 if the month is a leap month} of the day at the time. */
        public static int[] toLunar(long millis) {
            android.icu.util.ChineseCalendar c = new android.icu.util.ChineseCalendar();
            c.setTimeInMillis(millis);
            return new int[]{c.get(android.icu.util.Calendar.EXTENDED_YEAR) - EPOCH_OFFSET,
                    c.get(android.icu.util.Calendar.MONTH) + 1,
                    c.get(android.icu.util.Calendar.DAY_OF_MONTH),
                    c.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH)};
        }

        /** Noon of the Gregorian day of the lunar date. */
        public static long toGregorian(int lunarYear, int month, boolean leap, int day) {
            android.icu.util.ChineseCalendar c = new android.icu.util.ChineseCalendar();
            c.clear();
            c.set(android.icu.util.Calendar.EXTENDED_YEAR, lunarYear + EPOCH_OFFSET);
            c.set(android.icu.util.Calendar.MONTH, month - 1);
            c.set(android.icu.util.ChineseCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
            c.set(android.icu.util.Calendar.DAY_OF_MONTH, day);
            c.set(android.icu.util.Calendar.HOUR_OF_DAY, 12);
            return c.getTimeInMillis();
        }

        /** The length (29 or 30) of the lunar month that holds the day. */
        static int daysInMonth(long millis) {
            android.icu.util.ChineseCalendar c = new android.icu.util.ChineseCalendar();
            c.setTimeInMillis(millis);
            return c.getActualMaximum(android.icu.util.Calendar.DAY_OF_MONTH);
        }
    }
}
