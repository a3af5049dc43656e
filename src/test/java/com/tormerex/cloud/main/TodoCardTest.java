package com.tormerex.cloud.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.module.approval.activity.ApprovalMainActivity;
import com.tormerex.cloud.module.notice.activity.NoticeListActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionMainActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The work tab's to-do cards from Login/LoginMenus, each opening its part's screen, which gets through its start. */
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

    /** The to-do cards whose parts are in the build, by title, with the screen each opens. */
    static final Map<String, Class<? extends Activity>> CARDS = new LinkedHashMap<>();
    static {
        CARDS.put("日志", WorklogActivity.class);
        CARDS.put("备忘", ScheduleActivity.class);
        CARDS.put("审批", ApprovalMainActivity.class);
        CARDS.put("通知", NoticeListActivity.class);
        CARDS.put("指令", InstructionMainActivity.class);
    }

    @Test
    public void eachCardOpensItsScreen() throws Exception {
        MainActivity main = MainSupport.openMain().get();
        ListView todos = MainSupport.home(main).getView().findViewById(R.id.toDoListView);
        List<String> shown = MainSupport.texts(todos);
        assertTrue(shown.toString(), shown.containsAll(List.of("指令", "日志", "通知", "审批", "备忘")));

        for (Map.Entry<String, Class<? extends Activity>> card : CARDS.entrySet()) {
            int at = -1;
            for (int i = todos.getHeaderViewsCount(); i < todos.getCount(); i++) {
                if (card.getKey().equals(((TodoMenu) todos.getItemAtPosition(i)).Title)) {
                    at = i;
                }
            }
            todos.performItemClick(todos.getAdapter().getView(at, null, todos), at, at);
            Intent intent = MainSupport.started(main, card.getValue());
            assertNotNull(card.getKey(), intent);
            assertFalse(card.getKey(), MainSupport.open(card.getValue(), intent).isFinishing());
        }
    }
}
