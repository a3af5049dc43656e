package com.tormerex.cloud.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.attendance.AttendanceSupport;
import com.tormerex.cloud.attendance.ClockInTest;
import com.tormerex.cloud.module.signin.activity.SignInMainActivity;
import com.tormerex.cloud.module.signin.activity.SignInPointRecordActivity;
import com.tormerex.cloud.module.signin.activity.SignInStatisticsMainActivity;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** "统计" on the sign-in screen: my statistics, and my team's days signed in, with their reports. */
@RunWith(RobolectricTestRunner.class)
public class SignInStatisticsTest {

    @BeforeClass
    public static void server() throws Exception {
        AttendanceSupport.state();
    }

    @After
    public void logOut() throws Exception {
        AttendanceSupport.state().table("signInRecords").clear();
        AttendanceSupport.state().table("signInReports").clear();
        AttendanceSupport.logOut();
    }

    static JSONObject signedIn(String user, String note) throws Exception {
        JSONObject record = JSONObject.parseObject("{\"sType\":2,\"address\":\"科技园\",\"gps\":\"22.54,113.95\"}");
        record.put("UserId", user);
        record.put("note", note);
        record.put("sTime", State.now());
        AttendanceSupport.state().table("signInRecords").add(record);
        return record;
    }

    /** A finger's tap on this day of last month, shown in its Monday-first grid of six weeks under the 44dp week row. */
    static void touchDay(android.view.View days, int day) throws Exception {
        days.requestRectangleOnScreen(new android.graphics.Rect(0, 0, days.getWidth(), days.getHeight()), true);
        int cell = java.time.YearMonth.now().minusMonths(1).atDay(1).getDayOfWeek().getValue() - 2 + day;
        float week = 44 * days.getResources().getDisplayMetrics().density;
        JobSupport.touch(days, (cell % 7 + 0.5f) * days.getWidth() / 7, week + (cell / 7 + 0.5f) * (days.getHeight() - week) / 6);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void myStatisticsCountTodaysSignIns() throws Exception {
        signedIn(ClockInTest.ME, "巡店");
        signedIn(ClockInTest.ME, "拜访");
        for (String note : List.of("回访", "送货")) {
            signedIn(ClockInTest.ME, note).put("sTime", java.time.YearMonth.now().minusMonths(1).atDay(19) + " 10:00:00");
        }
        SignInMainActivity main = AttendanceSupport.openMenu("13800000001", "SignIn", SignInMainActivity.class);
        JobSupport.touch(main.getHeadBar().findViewById(R.id.rightView));
        SignInStatisticsMainActivity statistics = AttendanceSupport.next(SignInStatisticsMainActivity.class);
        AttendanceSupport.idle(20);
        assertTrue(AttendanceSupport.texts(statistics.getWindow().getDecorView()).toString(),
                AttendanceSupport.texts(statistics.getWindow().getDecorView()).contains("签到2次"));
        android.view.View mine = statistics.getWindow().getDecorView();
        assertEquals(List.of("签到轨迹", "上一月", "下一月"), JobSupport.words(mine, R.id.btn_sign_in_track, R.id.lastView, R.id.nextView));
        mine.findViewById(R.id.btn_sign_in_track).performClick();
        assertEquals(State.today(), JobSupport.started(statistics, SignInPointRecordActivity.class).getStringExtra("date"));
        android.widget.TextView month = mine.findViewById(R.id.todayView);
        // today's records show; last month's last day, with none, shows no records
        android.view.View records = mine.findViewById(R.id.recyclerView);
        assertTrue(records.isShown());
        JobSupport.touch(mine.findViewById(R.id.lastView));
        AttendanceSupport.idle(5);
        assertFalse(records.isShown());
        assertEquals(java.time.YearMonth.now().minusMonths(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyy年M月")), month.getText().toString());
        // its 19th reads its two sign-ins; its 16th, with none, reads none
        android.widget.TextView amount = mine.findViewById(R.id.tv_sign_in_amount);
        touchDay(mine.findViewById(R.id.calendarView), 19);
        assertTrue(amount.getText() + "", "签到2次".contentEquals(amount.getText()) && records.isShown());
        touchDay(mine.findViewById(R.id.calendarView), 16);
        assertEquals("签到0次", amount.getText().toString());
        assertFalse(records.isShown());
        mine.findViewById(R.id.nextView).performClick();
        AttendanceSupport.idle(5);
        assertEquals(java.time.YearMonth.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy年M月")), month.getText().toString());
        // scrolled to below the records, the month lies wholly in the window: six weeks under its 44dp week row, each a day's 24dp number over its count
        android.view.View days = mine.findViewById(R.id.calendarView);
        days.requestRectangleOnScreen(new android.graphics.Rect(0, 0, days.getWidth(), days.getHeight()), true);
        assertTrue(JobSupport.inWindow(days) && days.getHeight() >= (44 + 6 * 36) * days.getResources().getDisplayMetrics().density);
    }

    /** The team tab asks whom to count before a report; the people chosen then show their days; both tabs' reports are kept. */
    @Test
    public void theTeamTabCountsTheChosenPeopleAndKeepsTheirReport() throws Exception {
        signedIn(ClockInTest.ME, "巡店");
        signedIn(ClockInTest.ME, "拜访");
        SignInMainActivity main = AttendanceSupport.openMenu("13800000001", "SignIn", SignInMainActivity.class);
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        SignInStatisticsMainActivity statistics = AttendanceSupport.next(SignInStatisticsMainActivity.class);
        ((ViewPager) statistics.findViewById(R.id.viewPager)).setCurrentItem(1);
        AttendanceSupport.idle(10);
        statistics.getHeadBar().findViewById(R.id.rightView).performClick();
        AttendanceSupport.idle(10);
        assertEquals("请选择统计对象", ShadowToast.getTextOfLatestToast());
        assertTrue(AttendanceSupport.state().table("signInReports").isEmpty());

        statistics.findViewById(R.id.tv_target).performClick();
        List<SUser> chosen = new ArrayList<>();
        chosen.add(new SUser(ClockInTest.ME, "张总", ""));
        chosen.add(new SUser("a0000000-0000-0000-0000-000000000002", "李经理", ""));
        shadowOf(statistics).receiveResult(shadowOf(statistics).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectUsers", new ArrayList<>(chosen)));
        AttendanceSupport.idle(20);
        ListView team = AttendanceSupport.first(statistics.findViewById(R.id.refreshLayout), ListView.class);
        List<String> shown = AttendanceSupport.texts(team);
        assertTrue(shown.toString(), shown.containsAll(List.of("张总", "李经理", "签到1天", "签到0天")));

        statistics.getHeadBar().findViewById(R.id.rightView).performClick();
        AttendanceSupport.idle(20);
        assertEquals("报表打印成功,可到交流中进行查看", ShadowToast.getTextOfLatestToast());
        JSONObject report = AttendanceSupport.state().find("signInReports", "UserId", ClockInTest.ME);
        assertEquals(2, report.getJSONArray("Rows").size());
        assertEquals(1, report.getJSONArray("Rows").getJSONObject(0).getIntValue("outSigned"));

        // my own report, from my tab
        ((ViewPager) statistics.findViewById(R.id.viewPager)).setCurrentItem(0);
        statistics.getHeadBar().findViewById(R.id.rightView).performClick();
        AttendanceSupport.idle(20);
        JSONObject mine = AttendanceSupport.state().where("signInReports", "UserId", ClockInTest.ME).get(1);
        assertEquals(2, mine.getJSONArray("Rows").getJSONObject(0).getJSONArray("records").size());
    }
}
