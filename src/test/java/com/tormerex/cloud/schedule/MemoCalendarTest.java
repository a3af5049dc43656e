package com.tormerex.cloud.schedule;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.schedule.activity.ScheduleActivity;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.worklog.WorklogSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Job 8: the memo calendar from the DayWarn card loads the month's memos; today's show when the day is tapped. */
@RunWith(RobolectricTestRunner.class)
public class MemoCalendarTest {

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
    public void showsTodaysMemo() throws Exception {
        String today = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        WorklogSupport.state.insert("warns", JSONObject.parseObject("{\"UserId\": \"a0000000-0000-0000-0000-000000000001\","
                + " \"Content\": \"给供应商回电\", \"WarnTime\": \"" + today + " 23:50\", \"Repeat\": \"\", \"CreateTime\": \"" + today + " 08:00:00\"}"));
        Activity home = Robolectric.setupActivity(Activity.class);
        MenuEntry.openTodoMenu(home, new TodoMenu("DayWarn", "备忘"));
        ScheduleActivity calendar = WorklogSupport.next(home, ScheduleActivity.class);
        calendar.onDayClick(Calendar.getInstance(), true);
        WorklogSupport.idle(10);
        Dialog day = ShadowDialog.getLatestDialog();
        assertTrue(WorklogSupport.items(day.findViewById(R.id.listView)).toString(),
                WorklogSupport.items(day.findViewById(R.id.listView)).get(0).contains("给供应商回电"));
    }
}
