package com.tormerex.cloud.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.NumberPicker;

import com.tormerex.cloud.view.LunarView.view.GregorianLunarCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** A birthday is picked in the Gregorian or the lunar calendar; the profile stores both dates. */
@RunWith(RobolectricTestRunner.class)
public class GregorianLunarCalendarViewTest {

    @Test
    public void pickedDayGivesBothCalendars() {
        GregorianLunarCalendarView view = new GregorianLunarCalendarView(RuntimeEnvironment.getApplication());
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.FEBRUARY, 10);
        view.init(day, true);

        // 2024-02-10 is the lunar new year's day of 2024
        GregorianLunarCalendarView.CalendarData data = view.getCalendarData();
        assertEquals(2024, data.getCalendar().get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, data.getCalendar().get(Calendar.MONTH));
        assertEquals(2024, data.getCalendar().get(801));
        assertEquals(1, data.getCalendar().get(802));
        assertEquals(1, data.getCalendar().get(803));

        // the lunar wheels keep the day; lunar 2023 has a leap second month, so 13 months
        day.set(2023, Calendar.JUNE, 1);
        view.init(day, false);
        NumberPicker months = (NumberPicker) view.getChildAt(1);
        assertEquals(13, months.getDisplayedValues().length);
        assertEquals("四月", months.getDisplayedValues()[months.getValue()]);
        data = view.getCalendarData();
        assertFalse(data.isGregorian());
        assertEquals(1, data.getCalendar().get(Calendar.DAY_OF_MONTH));
        assertEquals(4, data.getCalendar().get(802));
        assertEquals(14, data.getCalendar().get(803));
    }

    @Test
    public void nextYearWithALeapMonthKeepsTheLunarMonth() {
        GregorianLunarCalendarView view = new GregorianLunarCalendarView(RuntimeEnvironment.getApplication());
        Calendar day = Calendar.getInstance();
        day.set(2023, Calendar.JANUARY, 10);
        view.init(day, false);
        // lunar 2022-12-19; the year wheel rolls on to 2023, which has a leap second month: still the twelfth month
        NumberPicker years = (NumberPicker) view.getChildAt(0);
        years.setValue(2023);
        view.onValueChange(years, 2022, 2023);
        GregorianLunarCalendarView.CalendarData data = view.getCalendarData();
        assertEquals(2023, data.getCalendar().get(801));
        assertEquals(12, data.getCalendar().get(802));
    }
}
