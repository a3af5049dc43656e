package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.DeviceIdHelper;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.bean.attendance.BindCheckor;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.attendance.activity.AttendanceBindActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceBindApplyActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceBindApplyInfoActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceCheckorListActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Opening attendance with anti-cheating on: a first use binds this phone, then the clock-in screen opens; a new phone asks for a change. */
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

    @Test
    @SuppressWarnings("unchecked")
    public void aNewPhoneAsksForAChangeThenShowsItPending() throws Exception {
        AttendanceSupport.state().settings().put("AttendanceAntiCheating", 1);
        JSONObject bound = AttendanceSupport.state().insert("attendanceBindings", JSONObject.parseObject("{\"BindCode\":\"old-code\",\"BindDeviceName\":\"旧手机\"}"));
        bound.put("UserId", "a0000000-0000-0000-0000-000000000002");
        AttendanceSupport.openMenu("13800000002", "Attendance", AttendanceHandlerActivity.class);
        AttendanceBindActivity bind = AttendanceSupport.next(AttendanceBindActivity.class);
        bind.findViewById(R.id.bindView).performClick();
        AttendanceBindApplyActivity apply = AttendanceSupport.next(AttendanceBindApplyActivity.class);
        ((EditText) apply.findViewById(R.id.editView)).setText("旧手机丢了");
        apply.findViewById(R.id.applyView).performClick();
        AttendanceSupport.idle(20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject sent = AttendanceSupport.state().find("attendanceCodes", "UserId", "a0000000-0000-0000-0000-000000000002");
        assertEquals("旧手机丢了", sent.getString("Reason"));
        assertEquals(DeviceIdHelper.getDeviceId2(App.getInstance()), sent.getString("HistoryCodeBind"));

        // Opened again, attendance shows the pending application; 催一下 lists who may check it: the company's admins (one the test adds).
        JSONObject checker = AttendanceSupport.state().insert("users", JSONObject.parseObject("{\"UserName\":\"吴审核\",\"LoginName\":\"13800000772\","
                + "\"TenantId\":\"f0000000-0000-0000-0000-000000000002\",\"OrgId\":\"d0000000-0000-0000-0000-000000000004\",\"RoleId\":\"admin\",\"IsFreeze\":0,\"IsDimission\":0}"));
        try {
            MenuEntry.openMenu(Robolectric.setupActivity(Activity.class), JSON.parseObject("{\"MenuKey\":\"Attendance\"}", Menu.class));
            AttendanceSupport.next(AttendanceHandlerActivity.class);
            AttendanceBindApplyInfoActivity info = AttendanceSupport.next(AttendanceBindApplyInfoActivity.class);
            String shown = AttendanceSupport.texts(info.getWindow().getDecorView()).toString();
            assertTrue(shown, shown.contains("申请理由：旧手机丢了") && shown.contains("催一下"));
            info.findViewById(R.id.operateView).performClick();
            AttendanceCheckorListActivity checkors = AttendanceSupport.next(AttendanceCheckorListActivity.class);
            List<String> listed = AttendanceSupport.texts(checkors.getWindow().getDecorView());
            assertTrue(listed.toString(), listed.containsAll(List.of("张总", "吴审核", "一号店", "提醒")) && !listed.contains("李经理"));
            ArrayList<BindCheckor> handed = (ArrayList<BindCheckor>) checkors.getIntent().getSerializableExtra("checkors");
            assertTrue(handed.stream().anyMatch(c -> "13800000772".equals(c.LoginName)));
        } finally {
            AttendanceSupport.state().table("users").remove(checker);
        }
    }
}
