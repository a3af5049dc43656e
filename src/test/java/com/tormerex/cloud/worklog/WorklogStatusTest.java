package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.worklog.activity.WorklogActivity;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** A colleague's week logs on the calendar: any day of a week with its log opens it, a week without one has nothing to read. */
@RunWith(RobolectricTestRunner.class)
public class WorklogStatusTest {

    @BeforeClass
    public static void server() throws Exception {
        WorklogSupport.server();
    }

    @Before
    public void logIn() throws Exception {
        WorklogSupport.logIn();
    }

    @After
    public void logOut() {
        WorklogSupport.logOut();
    }

    @Test
    public void aWeekLogIsFoundFromAnyDayOfItsWeek() throws Exception {
        Calendar day = Calendar.getInstance();
        String start = DateUtil.getWeekDateStrings(day.getTimeInMillis())[0];
        WorklogSupport.state.insert("worklogs", JSONObject.parseObject("{\"CreatorId\": \"a0000000-0000-0000-0000-000000000003\", \"Type\": 1,"
                + " \"WorkContent\": \"本周巡店总结\", \"DateTimeNow\": \"" + start + " 00:00:00\", \"Receivers\": [], \"Copyers\": [], \"Replies\": []}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorklogActivity.class).putExtra("userId", "a0000000-0000-0000-0000-000000000003")
                .putExtra("type", 1).putExtra("userName", "王店长").putExtra("date", DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
        WorklogActivity screen = Robolectric.buildActivity(WorklogActivity.class, intent).setup().get();
        WorklogSupport.idle(10);
        CalendarView calendar = screen.findViewById(R.id.calendarView);
        CalendarView.CalendarListener days = ReflectionHelpers.getField(calendar, "calendarListener");
        day.setTimeInMillis(DateUtil.parseToMillis(start, "yyyy-MM-dd") + 2 * 86400000L + 3600000L);
        assertTrue(days.onDayClick(day, true));
        day.add(Calendar.DATE, -7);
        assertFalse(days.onDayClick(day, true));
        assertEquals("没有可以查看的周志", ShadowToast.getTextOfLatestToast());
    }
}
