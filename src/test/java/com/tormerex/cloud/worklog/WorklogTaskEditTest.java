package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.module.worklog.activity.MyWorklogTaskActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskDetailActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskEditActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 7: the task's duty person adds a subtask with its weight, its duty person and a disk file in the task editor; the task's
 * creator checks it, and its duty person hears of it (the red dot of its row in his task list) and finds the file on it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorklogTaskEditTest {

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
    public void addsASubtask() throws Exception {
        WorklogTaskDetailActivity detail = WorklogSupport.openTask("\"Content\": \"年终盘点\", \"CreatorId\": \"a0000000-0000-0000-0000-000000000002\", \"Progress\": 0");
        detail.findViewById(R.id.editView).performClick();
        WorklogTaskEditActivity edit = WorklogSupport.next(detail, WorklogTaskEditActivity.class);
        edit.findViewById(R.id.addView).performClick();
        ListView rows = edit.findViewById(R.id.listView);
        View row = rows.getAdapter().getView(1, null, rows);
        ((EditText) row.findViewById(R.id.contentView)).setText("盘点仓库");
        ((EditText) row.findViewById(R.id.weightTextView)).setText("."); // a weight begun with its point
        ((EditText) row.findViewById(R.id.weightTextView)).setText("60");
        row.findViewById(R.id.dutyLayout).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        ArrayList<SUser> picked = new ArrayList<>();
        picked.add(new SUser("a0000000-0000-0000-0000-000000000004", "赵小二", null));
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectUsers", picked));
        byte[] sheet = "仓库 A 区, 120 箱".getBytes(StandardCharsets.UTF_8);
        StartSupport.startServer().oss().put("dudufile", "duduCloudDisk/stock.csv", sheet, null);
        CloudFile file = new CloudFile();
        file.Id = WorklogSupport.state.insert("cloudFiles", JSONObject.parseObject("{\"UserId\": \"" + WorklogSupport.USER1 + "\", \"ParentId\": \"\", \"ModelType\": 0,"
                + " \"name\": \"盘点表\", \"extension\": \".csv\", \"size\": 1, \"sourcePath\": \"/dudufile/duduCloudDisk/stock.csv\"}")).getString("Id");
        file.name = "盘点表";
        file.extension = ".csv";
        row.findViewById(R.id.addFile).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(file))));
        edit.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("总权重不为100", ShadowToast.getTextOfLatestToast());

        ((EditText) row.findViewById(R.id.weightTextView)).setText("100");
        assertTrue(WorklogSupport.texts(rows.getAdapter().getView(1, null, rows)).contains("责任人：赵小二"));
        edit.getHeadBar().findViewById(R.id.rightView).performClick();
        WorklogSupport.idle(10);
        assertTrue(edit.isFinishing());
        JSONObject sub = WorklogSupport.state.find("worklogtasks", "Content", "盘点仓库");
        List<JSONObject> parents = WorklogSupport.state.where("worklogtasks", "Content", "年终盘点"); // WorklogTasksTest's may stand before it
        assertEquals(parents.get(parents.size() - 1).getString("Id"), sub.getString("ParentId"));
        assertEquals("[\"a0000000-0000-0000-0000-000000000004\"]", sub.getJSONArray("DutyIds").toJSONString());
        assertEquals(100, sub.getIntValue("Rate"));
        // the parent's creator checks the subtask
        assertEquals("a0000000-0000-0000-0000-000000000002", sub.getString("PrimaryTaskUser"));

        // 赵小二 logs in: the server's push is the red dot of the subtask's row in his task list
        WorklogSupport.logOut();
        StartSupport.logIn("13800000004", "123456");
        StartSupport.idleUntil(() -> RedDotDBHelper.getInstance().getResult("P100170000", 3, sub.getString("Id")) != null);
        Activity menu = Robolectric.setupActivity(Activity.class);
        menu.startActivity(AppIntents.createActionIntent("MyWorklogTaskActivity"));
        MyWorklogTaskActivity tasks = WorklogSupport.next(menu, MyWorklogTaskActivity.class);
        ListView list = WorklogSupport.listIn(tasks.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout).getView());
        StartSupport.idleUntil(() -> WorklogSupport.items(list).stream().anyMatch(item -> item.contains("盘点仓库")));
        int at = list.getHeaderViewsCount();
        while (!WorklogSupport.items(list).get(at - list.getHeaderViewsCount()).contains("盘点仓库")) {
            at++;
        }
        assertEquals(View.VISIBLE, list.getAdapter().getView(at, null, list).findViewById(R.id.tv_im_count).getVisibility());
        // the subtask's detail lists its file, whose address gives what was uploaded
        list.performItemClick(null, at, at);
        WorklogTaskDetailActivity subtask = WorklogSupport.next(tasks, WorklogTaskDetailActivity.class);
        GridView files = subtask.findViewById(R.id.fileListView);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertArrayEquals(sheet, StartSupport.servesItsUpload(((CloudFile) files.getAdapter().getItem(0)).sourcePath));
    }
}
