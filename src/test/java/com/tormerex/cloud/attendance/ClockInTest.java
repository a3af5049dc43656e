package com.tormerex.cloud.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.module.attendance.activity.AttendanceDetailByUserActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceHandlerActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceOutRangeSignInActivity;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Clocking in inside a set location's radius, on a set Wi-Fi, or outside with a remark: the stand-in takes the punch. */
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
        AttendanceSupport.state().table("attendanceLocations").removeIf(point -> point.getIntValue("type") == 2);
        AttendanceSupport.logOut();
    }

    /** Gives the user a shift from 00:00 with no grace today, and puts the phone near the seeded location. */
    static void arrange() throws Exception {
        arrange(22.5340, 113.9310);
    }

    static void arrange(double latitude, double longitude) throws Exception {
        State state = AttendanceSupport.state();
        JSONObject shift = state.insert("attendanceShifts", JSONObject.parseObject("{\"ShiftName\":\"全天\",\"OnTime\":\"00:00\",\"OffTime\":\"23:59\"}"));
        JSONObject day = new JSONObject();
        day.put("UserId", ME);
        day.put("Day", State.today());
        day.put("ShiftId", shift.getString("Id"));
        state.table("attendanceArrangements").add(day);
        placePhone(latitude, longitude);
    }

    /** Puts the phone near the seeded clock-in location, with the location permission granted. */
    public static void placePhone() {
        placePhone(22.5340, 113.9310);
    }

    static void placePhone(double latitude, double longitude) {
        shadowOf(App.getInstance()).grantPermissions(Permissions.locationPermissions);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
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
        assertTrue("the shown punch button has room for a tap", list.getChildAt(1).findViewById(R.id.signinView).getHeight() > 0);

        onDuty.findViewById(R.id.signinView).performClick();
        AttendanceSupport.idle(30);
        JSONObject punch = AttendanceSupport.state().find("attendancePunches", "UserId", ME);
        assertEquals("广东省深圳市南山区", punch.getString("Location"));
        assertTrue(AttendanceSupport.texts(list).toString(), AttendanceSupport.texts(list).contains("迟到"));
        android.app.Dialog success = ShadowDialog.getLatestDialog();
        assertEquals(java.util.List.of("我知道了"), com.tormerex.cloud.wallet.JobSupport.words(success.getWindow().getDecorView(), R.id.knowView));
        assertTrue("a card of the word, the place, the time and the mark", success.getWindow().getDecorView().getHeight() < success.getWindow().getDecorView().getResources().getDisplayMetrics().heightPixels / 2);
        success.findViewById(R.id.knowView).performClick();
        assertTrue(!success.isShowing());
    }

    /** The store's Wi-Fi was set with a short MAC; the phone, 400 m from the 300 m place, is on that network. */
    @Test
    public void clockInOnTheStoresWifiIsNormalAwayFromThePlace() throws Exception {
        arrange(22.5369, 113.9305);
        AttendanceSupport.state().table("attendanceLocations").add(JSONObject.parseObject("{\"TenantId\":\"f0000000-0000-0000-0000-000000000001\","
                + "\"type\":2,\"wifiname\":\"Store-5G\",\"wifimac\":\"a4:5e:60:1:2:b3\",\"address\":\"\",\"gps\":\"\"}"));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Store-5G");
        shadowOf(wifi).setBSSID("a4:5e:60:01:02:b3");
        shadowOf((WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        AttendanceSupport.openMenu("13800000001", "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = AttendanceSupport.next(AttendanceMainActivity.class);
        ListView list = main.findViewById(R.id.listView);
        View onDuty = list.getAdapter().getView(1, null, list);
        assertTrue(AttendanceSupport.texts(onDuty).toString(), AttendanceSupport.texts(onDuty).contains("已匹配考勤Wi-Fi：Store-5G"));
        onDuty.findViewById(R.id.signinView).performClick();
        AttendanceSupport.idle(30);
        JSONObject punch = AttendanceSupport.state().find("attendancePunches", "UserId", ME);
        assertEquals("Store-5G", punch.getString("WifiName"));
        assertEquals("0", punch.getString("IsFieldLog"));
    }

    /** 400 m from a place of radius 300 m is outside: the punch becomes a field punch with the remark and photo the user gives. */
    @Test
    public void outsideTheRadiusTheUserGivesARemarkForAFieldPunch() throws Exception {
        arrange(22.5369, 113.9305);
        AttendanceSupport.openMenu("13800000001", "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = AttendanceSupport.next(AttendanceMainActivity.class);
        ListView list = main.findViewById(R.id.listView);
        View onDuty = list.getAdapter().getView(1, null, list);
        assertTrue(AttendanceSupport.texts(onDuty).toString(), AttendanceSupport.texts(onDuty).containsAll(java.util.List.of("外勤打卡", "未匹配到正确的打卡设置")));

        onDuty.findViewById(R.id.signinView).performClick();
        AttendanceOutRangeSignInActivity outside = AttendanceSupport.next(AttendanceOutRangeSignInActivity.class);
        assertEquals("拍照", ((com.tormerex.cloud.view.WordImageView) outside.findViewById(R.id.addView)).getText().toString());
        ((EditText) outside.findViewById(R.id.editView)).setText("在客户处开会");
        java.io.File photo = new java.io.File(outside.getCacheDir(), "meeting.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        outside.findViewById(R.id.addView).performClick();
        com.tormerex.cloud.feed.PartSupport.answer(outside, com.tormerex.cloud.activity.MediaProvideActivity.class, new android.content.Intent().putExtra("path", photo.getPath()));
        outside.findViewById(R.id.okView).performClick();
        StartSupport.idleUntil(outside::isFinishing);
        JSONObject punch = AttendanceSupport.state().find("attendancePunches", "UserId", ME);
        assertEquals("1", punch.getString("IsFieldLog"));
        assertEquals("在客户处开会", punch.getString("Remark"));
        assertTrue(punch.getString("GPS").startsWith("22.536"));
        assertTrue(outside.isFinishing());
        // back on the list, the field punch shows its photo, at an address that serves it
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(outside).getResultCode(), null);
        AttendanceSupport.idle(30);
        com.tormerex.cloud.view.ImageGridView photos = list.getAdapter().getView(1, null, list).findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, photos.getVisibility());
        com.tormerex.cloud.start.StartSupport.servesItsUpload(((com.tormerex.cloud.bean.Image) photos.getAdapter().getItem(0)).Url);
    }

    /** An admin explains a colleague's missed punch of yesterday: a blank reason is refused, a given one makes it normal. */
    @Test
    public void anAdminSetsAMissedPunchNormalWithAReason() throws Exception {
        String yesterday = java.time.LocalDate.now().minusDays(1).toString();
        JSONObject day = new JSONObject();
        day.put("UserId", DeviceChangeReviewTest.LI);
        day.put("Day", yesterday);
        day.put("ShiftId", "b2000000-0000-0000-0000-000000000001");
        AttendanceSupport.state().table("attendanceArrangements").add(day);
        StartSupport.logIn("13800000001", "123456");
        // as a person of the statistics' group list opens it
        android.content.Intent intent = new android.content.Intent().putExtra("userId", DeviceChangeReviewTest.LI).putExtra("dayString", yesterday);
        AttendanceDetailByUserActivity detail = Robolectric.buildActivity(AttendanceDetailByUserActivity.class, intent).setup().get();
        AttendanceSupport.idle(20);
        ListView list = AttendanceSupport.first(detail.getWindow().getDecorView(), ListView.class);
        View onDuty = list.getAdapter().getView(1, null, list);
        assertTrue(AttendanceSupport.texts(onDuty).toString(), AttendanceSupport.texts(onDuty).contains("缺卡"));

        onDuty.findViewById(R.id.changeView).performClick();
        View reason = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) reason.findViewById(R.id.editView)).setText("  ");
        reason.findViewById(R.id.okView).performClick();
        AttendanceSupport.idle(10);
        assertEquals("请输入说明原因", ShadowToast.getTextOfLatestToast());
        assertTrue(AttendanceSupport.state().where("attendancePunches", "UserId", DeviceChangeReviewTest.LI).isEmpty());

        ((EditText) reason.findViewById(R.id.editView)).setText("外出培训");
        reason.findViewById(R.id.okView).performClick();
        AttendanceSupport.idle(30);
        assertEquals("外出培训", AttendanceSupport.state().find("attendancePunches", "UserId", DeviceChangeReviewTest.LI).getString("Reason"));
        onDuty = list.getAdapter().getView(1, null, list);
        assertTrue(AttendanceSupport.texts(onDuty).toString(), AttendanceSupport.texts(onDuty).containsAll(java.util.List.of("正常", "原因：外出培训")));
    }

    /** Off duty before the shift's end (less its grace) is leaving early: the app asks first, the stand-in marks it early. */
    @Test
    public void clockingOutBeforeTheEndAsksAndIsMarkedEarly() throws Exception {
        arrange();
        JSONObject onDuty = new JSONObject();
        onDuty.put("UserId", ME);
        onDuty.put("Day", State.today());
        onDuty.put("ClockIndex", 1);
        onDuty.put("ClockTime", State.today() + " 00:00:00");
        AttendanceSupport.state().table("attendancePunches").add(onDuty);
        AttendanceSupport.openMenu("13800000001", "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = AttendanceSupport.next(AttendanceMainActivity.class);
        ListView list = main.findViewById(R.id.listView);
        View offDuty = list.getAdapter().getView(2, null, list);
        assertTrue(AttendanceSupport.texts(offDuty).toString(), AttendanceSupport.texts(offDuty).contains("早退打卡"));

        offDuty.findViewById(R.id.signinView).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AttendanceSupport.texts(ask.getWindow().getDecorView()).contains("是否确定早退打卡"));
        assertEquals(1, AttendanceSupport.state().where("attendancePunches", "UserId", ME).size());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AttendanceSupport.idle(30);
        assertEquals(2, AttendanceSupport.state().where("attendancePunches", "UserId", ME).size());
        assertTrue(AttendanceSupport.texts(list).toString(), AttendanceSupport.texts(list).containsAll(java.util.List.of("正常", "早退")));
    }

    /** The title opens the month calendar; under it, the month's planned days are tallied by shift and by rest. */
    @Test
    public void theCalendarTalliesTheMonthsShiftsAndRests() throws Exception {
        arrange();
        java.time.LocalDate today = java.time.LocalDate.now();
        JSONObject rest = new JSONObject();
        rest.put("UserId", ME);
        rest.put("Day", today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1).toString());
        rest.put("RestType", 3);
        AttendanceSupport.state().table("attendanceArrangements").add(rest);
        AttendanceSupport.openMenu("13800000001", "Attendance", AttendanceHandlerActivity.class);
        AttendanceMainActivity main = AttendanceSupport.next(AttendanceMainActivity.class);
        main.getHeadBar().findViewById(R.id.centerLayout).performClick();
        AttendanceSupport.idle(20);
        View calendar = main.findViewById(R.id.signinPickLayout);
        assertEquals("上一月", ((com.tormerex.cloud.view.WordImageView) calendar.findViewById(R.id.lastView)).getText().toString());
        assertEquals("下一月", ((com.tormerex.cloud.view.WordImageView) calendar.findViewById(R.id.nextView)).getText().toString());
        assertTrue(AttendanceSupport.texts(calendar).toString(), AttendanceSupport.texts(calendar)
                .containsAll(java.util.List.of(today.getMonthValue() + "月份班次小计", "全天:1天", "休息:1天")));
    }
}
