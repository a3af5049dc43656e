package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The 排班 tab: an admin gives a colleague today's shift; the stand-in plans it and the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

    @BeforeClass
    public static void server() throws Exception {
        AttendanceSupport.state();
    }

    @After
    public void logOut() throws Exception {
        AttendanceSupport.state().table("attendanceArrangements").clear();
        AttendanceSupport.logOut();
    }

    @Test
    public void anAdminPlansTodaysShiftForAColleague() throws Exception {
        AttendanceSupport.openMenu("13800000001", "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = AttendanceSupport.next(AttendanceMainActivity.class);
        main.findViewById(R.id.schedulingRadio).performClick();
        AttendanceSupport.idle(20);
        ExpandableListView list = main.findViewById(R.id.expandableListView);
        assertTrue(AttendanceSupport.texts(list).toString(), AttendanceSupport.texts(list).containsAll(java.util.List.of("总部考勤组", "李经理", "未排班")));

        list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(R.id.shiftView).performClick();
        AlertDialog shifts = (AlertDialog) ShadowDialog.getLatestDialog();
        shifts.getListView().performItemClick(null, 0, 0);
        AttendanceSupport.idle(20);
        assertTrue(AttendanceSupport.texts(list).toString(), AttendanceSupport.texts(list).contains("早班"));
        assertEquals("b2000000-0000-0000-0000-000000000001",
                AttendanceSupport.state().find("attendanceArrangements", "UserId", "a0000000-0000-0000-0000-000000000002").getString("ShiftId"));
        assertEquals(State.today(), AttendanceSupport.state().find("attendanceArrangements", "UserId", "a0000000-0000-0000-0000-000000000002").getString("Day"));
    }
}
