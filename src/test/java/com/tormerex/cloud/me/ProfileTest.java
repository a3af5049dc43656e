package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.activity.QrCodeCardActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.activity.VerifyPhoneActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.LunarView.view.GregorianLunarCalendarView;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** The me tab's name opens my profile, which shows the server's data; a store manager sets a date on it and opens his QR card; a new user changes his head and birthday and verifies his phone. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static Server server;

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void myProfileShowsAndSetsTheHealthCertificateDate() throws Exception {
        MainActivity main = PartSupport.openMain("13800000003", R.id.rb_footbar_my);
        main.findViewById(R.id.tv_name).performClick();
        UserInfoActivity profile = PartSupport.open(UserInfoActivity.class, PartSupport.started(main, UserInfoActivity.class));
        assertTrue(StartSupport.idleUntil(() -> "王店长".equals(((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString())));
        assertEquals("13800000003", ((TextView) profile.findViewById(R.id.tv_login_account)).getText().toString());

        profile.findViewById(R.id.rl_health_time).performClick();
        PartSupport.inDialog(DatePicker.class).updateDate(2027, 2, 9);
        PartSupport.confirm(0);
        assertTrue(StartSupport.idleUntil(() -> "2027-03-09".equals(((TextView) profile.findViewById(R.id.tv_health_time)).getText().toString())));
        assertEquals("2027-03-09", server.state().user("a0000000-0000-0000-0000-000000000003").getString("HealthDay"));

        profile.getHeadBar().findViewById(R.id.rightView).performClick();
        QrCodeCardActivity card = PartSupport.open(QrCodeCardActivity.class, PartSupport.started(profile, QrCodeCardActivity.class));
        assertEquals("王店长", ((TextView) card.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(card.findViewById(R.id.iv_coder).getHeight() > 0);
    }

    @Test
    public void iChangeMyHeadAndBirthdayAndVerifyMyPhone() throws Exception {
        JSONObject me = server.state().insert("users", JSON.parseObject("{Id:'a0000000-0000-0000-0000-000000000095',LoginName:'13800000095',Password:'123456',"
                + "UserName:'周待验',TenantId:'f0000000-0000-0000-0000-000000000002',OrgId:'d0000000-0000-0000-0000-000000000004',PositionId:'90000000-0000-0000-0000-000000000005',RoleId:'employee',"
                + "IsFreeze:0,IsDimission:0,HeadIco:'',IsRealPhone:false}"));
        MainActivity main = PartSupport.openMain("13800000095", R.id.rb_footbar_my);
        main.findViewById(R.id.tv_name).performClick();
        UserInfoActivity profile = PartSupport.open(UserInfoActivity.class, PartSupport.started(main, UserInfoActivity.class));
        assertTrue(StartSupport.idleUntil(() -> profile.findViewById(R.id.tv_account_verify).getVisibility() == View.VISIBLE));
        File photo = new File(profile.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.iv_head).performClick();
        PartSupport.choose(1);
        PartSupport.answer(profile, MediaProvideActivity.class, new Intent().putExtra("path", photo.getPath()));
        assertTrue(StartSupport.idleUntil(() -> !me.getString("HeadIco").isEmpty()));
        // the head names the uploaded image where it is stored
        assertTrue(me.getString("HeadIco"), me.getString("HeadIco").startsWith("/example-bucket/Person/"));
        assertNotNull(server.oss().get("example-bucket", me.getString("HeadIco").substring("/example-bucket/".length())));

        profile.findViewById(R.id.rl_birthday).performClick();
        Calendar birthday = Calendar.getInstance();
        birthday.set(1995, Calendar.MAY, 20);
        PartSupport.inDialog(GregorianLunarCalendarView.class).init(birthday, true);
        PartSupport.confirm(0);
        assertTrue(StartSupport.idleUntil(() -> "1995-05-20".equals(((TextView) profile.findViewById(R.id.tv_birthday)).getText().toString())));
        assertEquals("1995-05-20", me.getString("Birthday"));

        profile.findViewById(R.id.tv_login_account).performClick();
        Intent request = PartSupport.started(profile, VerifyPhoneActivity.class);
        VerifyPhoneActivity verify = PartSupport.open(VerifyPhoneActivity.class, request);
        verify.findViewById(R.id.getCodeView).performClick();
        assertTrue(StartSupport.idleUntil(() -> server.state().codes.containsKey("13800000095")));
        ((EditText) verify.findViewById(R.id.codeView)).setText(server.state().codes.get("13800000095"));
        verify.findViewById(R.id.verityView).performClick();
        assertTrue(StartSupport.idleUntil(verify::isFinishing));
        assertTrue(me.getBooleanValue("IsRealPhone"));
        PartSupport.handBack(profile, request, verify);
        assertEquals(View.GONE, profile.findViewById(R.id.tv_account_verify).getVisibility());
        server.state().table("users").remove(me); // no other test counts this user among the store's staff
    }
}
