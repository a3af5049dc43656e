package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MoreActivity;
import com.tormerex.cloud.module.worklog.activity.MyWorklogTaskActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskSearchActivity;
import com.tormerex.cloud.module.worklog.detail.WorklogTaskListFragment;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 5: my tasks (user 3's, whom no other test gives tasks) from the menu 任务, all of them with their counts, then only the finished ones, then those of a time range, then those a word finds. */
@RunWith(RobolectricTestRunner.class)
public class WorklogTasksTest {

    @BeforeClass
    public static void server() throws Exception {
        WorklogSupport.server();
    }

    @Before
    public void logIn() throws Exception {
        StartSupport.logIn("13800000003", "123456");
    }

    @After
    public void logOut() {
        WorklogSupport.logOut();
    }

    @Test
    public void listsAndFiltersMyTasks() throws Exception {
        String[][] tasks = {{"新店开业筹备", "0", "01"}, {"年终盘点", "3", "20"}};
        for (String[] task : tasks) {
            WorklogSupport.state.insert("worklogtasks", JSONObject.parseObject("{\"Content\": \"" + task[0] + "\", \"Status\": " + task[1]
                    + ", \"CreatorId\": \"a0000000-0000-0000-0000-000000000003\", \"PrimaryTaskUser\": \"a0000000-0000-0000-0000-000000000002\","
                    + " \"DutyIds\": [\"a0000000-0000-0000-0000-000000000002\"], \"CopyIds\": [], \"BeginTime\": \"2026-12-" + task[2] + " 09:00:00\","
                    + " \"EndTime\": \"2026-12-31 18:00:00\", \"Progress\": 40, \"CommentNum\": 0}"));
        }
        // the work tab's last tile, 更多, then its 任务 menu
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WorklogSupport.idle(30);
        GridView grid = main.findViewById(R.id.menuFragment);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        MoreActivity more = WorklogSupport.next(main, MoreActivity.class);
        RecyclerView menus = more.findViewById(R.id.recyclerView1);
        for (int i = 0; i < menus.getChildCount(); i++) {
            if (WorklogSupport.texts(menus.getChildAt(i)).contains("任务")) {
                menus.getChildAt(i).performClick();
            }
        }
        MyWorklogTaskActivity screen = WorklogSupport.next(more, MyWorklogTaskActivity.class);
        assertEquals("共2项，进行中1项，待审核0项", ((TextView) screen.findViewById(R.id.tv_totalRowCount)).getText().toString());
        WorklogTaskListFragment list = (WorklogTaskListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
        List<String> shown = WorklogSupport.items(WorklogSupport.listIn(list.getView()));
        assertEquals(2, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("责任人：李经理"));

        list.setQueryParams(3, 0, 0);
        WorklogSupport.idle(10);
        shown = WorklogSupport.items(WorklogSupport.listIn(list.getView()));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("年终盘点"));

        // the time range (2026-12-01 to 2026-12-10, only the task begun by then) picked in the dialog of the button 选择时间
        screen.findViewById(R.id.btn_selectTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.tv_start_date)).setText("2026-12-01");
        ((TextView) dialog.findViewById(R.id.tv_end_date)).setText("2026-12-10");
        dialog.findViewById(R.id.tv_ok).performClick();
        WorklogSupport.idle(10);
        assertEquals("共1项，进行中1项，待审核0项", ((TextView) screen.findViewById(R.id.tv_totalRowCount)).getText().toString());

        // its search (the head bar's second right button): the tasks whose content holds the word
        screen.getHeadBar().findViewById(R.id.right2View).performClick();
        WorklogTaskSearchActivity search = WorklogSupport.next(screen, WorklogTaskSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchInputView)).setText("开业");
        search.findViewById(R.id.searchCommitView).performClick();
        WorklogSupport.idle(10);
        shown = WorklogSupport.items(WorklogSupport.listIn(search.getWindow().getDecorView()));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("新店开业筹备"));
    }
}
