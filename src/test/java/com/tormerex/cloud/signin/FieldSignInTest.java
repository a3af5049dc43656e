package com.tormerex.cloud.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.attendance.AttendanceSupport;
import com.tormerex.cloud.attendance.ClockInTest;
import com.tormerex.cloud.module.signin.activity.SignInCreateActivity;
import com.tormerex.cloud.module.signin.activity.SignInMainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A field sign-in where the phone is, with a remark: the background task sends it and today's list shows it. */
@RunWith(RobolectricTestRunner.class)
public class FieldSignInTest {

    @BeforeClass
    public static void server() throws Exception {
        AttendanceSupport.state();
    }

    @After
    public void logOut() throws Exception {
        AttendanceSupport.state().table("signInRecords").clear();
        AttendanceSupport.logOut();
    }

    @Test
    public void signInWithARemarkIsSentAndListed() throws Exception {
        ClockInTest.placePhone();
        SignInMainActivity main = AttendanceSupport.openMenu("13800000001", "SignIn", SignInMainActivity.class);
        AttendanceSupport.idle(20);
        main.findViewById(R.id.iv_card).performClick();
        SignInCreateActivity create = AttendanceSupport.next(SignInCreateActivity.class);
        ((EditText) create.findViewById(R.id.editView)).setText("拜访客户");
        create.findViewById(R.id.okView).performClick();
        AttendanceSupport.idle(30);

        JSONObject record = AttendanceSupport.state().find("signInRecords", "UserId", ClockInTest.ME);
        assertEquals("拜访客户", record.getString("note"));
        assertTrue(record.getString("gps").startsWith("22.534"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        AttendanceSupport.idle(20);
        ListView list = main.findViewById(R.id.recyclerView);
        assertTrue(AttendanceSupport.texts(list).toString(), AttendanceSupport.texts(list).containsAll(java.util.List.of("今日你已签到1次", "备注：拜访客户")));
    }
}
