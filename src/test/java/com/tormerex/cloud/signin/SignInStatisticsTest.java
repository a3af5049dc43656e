package com.tormerex.cloud.signin;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.attendance.AttendanceSupport;
import com.tormerex.cloud.attendance.ClockInTest;
import com.tormerex.cloud.module.signin.activity.SignInMainActivity;
import com.tormerex.cloud.module.signin.activity.SignInStatisticsMainActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "统计" on the sign-in screen: my statistics show today's count from the stand-in's records. */
@RunWith(RobolectricTestRunner.class)
public class SignInStatisticsTest {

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
    public void myStatisticsCountTodaysSignIns() throws Exception {
        for (String note : new String[] {"巡店", "拜访"}) {
            JSONObject record = JSONObject.parseObject("{\"sType\":2,\"address\":\"科技园\",\"gps\":\"22.54,113.95\"}");
            record.put("UserId", ClockInTest.ME);
            record.put("note", note);
            record.put("sTime", State.now());
            AttendanceSupport.state().table("signInRecords").add(record);
        }
        SignInMainActivity main = AttendanceSupport.openMenu("13800000001", "SignIn", SignInMainActivity.class);
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        SignInStatisticsMainActivity statistics = AttendanceSupport.next(SignInStatisticsMainActivity.class);
        AttendanceSupport.idle(20);
        assertTrue(AttendanceSupport.texts(statistics.getWindow().getDecorView()).toString(),
                AttendanceSupport.texts(statistics.getWindow().getDecorView()).contains("签到2次"));
    }
}
