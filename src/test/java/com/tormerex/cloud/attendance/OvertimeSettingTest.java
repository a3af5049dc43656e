package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.module.attendance.fragment.AttendanceManageFragment;
import com.tormerex.cloud.module.attendance.fragment.OvertimeSettingFragment;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The 设置 tab's 加班人: an admin picks today, adds two people as the chooser returns them, then removes one by a tap. */
@RunWith(RobolectricTestRunner.class)
public class OvertimeSettingTest {

    @BeforeClass
    public static void server() throws Exception {
        AttendanceSupport.state();
    }

    @After
    public void logOut() throws Exception {
        AttendanceSupport.state().table("attendanceOvertime").clear();
        AttendanceSupport.logOut();
    }

    @Test
    public void anAdminAddsAndRemovesOvertimeWorkers() throws Exception {
        AttendanceMainActivity main = AttendanceSupport.openTab("13800000001", R.id.settingRadio);
        OvertimeSettingFragment overtime = null;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab instanceof AttendanceManageFragment ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (page instanceof OvertimeSettingFragment && page.getArguments().getInt("type") == 0) {
                    overtime = (OvertimeSettingFragment) page;
                }
            }
        }
        overtime.getView().findViewById(R.id.dateLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AttendanceSupport.idle(20);

        List<SUser> chosen = new ArrayList<>();
        chosen.add(new SUser(ClockInTest.ME, "张总", ""));
        chosen.add(new SUser(DeviceChangeReviewTest.LI, "李经理", ""));
        overtime.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("selectUsers", new ArrayList<>(chosen)));
        AttendanceSupport.idle(20);
        assertEquals(2, AttendanceSupport.state().where("attendanceOvertime", "Day", State.today()).size());

        GridView users = overtime.getView().findViewById(R.id.userGridView);
        users.getAdapter().getView(1, null, users).findViewById(R.id.headView).performClick();
        AttendanceSupport.idle(20);
        assertEquals(ClockInTest.ME, AttendanceSupport.state().find("attendanceOvertime", "Day", State.today()).getString("UserId"));
        assertTrue(AttendanceSupport.texts(overtime.getView()).contains("已选择(1)人"));
    }
}
