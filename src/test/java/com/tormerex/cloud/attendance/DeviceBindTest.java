package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;

import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.DeviceIdHelper;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.module.attendance.activity.AttendanceBindActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Opening attendance with anti-cheating on: a first use binds this phone, then the clock-in screen opens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() throws Exception {
        AttendanceSupport.state().settings().remove("AttendanceAntiCheating");
        AttendanceSupport.state().table("attendanceBindings").clear();
        AttendanceSupport.state().table("attendanceCodes").clear();
        AttendanceSupport.logOut();
    }

    @Test
    public void firstUseBindsThisPhoneThenOpensClockIn() throws Exception {
        AttendanceSupport.state().settings().put("AttendanceAntiCheating", 1);
        AttendanceSupport.openMenu("13800000002", "Attendance", AttendanceHandlerActivity.class);
        AttendanceBindActivity bind = AttendanceSupport.next(AttendanceBindActivity.class);
        assertTrue(AttendanceSupport.texts(bind.getWindow().getDecorView()).toString().contains("初次设备绑定"));

        bind.findViewById(R.id.bindView).performClick();
        AttendanceSupport.idle(20);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AttendanceSupport.next(AttendanceHandlerActivity.class);
        AttendanceSupport.next(AttendanceMainActivity.class);
        assertEquals(DeviceIdHelper.getDeviceId2(App.getInstance()),
                AttendanceSupport.state().find("attendanceBindings", "UserId", "a0000000-0000-0000-0000-000000000002").getString("BindCode"));
    }
}
