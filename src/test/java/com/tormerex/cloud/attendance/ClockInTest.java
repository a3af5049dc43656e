package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clocking in inside a set location's radius: the stand-in takes the punch and computes it late against the shift. */
@RunWith(RobolectricTestRunner.class)
public class ClockInTest {
    public static final String ME = "a0000000-0000-0000-0000-000000000001";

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

    /** Gives the user a shift from 00:00 with no grace today, and puts the phone near the seeded location. */
    static void arrange() throws Exception {
        State state = AttendanceSupport.state();
        JSONObject shift = state.insert("attendanceShifts", JSONObject.parseObject("{\"ShiftName\":\"全天\",\"OnTime\":\"00:00\",\"OffTime\":\"23:59\"}"));
        JSONObject day = new JSONObject();
        day.put("UserId", ME);
        day.put("Day", State.today());
        day.put("ShiftId", shift.getString("Id"));
        state.table("attendanceArrangements").add(day);
        placePhone();
    }

    /** Puts the phone near the seeded clock-in location, with the location permission granted. */
    public static void placePhone() {
        shadowOf(App.getInstance()).grantPermissions(Permissions.locationPermissions);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5340);
        here.setLongitude(113.9310);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void clockInWithinTheRadiusIsTakenAndShownLate() throws Exception {
        arrange();
        AttendanceSupport.openMenu("13800000001", "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = AttendanceSupport.next(AttendanceMainActivity.class);
        ListView list = main.findViewById(R.id.listView);
        View onDuty = list.getAdapter().getView(1, null, list);
        assertTrue(AttendanceSupport.texts(onDuty).toString(), AttendanceSupport.texts(onDuty).contains("已匹配考勤地点：广东省深圳市南山区"));

        onDuty.findViewById(R.id.signinView).performClick();
        AttendanceSupport.idle(30);
        JSONObject punch = AttendanceSupport.state().find("attendancePunches", "UserId", ME);
        assertEquals("广东省深圳市南山区", punch.getString("Location"));
        assertTrue(AttendanceSupport.texts(list).toString(), AttendanceSupport.texts(list).contains("迟到"));
    }
}
