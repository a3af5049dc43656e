package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A colleague's profile as contacts and chats open it: call, and the admin sets one who left as left (freeze). */
@RunWith(RobolectricTestRunner.class)
public class ColleagueProfileTest {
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
    public void callAndFreezeAColleagueWhoLeft() throws Exception {
        JSONObject leaving = server.state().insert("users", JSON.parseObject("{\"LoginName\":\"13800000099\",\"Password\":\"123456\","
                + "\"UserName\":\"周离职\",\"TenantId\":\"f0000000-0000-0000-0000-000000000001\",\"OrgId\":\"d0000000-0000-0000-0000-000000000002\","
                + "\"PositionId\":\"90000000-0000-0000-0000-000000000002\",\"RoleId\":\"employee\",\"IsFreeze\":0,\"IsDimission\":1,\"HeadIco\":\"\"}"));
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_my);
        UserProfileLauncher.openUserInfo(main, leaving.getString("Id"));
        UserInfoActivity profile = PartSupport.open(UserInfoActivity.class, PartSupport.started(main, UserInfoActivity.class));
        assertTrue(StartSupport.idleUntil(() -> "周离职".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString())));

        profile.findViewById(R.id.callPhone).performClick();
        PartSupport.confirm(0);
        Intent dial;
        do {
            dial = shadowOf(profile).getNextStartedActivity();
            } while (!Intent.ACTION_DIAL.equals(dial.getAction()));
        assertEquals("tel:13800000099", dial.getDataString());

        profile.findViewById(R.id.set_leave).performClick();
        PartSupport.confirm(0);
        assertTrue(StartSupport.idleUntil(profile::isFinishing));
        assertEquals(1, leaving.getIntValue("IsFreeze"));
    }
}
