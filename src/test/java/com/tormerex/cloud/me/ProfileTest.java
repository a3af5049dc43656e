package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The me tab's name opens my profile, which shows the server's data; a store manager sets a date on it. */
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
    }
}
