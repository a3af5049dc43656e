package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.worklog.activity.WorklogActivity;
import com.tormerex.cloud.module.worklog.detail.WorklogEditFragment;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.core.toast.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Job 1: from the to-do card, pick today in the calendar, write the log, choose its reviewer and send it. */
@RunWith(RobolectricTestRunner.class)
public class WriteWorklogTest {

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
    public void writesAndSendsTodaysLog() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        MenuEntry.openTodoMenu(home, new TodoMenu("MyWorkLog", "日志"));
        WorklogActivity screen = WorklogSupport.next(home, WorklogActivity.class);
        CalendarView calendar = screen.findViewById(R.id.calendarView);
        CalendarView.CalendarListener days = ReflectionHelpers.getField(calendar, "calendarListener");
        assertTrue(days.onDayClick(Calendar.getInstance(), true));
        WorklogSupport.idle(10);

        WorklogEditFragment editor = (WorklogEditFragment) screen.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        editor.submit();
        assertEquals("请输入工作内容", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.getView().findViewById(R.id.contentLogView)).setText("巡店三家");
        int before = WorklogSupport.state.table("worklogs").size();

        SUser reviewer = new SUser("a0000000-0000-0000-0000-000000000002", "李经理", null);
        editor.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("selectUser", reviewer));
        editor.submit();
        assertTrue(screen.isFinishing());
        WorklogSupport.idle(20);
        assertEquals("您的日志已发送", ShadowToast.getTextOfLatestToast());
        JSONObject sent = WorklogSupport.state.table("worklogs").get(before);
        assertEquals("巡店三家", sent.getString("WorkContent"));
        assertEquals(reviewer.Id, sent.getJSONArray("Receivers").get(0));
    }
}
