package com.tormerex.cloud.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.schedule.activity.ScheduleDetailActivity;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.worklog.WorklogSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: open a memo by its id (as the search does), see it, delete it; the background task deletes it on the server. */
@RunWith(RobolectricTestRunner.class)
public class DeleteMemoTest {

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
    public void viewsAndDeletesAMemo() throws Exception {
        JSONObject memo = WorklogSupport.state.insert("warns", JSONObject.parseObject("{\"UserId\": \"a0000000-0000-0000-0000-000000000001\","
                + " \"Content\": \"交房租\", \"WarnTime\": \"2099-01-05 09:00\", \"LockTime\": \"2099-01-05 09:00\", \"Repeat\": \"\", \"CreateTime\": \"2026-12-01 08:00:00\"}"));
        Activity search = Robolectric.setupActivity(Activity.class);
        search.startActivity(AppIntents.createActionIntent("ScheduleDetailActivity").putExtra("id", memo.getString("Id")));
        ScheduleDetailActivity detail = WorklogSupport.next(search, ScheduleDetailActivity.class);
        assertEquals("交房租", ((TextView) detail.findViewById(R.id.contentView)).getText().toString());

        detail.findViewById(R.id.deleteView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WorklogSupport.idle(20);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(WorklogSupport.state.find("warns", "Id", memo.getString("Id")));
    }
}
