package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.worklog.activity.MyWorklogTaskActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskDetailActivity;
import com.tormerex.cloud.module.worklog.detail.WorklogTaskListFragment;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: open a task from my task list and write in its discussion. */
@RunWith(RobolectricTestRunner.class)
public class WorklogTaskDetailTest {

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
    public void opensATaskAndDiscussesIt() throws Exception {
        JSONObject row = WorklogSupport.state.insert("worklogtasks", JSONObject.parseObject("{\"Content\": \"门店陈列调整\", \"Status\": 0,"
                + " \"CreatorId\": \"a0000000-0000-0000-0000-000000000001\", \"PrimaryTaskUser\": \"a0000000-0000-0000-0000-000000000002\","
                + " \"DutyIds\": [\"a0000000-0000-0000-0000-000000000002\"], \"CopyIds\": [], \"BeginTime\": \"2026-12-01 09:00:00\","
                + " \"EndTime\": \"2026-12-31 18:00:00\", \"Progress\": 20, \"CommentNum\": 0}"));
        Activity menu = Robolectric.setupActivity(Activity.class);
        menu.startActivity(AppIntents.createActionIntent("MyWorklogTaskActivity"));
        MyWorklogTaskActivity tasks = WorklogSupport.next(menu, MyWorklogTaskActivity.class);
        WorklogTaskListFragment list = (WorklogTaskListFragment) tasks.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
        ListView listView = WorklogSupport.listIn(list.getView());
        int at = listView.getHeaderViewsCount() + WorklogSupport.items(listView).size() - 1;
        listView.performItemClick(null, at, at);

        WorklogTaskDetailActivity detail = WorklogSupport.next(tasks, WorklogTaskDetailActivity.class);
        assertEquals("门店陈列调整", ((TextView) detail.findViewById(R.id.contentView)).getText().toString());
        assertTrue(detail.sendText("周五前完成"));
        WorklogSupport.idle(10);
        JSONObject said = WorklogSupport.state.find("worklogtaskmessages", "TaskId", row.getString("Id"));
        assertEquals("周五前完成", said.getString("Content"));
        assertEquals(1, row.getIntValue("CommentNum"));
    }
}
