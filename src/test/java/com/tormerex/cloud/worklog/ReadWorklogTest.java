package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.worklog.activity.WorklogActivity;
import com.tormerex.cloud.module.worklog.detail.WorklogDetailFragment;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: open a sent log by its id (as a log list or the search does), reply to it and delete the reply, then withdraw it. */
@RunWith(RobolectricTestRunner.class)
public class ReadWorklogTest {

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
    public void readsRepliesAndWithdraws() throws Exception {
        JSONObject log = WorklogSupport.state.insert("worklogs", JSONObject.parseObject("{\"CreatorId\": \"a0000000-0000-0000-0000-000000000001\","
                + " \"Type\": 0, \"WorkContent\": \"盘点库存\", \"DateTimeNow\": \"2026-12-01 00:00:00\", \"CreateTime\": \"2026-12-01 00:00:00\","
                + " \"Receivers\": [\"a0000000-0000-0000-0000-000000000002\"], \"Copyers\": [], \"Replies\": []}"));
        Activity search = Robolectric.setupActivity(Activity.class);
        search.startActivity(AppIntents.createActionIntent("WorklogActivity").putExtra("workLogId", log.getString("Id")));
        WorklogActivity screen = WorklogSupport.next(search, WorklogActivity.class);
        WorklogDetailFragment detail = (WorklogDetailFragment) screen.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        assertEquals("盘点库存", ((TextView) detail.getView().findViewById(R.id.contentLogView)).getText().toString());
        assertEquals("李经理", ((TextView) detail.getView().findViewById(R.id.reviewUserView)).getText().toString());

        detail.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("content", "收到"));
        com.tormerex.cloud.start.StartSupport.idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("收到", log.getJSONArray("Replies").getJSONObject(0).getString("ReplyContent"));

        GridView replies = detail.getView().findViewById(R.id.replyView);
        replies.findViewById(R.id.deleteView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        com.tormerex.cloud.start.StartSupport.idleUntil(() -> replies.getAdapter().getCount() == 0);
        assertEquals(0, replies.getAdapter().getCount());
        assertTrue(log.getJSONArray("Replies").isEmpty());

        screen.onMenuItemClick(new RoboMenuItem(R.id.action_cancel));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        com.tormerex.cloud.start.StartSupport.idleUntil(() -> "日志已撤回".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("日志已撤回", ShadowToast.getTextOfLatestToast());
        assertNull(WorklogSupport.state.find("worklogs", "Id", log.getString("Id")));
    }
}
