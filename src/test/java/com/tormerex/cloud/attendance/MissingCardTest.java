package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.approval.activity.ApprovalCreateActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceSignInInfoActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.GridView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** Yesterday's shift with no punch shows missing; "申请补卡" opens the approval form for that day and punch. */
@RunWith(RobolectricTestRunner.class)
public class MissingCardTest {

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
    public void aMissedPunchOpensTheApprovalForThatDay() throws Exception {
        String yesterday = LocalDate.now().minusDays(1).toString();
        JSONObject day = new JSONObject();
        day.put("UserId", ClockInTest.ME);
        day.put("Day", yesterday);
        day.put("ShiftId", "b2000000-0000-0000-0000-000000000001");
        AttendanceSupport.state().table("attendanceArrangements").add(day);
        StartSupport.logIn("13800000001", "123456");
        // as the personnel desk's 补卡 item opens it
        Intent intent = new Intent().putExtra("Id", "t-missing").putExtra("title", "补卡");
        AttendanceSignInInfoActivity info = Robolectric.buildActivity(AttendanceSignInInfoActivity.class, intent).setup().get();
        AttendanceSupport.idle(20);

        GridView punches = info.findViewById(R.id.workListView);
        View onDuty = punches.getAdapter().getView(0, null, punches);
        assertTrue(AttendanceSupport.texts(onDuty).toString(), AttendanceSupport.texts(onDuty).containsAll(java.util.List.of("缺卡", "申请补卡")));
        onDuty.findViewById(R.id.changeView).performClick();
        Intent apply = shadowOf(info).getNextStartedActivity();
        assertEquals(ApprovalCreateActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(yesterday, apply.getStringExtra("signInDate"));
        assertEquals("1", apply.getStringExtra("signInIndex"));
        assertEquals("t-missing", apply.getStringExtra("Id"));
    }
}
