package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.worklog.WorklogTaskMessage;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.module.worklog.activity.MyWorklogTaskActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskDetailActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskMemberActivity;
import com.tormerex.cloud.module.worklog.detail.WorklogTaskListFragment;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 6: open a task from my task list and write in its discussion: words, a voice, a picture from the album and a disk file;
 * the task's duty person reads them there.
 */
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

        File voice = new File(detail.getCacheDir(), "plan.aac");
        byte[] recorded = {0x21, 0x0a, 0x45, 0x00, 0x14};
        Files.write(voice.toPath(), recorded);
        assertTrue(detail.sendAudio(voice, 3500));
        File photo = StartSupport.picture(detail, "shelf.png");
        detail.onMoreFunctionClick();
        PartSupport.choose(1);
        PartSupport.answer(detail, MediaProvideActivity.class, new Intent().putExtra("path", photo.getPath()));
        CloudFile file = new CloudFile();
        file.Id = WorklogSupport.state.insert("cloudFiles", JSONObject.parseObject("{\"UserId\": \"" + WorklogSupport.USER1 + "\", \"ParentId\": \"\","
                + " \"ModelType\": 0, \"name\": \"陈列图\", \"extension\": \".pdf\", \"size\": 2, \"sourcePath\": \"/dudufile/cloud/display.pdf\"}")).getString("Id");
        file.name = "陈列图";
        file.extension = ".pdf";
        detail.onMoreFunctionClick();
        PartSupport.choose(2);
        PartSupport.answer(detail, CloudFileListActivity.class, new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(file))));
        StartSupport.idleUntil(() -> row.getIntValue("CommentNum") == 4);

        // 李经理, its duty person, reads the discussion: the voice's length, the file's name; the voice's and the picture's addresses give what was uploaded
        WorklogSupport.logOut();
        StartSupport.logIn("13800000002", "123456");
        WorklogTaskDetailActivity reader = Robolectric.buildActivity(WorklogTaskDetailActivity.class, new Intent().putExtra("taskId", row.getString("Id"))).setup().get();
        WorklogSupport.idle(10);
        ListView talk = WorklogSupport.listIn(reader.getWindow().getDecorView());
        Map<Integer, Integer> byType = new HashMap<>();
        for (int i = talk.getHeaderViewsCount(); i < talk.getAdapter().getCount(); i++) {
            byType.put(((WorklogTaskMessage) talk.getAdapter().getItem(i)).Type, i);
        }
        assertTrue(WorklogSupport.texts(talk.getAdapter().getView(byType.get(8), null, talk)).contains("3\""));
        assertArrayEquals(recorded, StartSupport.servesItsUpload(((WorklogTaskMessage) talk.getAdapter().getItem(byType.get(8))).Content));
        StartSupport.servesItsUpload(((WorklogTaskMessage) talk.getAdapter().getItem(byType.get(1))).Content);
        assertTrue(WorklogSupport.texts(talk.getAdapter().getView(byType.get(9), null, talk)).contains("陈列图"));
    }

    @Test
    public void keepsAnUnsentDraft() throws Exception {
        JSONObject row = WorklogSupport.state.insert("worklogtasks", JSONObject.parseObject("{\"Content\": \"仓库盘点复核\", \"Status\": 0, \"CreatorId\": \""
                + WorklogSupport.USER1 + "\", \"PrimaryTaskUser\": \"" + WorklogSupport.USER1 + "\", \"DutyIds\": [], \"CopyIds\": [],"
                + " \"BeginTime\": \"2026-12-01 09:00:00\", \"EndTime\": \"2026-12-31 18:00:00\", \"CommentNum\": 0}"));
        Intent open = new Intent().putExtra("taskId", row.getString("Id"));
        ActivityController<WorklogTaskDetailActivity> first = Robolectric.buildActivity(WorklogTaskDetailActivity.class, open).setup();
        ((EditText) first.get().findViewById(R.id.editTextMessage)).setText("复核结果明天补上");
        first.pause().stop().destroy();
        WorklogTaskDetailActivity again = Robolectric.buildActivity(WorklogTaskDetailActivity.class, open).setup().get();
        assertEquals("复核结果明天补上", ((EditText) again.findViewById(R.id.editTextMessage)).getText().toString());
        com.tormerex.cloud.cache.InputCache.putInput(5000, ""); // the draft is no other test's input
    }

    @Test
    public void aNameTypedAfterABrokenMentionStays() throws Exception {
        WorklogTaskDetailActivity detail = WorklogSupport.openTask("\"Content\": \"试吃台布置\", \"CreatorId\": \"" + WorklogSupport.USER1 + "\", \"Progress\": 0");
        EditText input = detail.findViewById(R.id.editTextMessage);
        input.getText().append("@");
        PartSupport.answer(detail, WorklogTaskMemberActivity.class,
                new Intent().putExtra("user", new WorklogTaskUser("a0000000-0000-0000-0000-000000000002", "李经理", "")));
        // a backspace breaks the mention "@李经理 ", and the rest of it goes; the name typed again stays
        input.getText().delete(input.length() - 1, input.length());
        assertEquals("", input.getText().toString());
        input.getText().append("@李经理");
        assertEquals("@李经理", input.getText().toString());
    }

    /** The emoji button, tapped while typing, leaves the switch to a voice message, and none to the text already open. */
    @Test
    public void theEmojisKeepTheVoiceButton() throws Exception {
        WorklogTaskDetailActivity detail = WorklogSupport.openTask("\"Content\": \"新品试吃\", \"CreatorId\": \"" + WorklogSupport.USER1 + "\", \"Progress\": 0");
        detail.findViewById(R.id.buttonEmoji).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonAudioMessage).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.buttonTextMessage).getVisibility());
    }
}
