package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.attendance.activity.AttendanceBindApplyInfoActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceBindApplyListActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A checker opens "审核申请" from the clock-in screen and looks at the applicant's history and agrees to a device change: the user is bound to the new phone. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChangeReviewTest {
    static final String LI = "a0000000-0000-0000-0000-000000000002";

    @BeforeClass
    public static void server() throws Exception {
        AttendanceSupport.state();
    }

    @After
    public void logOut() throws Exception {
        AttendanceSupport.state().settings().remove("AttendanceAntiCheating");
        AttendanceSupport.state().table("attendanceBindings").clear();
        AttendanceSupport.state().table("attendanceCodes").clear();
        AttendanceSupport.logOut();
    }

    @Test
    public void checkerAgreesToADeviceChange() throws Exception {
        State state = AttendanceSupport.state();
        state.settings().put("AttendanceAntiCheating", 1);
        JSONObject apply = JSONObject.parseObject("{\"RecordId\":\"r1\",\"UserName\":\"李经理\",\"CurrentDeviceName\":\"旧手机\","
                + "\"TargetDeviceName\":\"新手机\",\"LoginName\":\"13800000002\",\"HistoryCodeBind\":\"new-code\",\"Reason\":\"旧手机坏了\",\"CodeStatus\":0,\"CreateTime\":\"2026-01-05 09:00:00\"}");
        apply.put("UserId", LI);
        apply.put("TenantId", "f0000000-0000-0000-0000-000000000001");
        JSONObject other = JSONObject.parseObject("{\"RecordId\":\"r0\",\"UserId\":\"a0000000-0000-0000-0000-000000000004\",\"UserName\":\"赵小二\","
                + "\"CurrentDeviceName\":\"赵的旧机\",\"TargetDeviceName\":\"赵的新机\",\"Reason\":\"换机\",\"CodeStatus\":0,\"CreateTime\":\"2026-01-04 09:00:00\"}");
        other.put("TenantId", apply.getString("TenantId"));
        state.table("attendanceCodes").add(other);
        state.table("attendanceCodes").add(apply);

        AttendanceSupport.openMenu("13800000001", "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = AttendanceSupport.next(AttendanceMainActivity.class);
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        AttendanceBindApplyListActivity list = AttendanceSupport.next(AttendanceBindApplyListActivity.class);
        ListView rows = AttendanceSupport.first(list.getWindow().getDecorView(), ListView.class);
        assertTrue(AttendanceSupport.texts(rows).toString(), AttendanceSupport.texts(rows).contains("申请旧手机更换为新手机"));

        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        AttendanceBindApplyInfoActivity info = AttendanceSupport.next(AttendanceBindApplyInfoActivity.class);
        // 历史申请: the applicant's own applications only.
        info.findViewById(R.id.historyView).performClick();
        AttendanceBindApplyListActivity history = AttendanceSupport.next(AttendanceBindApplyListActivity.class);
        java.util.List<String> texts = AttendanceSupport.texts(AttendanceSupport.first(history.getWindow().getDecorView(), ListView.class));
        assertTrue(texts.toString(), texts.containsAll(java.util.List.of("2026-01-05的申请", "申请旧手机更换为新手机")) && !texts.contains("申请赵的旧机更换为赵的新机"));
        info.findViewById(R.id.agreeView).performClick();
        AttendanceSupport.idle(20);
        assertEquals(1, apply.getIntValue("CodeStatus"));
        assertEquals("new-code", state.find("attendanceBindings", "UserId", LI).getString("BindCode"));
    }
}
