package com.tormerex.cloud.signin;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.attendance.AttendanceSupport;
import com.tormerex.cloud.attendance.ClockInTest;
import com.tormerex.cloud.module.signin.activity.SignInMainActivity;
import com.tormerex.cloud.module.signin.activity.SignInPointRecordActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tapping one of today's sign-ins opens the day's track, its map centred on that sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTrackTest {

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
    public void aSignInOpensTheDaysTrack() throws Exception {
        JSONObject record = JSONObject.parseObject("{\"sType\":2,\"address\":\"科技园\",\"gps\":\"22.54,113.95\",\"note\":\"巡店\"}");
        record.put("UserId", ClockInTest.ME);
        record.put("sTime", State.now());
        AttendanceSupport.state().table("signInRecords").add(record);
        SignInMainActivity main = AttendanceSupport.openMenu("13800000001", "SignIn", SignInMainActivity.class);
        ListView list = main.findViewById(R.id.recyclerView);
        list.performItemClick(null, 1, 1);
        SignInPointRecordActivity track = AttendanceSupport.next(SignInPointRecordActivity.class);
        assertEquals("上一月", ((com.tormerex.cloud.view.WordImageView) track.findViewById(R.id.lastView)).getText().toString());
        assertEquals("下一月", ((com.tormerex.cloud.view.WordImageView) track.findViewById(R.id.nextView)).getText().toString());

        assertEquals(State.today(), track.getHeadBar().getTitleView().getText().toString());
        MapView map = track.findViewById(R.id.mapView);
        assertEquals(22.54, map.getMap().getCameraPosition().target.latitude, 1e-4);
    }
}
