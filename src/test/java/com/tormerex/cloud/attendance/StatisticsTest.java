package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 统计 tab: the team's counts for an admin, my month by status for an employee, as the stand-in computed them. */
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

    @Test
    public void todaysTeamCountsShowOneLateOfTwo() throws Exception {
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

        AttendanceSupport.openMenu("13800000001", "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = AttendanceSupport.next(AttendanceMainActivity.class);
        main.findViewById(R.id.statisticsRadio).performClick();
        AttendanceSupport.idle(20);
        assertEquals("1/2", ((TextView) main.findViewById(R.id.countView)).getText().toString());
        assertEquals("1人", ((TextView) main.findViewById(R.id.chidaoCountView)).getText().toString());
        assertEquals("1人", ((TextView) main.findViewById(R.id.weidakaCountView)).getText().toString());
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

        AttendanceSupport.openMenu("13800000004", "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = AttendanceSupport.next(AttendanceMainActivity.class);
        main.findViewById(R.id.statisticsRadio).performClick();
        AttendanceSupport.idle(20);
        ExpandableListView month = main.findViewById(R.id.expandableListView);
        assertEquals(java.util.List.of("出勤天数", "1天", "迟到", "1次", "早退", "0次", "缺卡", "0次", "外勤", "0次"), AttendanceSupport.texts(month));
        month.expandGroup(1);
        assertTrue(AttendanceSupport.texts(month).toString(), AttendanceSupport.texts(month).contains(State.today() + " 上班 00:01"));
    }
}
