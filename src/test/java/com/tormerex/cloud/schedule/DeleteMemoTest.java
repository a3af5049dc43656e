package com.tormerex.cloud.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.module.schedule.activity.CreateOrModifyScheduleActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleDetailActivity;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.worklog.WorklogSupport;
import com.tormerex.cloud.wallet.JobSupport;

import java.util.List;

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
        assertEquals(List.of("锁屏提醒"), JobSupport.words(detail.getWindow().getDecorView(), R.id.clockView));

        detail.findViewById(R.id.deleteView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WorklogSupport.idle(20);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(WorklogSupport.state.find("warns", "Id", memo.getString("Id")));
    }

    /** A memo opened from the list mode is changed in its editor: the stand-in holds the new text. */
    @Test
    public void editsAMemoFromTheList() throws Exception {
        JSONObject memo = WorklogSupport.state.insert("warns", JSONObject.parseObject("{\"UserId\": \"a0000000-0000-0000-0000-000000000001\","
                + " \"Content\": \"续签租约\", \"WarnTime\": \"2099-02-05 09:00\", \"LockTime\": \"\", \"Repeat\": \"\", \"CreateTime\": \"2026-12-01 08:00:00\"}"));
        Activity home = Robolectric.setupActivity(Activity.class);
        MenuEntry.openTodoMenu(home, new TodoMenu("DayWarn", "备忘"));
        ScheduleActivity calendar = WorklogSupport.next(home, ScheduleActivity.class);
        calendar.getHeadBar().performClick();
        WorklogSupport.idle(20);
        ListView rows = WorklogSupport.listIn(calendar.findViewById(R.id.content));
        List<String> shown = WorklogSupport.items(rows);
        int at = rows.getHeaderViewsCount() + shown.indexOf(shown.stream().filter(t -> t.contains("续签租约")).findFirst().orElseThrow());
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        ScheduleDetailActivity detail = WorklogSupport.next(calendar, ScheduleDetailActivity.class);
        detail.getHeadBar().findViewById(R.id.rightView).performClick();
        CreateOrModifyScheduleActivity form = WorklogSupport.next(detail, CreateOrModifyScheduleActivity.class);
        ((TextView) form.findViewById(R.id.et_content)).setText("续签租约并付押金");
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        WorklogSupport.idle(20);
        assertEquals("续签租约并付押金", memo.getString("Content"));
    }
}
