package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tormerex.cloud.module.personnel.activity.PersonnelRemindActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelSettingActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** HR sets the regularization reminder to 15 days ahead from the manage tab's settings. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void hrSetsAReminder() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.texts(main).toString(), JobSupport.tap(main.getWindow().getDecorView(), "设置"));
        PersonnelSettingActivity setting = JobSupport.follow(main, PersonnelSettingActivity.class);
        assertTrue(JobSupport.texts(setting).toString(), JobSupport.tap(setting.getWindow().getDecorView(), "待办提醒"));
        PersonnelRemindActivity remind = JobSupport.follow(setting, PersonnelRemindActivity.class);
        List<String> shown = JobSupport.texts(remind);
        assertTrue(shown.toString(), shown.containsAll(List.of("合同到期提醒", "提前30天提醒", "转正提醒", "不提醒")));

        JobSupport.tap(remind.getWindow().getDecorView(), "转正提醒");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        StartSupport.idleUntil(() -> state.find("reminders", "id", "r2").getBooleanValue("status"));
        assertEquals("15", state.find("reminders", "id", "r2").getString("date"));
        JobSupport.idle(10);
        assertTrue(JobSupport.texts(remind).contains("提前15天提醒"));
    }
}
