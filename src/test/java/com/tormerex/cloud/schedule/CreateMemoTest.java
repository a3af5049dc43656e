package com.tormerex.cloud.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.schedule.activity.CreateOrModifyScheduleActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleSelectRepeatDayActivity;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.cloud.worklog.WorklogSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Job 9: tap an empty day of the calendar, write a memo with its reminder and save it; the background task sends it. */
@RunWith(RobolectricTestRunner.class)
public class CreateMemoTest {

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
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen: the reminder's rows stand below the memo's five lines
    public void createsAMemoWithReminder() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        MenuEntry.openTodoMenu(home, new TodoMenu("DayWarn", "备忘"));
        ScheduleActivity calendar = WorklogSupport.next(home, ScheduleActivity.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 40);
        calendar.onDayClick(day, true);
        WorklogSupport.idle(10);
        CreateOrModifyScheduleActivity form = WorklogSupport.next(calendar, CreateOrModifyScheduleActivity.class);

        form.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("备忘内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_content)).setText("季度复盘会");
        JobSupport.touch(form.findViewById(R.id.sb_lock));
        // 重复: a finger's tap on a weekday's row chooses it (每周一, 每周三), 确定 hands them back
        JobSupport.touch(form.findViewById(R.id.ll_repeat));
        Intent toDays = shadowOf(form).getNextStartedActivity();
        ScheduleSelectRepeatDayActivity days = Robolectric.buildActivity(ScheduleSelectRepeatDayActivity.class, toDays).setup().get();
        for (int row : new int[] {3, 1}) {
            JobSupport.touch(((ListView) days.findViewById(R.id.listView)).getChildAt(row).findViewById(R.id.ll_layout));
        }
        assertTrue(((CheckBox) ((ListView) days.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.cb_select)).isChecked());
        JobSupport.touch(days.getHeadBar().findViewById(R.id.rightView));
        shadowOf(form).receiveResult(toDays, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        WorklogSupport.idle(20);

        List<JSONObject> warns = WorklogSupport.state.table("warns");
        JSONObject sent = warns.get(warns.size() - 1);
        assertEquals("季度复盘会", sent.getString("Content"));
        assertTrue(sent.getString("WarnTime"), sent.getString("WarnTime").startsWith(DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd")));
        assertEquals(sent.getString("WarnTime"), sent.getString("LockTime"));
        assertEquals("每周一,每周三", sent.getString("Repeat"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aMemoRefusedForItsPastTimeStaysADraft() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        MenuEntry.openTodoMenu(home, new TodoMenu("DayWarn", "备忘"));
        ScheduleActivity calendar = WorklogSupport.next(home, ScheduleActivity.class);
        JobSupport.touch(calendar.findViewById(R.id.createView));
        CreateOrModifyScheduleActivity form = WorklogSupport.next(calendar, CreateOrModifyScheduleActivity.class);
        ((EditText) form.findViewById(R.id.et_content)).setText("盘点库存");
        JobSupport.touch(form.findViewById(R.id.sb_lock));
        form.getHeadBar().findViewById(R.id.rightView).performClick();  // the time is this minute, already past
        assertEquals("您设置的备忘时间已过期，请重新设置", ShadowToast.getTextOfLatestToast());
        form.onBackPressed();

        JobSupport.touch(calendar.findViewById(R.id.createView));
        form = WorklogSupport.next(calendar, CreateOrModifyScheduleActivity.class);
        assertEquals("盘点库存", ((EditText) form.findViewById(R.id.et_content)).getText().toString());
    }
}
