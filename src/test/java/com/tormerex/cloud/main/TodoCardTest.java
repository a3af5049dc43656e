package com.tormerex.cloud.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.module.schedule.activity.ScheduleActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The work tab's to-do cards from Login/LoginMenus, each opening its part. */
@RunWith(RobolectricTestRunner.class)
public class TodoCardTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        MainSupport.logOut();
    }

    @Test
    public void theMemoCardOpensTheMemoCalendar() throws Exception {
        MainActivity main = MainSupport.openMain().get();
        ListView todos = MainSupport.home(main).getView().findViewById(R.id.toDoListView);
        List<String> shown = MainSupport.texts(todos);
        assertTrue(shown.toString(), shown.containsAll(List.of("指令", "日志", "通知", "审批", "备忘")));

        int memo = -1;
        for (int i = todos.getHeaderViewsCount(); i < todos.getCount(); i++) {
            if ("备忘".equals(((TodoMenu) todos.getItemAtPosition(i)).Title)) {
                memo = i;
            }
        }
        todos.performItemClick(todos.getAdapter().getView(memo, null, todos), memo, memo);
        assertNotNull(MainSupport.started(main, ScheduleActivity.class));
    }
}
