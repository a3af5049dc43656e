package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.attendance.activity.AttendanceStatisticsByGroupActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceStatisticsUsersActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceStatisticsUserInfoActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** The 统计 tab: the team's day and month counts for an admin, with who is behind them, and my month for an employee. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @BeforeClass
    public static void server() throws Exception {
        AttendanceSupport.state();
    }

    @After
    public void logOut() throws Exception {
        AttendanceSupport.state().table("attendanceArrangements").clear();
        AttendanceSupport.state().table("attendancePunches").clear();
        AttendanceSupport.logOut();
    }

    /** Both of the group planned on 早班 today; I clocked in at 09:30, Li not at all. */
    static void lateAndMissing() throws Exception {
        State state = AttendanceSupport.state();
        for (String user : new String[] {ClockInTest.ME, DeviceChangeReviewTest.LI}) {
            JSONObject plan = new JSONObject();
            plan.put("UserId", user);
            plan.put("Day", State.today());
            plan.put("ShiftId", "b2000000-0000-0000-0000-000000000001");
            state.table("attendanceArrangements").add(plan);
        }
        JSONObject late = new JSONObject();
        late.put("UserId", ClockInTest.ME);
        late.put("Day", State.today());
        late.put("ClockIndex", 1);
        late.put("ClockTime", State.today() + " 09:30:00");
        state.table("attendancePunches").add(late);
    }

    @Test
    public void todaysTeamCountsShowOneLateOfTwo() throws Exception {
        lateAndMissing();
        AttendanceMainActivity main = AttendanceSupport.openTab("13800000001", R.id.statisticsRadio);
        assertEquals("上一月", ((com.tormerex.cloud.view.WordImageView) main.findViewById(R.id.statisticsPickLayout).findViewById(R.id.lastView)).getText().toString());
        assertEquals("下一月", ((com.tormerex.cloud.view.WordImageView) main.findViewById(R.id.statisticsPickLayout).findViewById(R.id.nextView)).getText().toString());
        assertEquals("1/2", ((TextView) main.findViewById(R.id.countView)).getText().toString());
        assertEquals("1人", ((TextView) main.findViewById(R.id.chidaoCountView)).getText().toString());
        assertEquals("1人", ((TextView) main.findViewById(R.id.weidakaCountView)).getText().toString());

        // the late ones of the day, by group; a person opens that day's detail
        main.findViewById(R.id.chidaoLayout).performClick();
        AttendanceStatisticsByGroupActivity late = AttendanceSupport.next(AttendanceStatisticsByGroupActivity.class);
        ExpandableListView groups = late.findViewById(R.id.expandableListView);
        List<String> shown = AttendanceSupport.texts(groups);
        assertTrue(shown.toString(), shown.containsAll(List.of("总部考勤组", "张总", "迟到")) && !shown.contains("李经理"));
        groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups).findViewById(R.id.shiftView).performClick();
        assertEquals(ClockInTest.ME, shadowOf(late).getNextStartedActivity().getStringExtra("userId"));
    }

    /** The month's counts by status; the late ones' list gives each person's days and minutes late, and a person's month by day. */
    @Test
    public void theMonthCountsEachStatusAndListsWhoWasLate() throws Exception {
        lateAndMissing();
        AttendanceMainActivity main = AttendanceSupport.openTab("13800000001", R.id.statisticsRadio);
        ((TabLayout) main.findViewById(R.id.tabView)).getTabAt(1).select();
        AttendanceSupport.idle(20);
        assertEquals("上一年", ((com.tormerex.cloud.view.WordImageView) main.findViewById(R.id.monthPickLayout).findViewById(R.id.leftView)).getText().toString());
        assertEquals("下一年", ((com.tormerex.cloud.view.WordImageView) main.findViewById(R.id.monthPickLayout).findViewById(R.id.rightView)).getText().toString());
        RecyclerView month = main.findViewById(R.id.monthRecyclerView);
        month.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        month.layout(0, 0, 1080, 1920);
        List<String> counts = AttendanceSupport.texts(month);
        assertEquals(List.of("迟到", "1人", "早退", "0人", "缺卡", "1人", "外勤", "0人"), counts);

        month.getChildAt(0).performClick();
        AttendanceStatisticsUsersActivity late = AttendanceSupport.next(AttendanceStatisticsUsersActivity.class);
        ListView people = AttendanceSupport.first(late.findViewById(R.id.refreshLayout), ListView.class);
        assertEquals(List.of("张总", "集团总部", "1天", "共30分钟"), AttendanceSupport.texts(people).subList(0, 4));

        // 张总's row opens his month by day, loaded as it opens
        people.performItemClick(null, people.getHeaderViewsCount(), 0);
        AttendanceStatisticsUserInfoActivity mine = AttendanceSupport.next(AttendanceStatisticsUserInfoActivity.class);
        assertEquals("集团总部", ((TextView) mine.findViewById(R.id.storeView)).getText().toString());
        ExpandableListView days = mine.findViewById(R.id.expandableListView);
        days.expandGroup(1);
        List<String> his = AttendanceSupport.texts(days);
        assertTrue(his.toString(), his.containsAll(List.of("迟到", "1次", State.today() + " 上班 09:30")));

        // 确定 in the month picker loads the picked month: another month, with no late day
        mine.findViewById(R.id.monthView).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DayTimePicker) picker.findViewById(R.id.picker)).getCalendar().add(Calendar.MONTH, -1); // as its month wheel steps
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AttendanceSupport.idle(20);
        assertEquals(List.of("出勤天数", "0天", "迟到", "0次", "早退", "0次", "缺卡", "0次", "外勤", "0次"), AttendanceSupport.texts(days));
    }

    @Test
    public void anEmployeeSeesTodaysLatePunchInMyMonth() throws Exception {
        State state = AttendanceSupport.state();
        JSONObject shift = state.insert("attendanceShifts", JSONObject.parseObject("{\"ShiftName\":\"全天\",\"OnTime\":\"00:00\",\"OffTime\":\"23:59\"}"));
        JSONObject plan = new JSONObject();
        plan.put("UserId", "a0000000-0000-0000-0000-000000000004");
        plan.put("Day", State.today());
        plan.put("ShiftId", shift.getString("Id"));
        state.table("attendanceArrangements").add(plan);
        JSONObject late = new JSONObject();
        late.put("UserId", "a0000000-0000-0000-0000-000000000004");
        late.put("Day", State.today());
        late.put("ClockIndex", 1);
        late.put("ClockTime", State.today() + " 00:01:00");
        state.table("attendancePunches").add(late);

        AttendanceMainActivity main = AttendanceSupport.openTab("13800000004", R.id.statisticsRadio);
        ExpandableListView month = main.findViewById(R.id.expandableListView);
        assertEquals(java.util.List.of("出勤天数", "1天", "迟到", "1次", "早退", "0次", "缺卡", "0次", "外勤", "0次"), AttendanceSupport.texts(month));
        month.expandGroup(1);
        assertTrue(AttendanceSupport.texts(month).toString(), AttendanceSupport.texts(month).contains(State.today() + " 上班 00:01"));
    }
}
