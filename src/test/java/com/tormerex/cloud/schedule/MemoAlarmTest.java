package com.tormerex.cloud.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.schedule.activity.CreateOrModifyScheduleActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleAlertActivity;
import com.tormerex.cloud.module.schedule.activity.ScheduleDetailActivity;
import com.tormerex.cloud.module.schedule.cache.ScheduleCache;
import com.tormerex.cloud.module.schedule.database.ScheduleRules;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.worklog.WorklogSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Job 11: a memo with a reminder arms an alarm; when it fires, the alert screen shows the memo at its time. */
@RunWith(RobolectricTestRunner.class)
public class MemoAlarmTest {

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
    public void theAlarmOpensTheAlertWithTheMemo() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        MenuEntry.openTodoMenu(home, new TodoMenu("DayWarn", "备忘"));
        ScheduleActivity calendar = WorklogSupport.next(home, ScheduleActivity.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        calendar.onDayClick(day, true);
        WorklogSupport.idle(10);
        CreateOrModifyScheduleActivity form = WorklogSupport.next(calendar, CreateOrModifyScheduleActivity.class);
        ((EditText) form.findViewById(R.id.et_content)).setText("明早交周报");
        ((SwitchCompat) form.findViewById(R.id.sb_lock)).setChecked(true);
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        WorklogSupport.idle(10);

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        String warnTime = WorklogSupport.state.table("warns").stream()
                .filter(w -> "明早交周报".equals(w.getString("Content"))).findFirst().get().getString("LockTime");
        long at = DateUtil.parseToMillis(warnTime, "yyyy-MM-dd HH:mm");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> a.triggerAtTime == at).findFirst().get();
        alarms.fireAlarm(alarm);
        WorklogSupport.idle(5);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ScheduleAlertActivity alert = Robolectric.buildActivity(ScheduleAlertActivity.class, started).setup().get();
        assertEquals(warnTime, ((TextView) alert.findViewById(R.id.tv_time)).getText().toString());
        List<String> shown = WorklogSupport.texts(((GridView) alert.findViewById(R.id.listView)).getAdapter().getView(0, null, null));
        assertTrue(shown.toString(), shown.contains("明早交周报"));
    }

    /** A memo whose reminder is switched off in its editor does not ring when its old alarm goes off. */
    @Test
    public void aReminderSwitchedOffDoesNotRing() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        MenuEntry.openTodoMenu(home, new TodoMenu("DayWarn", "备忘"));
        ScheduleActivity calendar = WorklogSupport.next(home, ScheduleActivity.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        calendar.onDayClick(day, true);
        WorklogSupport.idle(10);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) { // the day has memos already: add from its list
            ShadowDialog.getLatestDialog().findViewById(R.id.addView).performClick();
        }
        CreateOrModifyScheduleActivity form = WorklogSupport.next(calendar, CreateOrModifyScheduleActivity.class);
        ((EditText) form.findViewById(R.id.et_content)).setText("下午去银行");
        ((SwitchCompat) form.findViewById(R.id.sb_lock)).setChecked(true);
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        WorklogSupport.idle(10);
        long at = DateUtil.parseToMillis(WorklogSupport.state.table("warns").stream()
                .filter(w -> "下午去银行".equals(w.getString("Content"))).findFirst().get().getString("LockTime"), "yyyy-MM-dd HH:mm");

        calendar.getHeadBar().performClick();
        WorklogSupport.idle(20);
        ListView rows = WorklogSupport.listIn(calendar.findViewById(R.id.content));
        List<String> shown = WorklogSupport.items(rows);
        int row = rows.getHeaderViewsCount() + shown.indexOf(shown.stream().filter(t -> t.contains("下午去银行")).findFirst().orElseThrow());
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ScheduleDetailActivity detail = WorklogSupport.next(calendar, ScheduleDetailActivity.class);
        detail.getHeadBar().findViewById(R.id.rightView).performClick();
        CreateOrModifyScheduleActivity edit = WorklogSupport.next(detail, CreateOrModifyScheduleActivity.class);
        ((SwitchCompat) edit.findViewById(R.id.sb_lock)).setChecked(false);
        edit.getHeadBar().findViewById(R.id.rightView).performClick();
        WorklogSupport.idle(10);

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> a.triggerAtTime == at).findFirst().get());
        WorklogSupport.idle(5);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            GridView alerted = Robolectric.buildActivity(ScheduleAlertActivity.class, started).setup().get().findViewById(R.id.listView);
            for (int i = 0; i < alerted.getAdapter().getCount(); i++) {
                assertFalse("the alert lists the memo whose reminder was switched off",
                        WorklogSupport.texts(alerted.getAdapter().getView(i, null, null)).contains("下午去银行"));
            }
        }
    }

    /** A memo repeating every day since last week is armed for its next day, the time its alert shows. */
    @Test
    public void aRepeatingMemoIsArmedForItsNextTime() throws Exception {
        Robolectric.setupActivity(Activity.class);
        Schedule schedule = new Schedule();
        schedule.LocalId = "repeat" + System.nanoTime();
        schedule.Content = "每日站会";
        long first = (System.currentTimeMillis() / 60000 + 2) * 60000 - 7 * 86400000L;
        schedule.WarnTime = schedule.LockTime = DateUtil.formatTime(first, "yyyy-MM-dd HH:mm");
        schedule.Repeat = "";
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            schedule.Repeat += (day > Calendar.SUNDAY ? "," : "") + ScheduleRules.getDayName(day);
        }
        Context app = RuntimeEnvironment.getApplication();
        ScheduleCache.getInstance(app).addSchedule(schedule, true);

        long next = first + 7 * 86400000L;
        assertEquals(next, schedule.nextRepeatTime);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == next));
        assertTrue(ScheduleCache.getInstance(app).hasAlertSchedule(next));
        ScheduleCache.getInstance(app).removeSchedule(schedule);
    }
}
