package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;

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

/** The 统计 tab: today's team counts follow what the stand-in computed from the shifts and punches. */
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
}
