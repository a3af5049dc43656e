package com.tormerex.cloud.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tormerex.cloud.bean.LunarCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/** What the calendars draw under a day: lunar day, month, festival, solar term; and the month grid. */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    private static LunarCalendar.Attach attach(int y, int m, int d) {
        return LunarUtil.getLunarCalendar(new GregorianCalendar(y, m - 1, d)).getAttach();
    }

    @Test
    public void lunarNewYearAndItsEve() {
        LunarCalendar newYear = LunarUtil.toLunar(new GregorianCalendar(2024, 1, 10));
        assertEquals(2024, newYear.getYear());
        assertEquals(1, newYear.getMonth());
        assertEquals(1, newYear.getDay());
        assertFalse(newYear.isLeap());
        assertEquals("春节", newYear.getAttach().getLunarFestival());
        assertEquals("正月", newYear.getAttach().getMonthString());
        // 2024-02-09 is the 30th of the 12th month of lunar 2023, the last day of that month.
        assertEquals("除夕", attach(2024, 2, 9).getLunarFestival());
        assertEquals("2023-12-30", LunarUtil.getLunarDate("2024-02-09"));
        assertEquals("", LunarUtil.getLunarDate("not a date"));
    }

    @Test
    public void plainDaysSolarTermsAndSolarFestivals() {
        LunarCalendar.Attach day = attach(2024, 3, 1); // lunar 1-21
        assertEquals("廿一", day.getDayString());
        assertNull(day.getLunarFestival());
        assertNull(day.getSolarterms());
        assertEquals("清明", attach(2024, 4, 4).getSolarterms());
        assertEquals("冬至", attach(2024, 12, 21).getSolarterms());
        assertNull(attach(2024, 12, 22).getSolarterms());
        assertEquals("国庆节", attach(2024, 10, 1).getFestival());
    }

    @Test
    public void monthGrid() {
        CalendarHelper helper = new CalendarHelper();
        assertEquals(29, helper.getDaysInMonth(helper.isLeapYear(2024), 2));
        assertEquals(28, helper.getDaysInMonth(helper.isLeapYear(1900), 2));
        assertEquals(31, helper.getDaysInMonth(false, 0)); // the December before January
        assertEquals(5, helper.getFirstWeekday(2024, 3)); // 2024-03-01 is a Friday
    }
}
