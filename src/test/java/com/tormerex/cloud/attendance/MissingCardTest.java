package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.approval.ApprovalSupport;
import com.tormerex.cloud.module.approval.activity.ApprovalCreateActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalDetailActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceSignInInfoActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.GridView;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

/** Yesterday's shift with no punch shows missing; "申请补卡" sends the 补卡 form for that day and punch, and once 张总 passes it the day shows the punch. */
@RunWith(RobolectricTestRunner.class)
public class MissingCardTest {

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
    public void aMissedPunchShowsOnceItsApprovalPasses() throws Exception {
        String yesterday = LocalDate.now().minusDays(1).toString();
        JSONObject day = new JSONObject();
        day.put("UserId", DeviceChangeReviewTest.LI);
        day.put("Day", yesterday);
        day.put("ShiftId", "b2000000-0000-0000-0000-000000000001");
        AttendanceSupport.state().table("attendanceArrangements").add(day);
        StartSupport.logIn("13800000002", "123456");
        // as the personnel desk's 补卡 item opens it
        Intent intent = new Intent().putExtra("Id", "t1000000-0000-0000-0000-000000000007").putExtra("title", "补卡");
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
        assertEquals("t1000000-0000-0000-0000-000000000007", apply.getStringExtra("Id"));

        ApprovalCreateActivity form = Robolectric.buildActivity(ApprovalCreateActivity.class, apply).setup().get();
        RecyclerView fields = form.findViewById(R.id.listView);
        StartSupport.idleUntil(() -> fields.getChildCount() == 3);
        assertTrue(AttendanceSupport.texts(fields).toString(), AttendanceSupport.texts(fields).containsAll(List.of("补卡日期", yesterday, "补卡卡次", "1")));
        ((EditText) fields.getChildAt(2).findViewById(R.id.editView)).setText("手机没电");
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        State state = AttendanceSupport.state();
        StartSupport.idleUntil(() -> state.find("approvals", "Name", "李经理的补卡") != null);
        JSONObject sent = state.find("approvals", "Name", "李经理的补卡");
        AttendanceSupport.logOut();

        StartSupport.logIn("13800000001", "123456");
        ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", sent.getString("Id"))).setup().get();
        StartSupport.idleUntil(() -> detail.findViewById(R.id.agreeView).getVisibility() == View.VISIBLE);
        ApprovalSupport.agree(detail);
        StartSupport.idleUntil(() -> sent.getIntValue("Status") == 2);
        AttendanceSupport.logOut();

        StartSupport.logIn("13800000002", "123456");
        AttendanceSignInInfoActivity again = Robolectric.buildActivity(AttendanceSignInInfoActivity.class, intent).setup().get();
        AttendanceSupport.idle(20);
        GridView day2 = again.findViewById(R.id.workListView);
        List<String> shown = AttendanceSupport.texts(day2.getAdapter().getView(0, null, day2));
        assertTrue(shown.toString(), shown.containsAll(List.of("打卡时间 09:00（上班时间 09:00）", "原因：手机没电")));
        assertFalse(shown.contains("申请补卡"));
    }
}
