package com.tormerex.cloud.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.io.File;

/** A field sign-in where the phone is, with a remark and a photo: the background task uploads and sends it, today's list shows it. */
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
        assertEquals("拍照", ((com.tormerex.cloud.view.WordImageView) create.findViewById(R.id.addView)).getText().toString());
        ((EditText) create.findViewById(R.id.editView)).setText("拜访客户");
        File photo = com.tormerex.cloud.start.StartSupport.picture(create, "door.png");
        create.findViewById(R.id.addView).performClick();
        // the camera's part: the photo taken
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        create.findViewById(R.id.okView).performClick();
        java.util.List<JSONObject> records = AttendanceSupport.state().table("signInRecords");
        assertTrue(com.tormerex.cloud.start.StartSupport.idleUntil(() -> !records.isEmpty()));

        JSONObject record = AttendanceSupport.state().find("signInRecords", "UserId", ClockInTest.ME);
        assertEquals("拜访客户", record.getString("note"));
        assertTrue(record.getString("gps").startsWith("22.534"));
        assertEquals(1, record.getJSONArray("pics").size());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        android.app.Dialog success = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(java.util.List.of("我知道了"), com.tormerex.cloud.wallet.JobSupport.words(success.getWindow().getDecorView(), R.id.iv_i_know));
        success.findViewById(R.id.iv_i_know).performClick();
        assertTrue(!success.isShowing());
        AttendanceSupport.idle(20);
        ListView list = main.findViewById(R.id.recyclerView);
        assertTrue(AttendanceSupport.texts(list).toString(), AttendanceSupport.texts(list).containsAll(java.util.List.of("今日你已签到1次", "备注：拜访客户")));
        // the row shows the photo from its address on the stand-in, which gives the uploaded picture
        com.tormerex.cloud.view.ImageGridView pictures = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.sgv_img);
        String url = ((com.tormerex.cloud.bean.Picture) pictures.getAdapter().getItem(0)).PicUrl;
        Bitmap shown = android.graphics.BitmapFactory.decodeStream(new java.net.URL(url).openStream());
        assertEquals(url, "40x30", shown.getWidth() + "x" + shown.getHeight());
    }
}
