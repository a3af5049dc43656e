package com.tormerex.cloud.util;

import static org.junit.Assert.assertEquals;

import com.tormerex.cloud.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The date helpers the lists and players show their times with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DateUtilTest {

    @Test
    public void durationsParseAndFormatBothWays() {
        assertEquals((4 * 3600 + 12 * 60 + 3) * 1000L, DateUtil.parseDuration("4:12:03"));
        assertEquals(75 * 1000L, DateUtil.parseDuration("1:15"));
        assertEquals("04:12:03", DateUtil.formatHourMinuteSecond(DateUtil.parseDuration("4:12:03")));
        assertEquals("61:05", DateUtil.formatMinuteSecond((61 * 60 + 5) * 1000L));
    }

    @Test
    public void smartDateShortensThisYear() {
        long now = System.currentTimeMillis();
        String today = DateUtil.formatTime(now, "yyyy-MM-dd") + " 08:30:00";
        assertEquals(DateUtil.formatTime(now, "MM-dd") + " 08:30", DateUtil.formatSmartDate(today, false, true));
        assertEquals("2001-02-03 04:05", DateUtil.formatSmartDate("2001-02-03 04:05:06", true, true));
        assertEquals("2001-02-03 00:00", DateUtil.formatSmartDate("2001-02-03", false, false));
        assertEquals("yesterday", DateUtil.formatSmartDate(" yesterday ", true, true));
        assertEquals("", DateUtil.formatSmartDate(null, true, true));
    }

    @Test
    public void weekRunsFromMondayToSunday() {
        Calendar sunday = Calendar.getInstance();
        sunday.set(2024, Calendar.MARCH, 10, 12, 0, 0);
        long[] range = DateUtil.getWeekRange(sunday);
        assertEquals("2024-03-04", DateUtil.formatTime(range[0], "yyyy-MM-dd"));
        assertEquals("2024-03-10", DateUtil.formatTime(range[1], "yyyy-MM-dd"));

        Calendar wednesday = Calendar.getInstance();
        wednesday.set(2024, Calendar.MARCH, 6, 12, 0, 0);
        range = DateUtil.getWeekRange(wednesday);
        assertEquals("2024-03-04", DateUtil.formatTime(range[0], "yyyy-MM-dd"));
        assertEquals("2024-03-10", DateUtil.formatTime(range[1], "yyyy-MM-dd"));
    }
}
