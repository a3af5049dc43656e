package com.tormerex.cloud.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormerex.cloud.module.schedule.database.ScheduleRules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    /** A rule picked from day rows repeats on exactly those weekdays, as the calendar numbers them. */
    @Test
    public void pickedDaysRepeatOnTheirWeekdays() {
        String repeat = ScheduleRules.getDayName(Calendar.MONDAY) + "," + ScheduleRules.getDayName(Calendar.SUNDAY);
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            boolean expected = day == Calendar.MONDAY || day == Calendar.SUNDAY;
            assertEquals(expected, repeat.contains(ScheduleRules.weekKey(day)));
            assertEquals(day, ScheduleRules.getDayIndex(ScheduleRules.getDayName(day)));
        }
        assertFalse(ScheduleRules.isEveryDay(repeat));
    }

    @Test
    public void allSevenDaysInAnyOrderIsEveryDay() {
        StringBuilder all = new StringBuilder();
        for (int day = Calendar.SATURDAY; day >= Calendar.SUNDAY; day--) {
            all.append(day < Calendar.SATURDAY ? "," : "").append(ScheduleRules.getDayName(day));
        }
        assertTrue(ScheduleRules.isEveryDay(all.toString()));
        assertFalse(ScheduleRules.isEveryDay(""));
        assertEquals(-1, ScheduleRules.getDayIndex("每月一"));
    }
}
