package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.NewMemberListActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The admin's "认证新成员": a waiting join request is listed, refused, and then shown as refused. */
@RunWith(RobolectricTestRunner.class)
public class NewMemberTest {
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
    public void refuseAJoinRequest() throws Exception {
        JSONObject user = server.state().insert("users", JSON.parseObject("{\"LoginName\":\"13800000097\",\"Password\":\"123456\","
                + "\"UserName\":\"郑申请\",\"RoleId\":\"employee\",\"IsFreeze\":0,\"IsDimission\":0,\"HeadIco\":\"\"}"));
        JSONObject request = JSON.parseObject("{\"RegisterId\":\"80000000-0000-0000-0000-000000000097\",\"TenantId\":\"f0000000-0000-0000-0000-000000000001\","
                + "\"RegisterStatus\":\"0\",\"InviterId\":\"a0000000-0000-0000-0000-000000000003\",\"InviterTime\":\"2026-01-05 09:00:00\",\"Hidden\":false}");
        request.put("UserId", user.getString("Id"));
        server.state().table("registrations").add(request);
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_my);
        main.findViewById(R.id.rl_verify_new_member).performClick();
        NewMemberListActivity screen = PartSupport.open(NewMemberListActivity.class, PartSupport.started(main, NewMemberListActivity.class));
        ListView list = PartSupport.find(screen.getWindow().getDecorView(), ListView.class);
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("郑申请")));

        PartSupport.row(list, "郑申请").findViewById(R.id.bt_refuse).performClick();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("张总已拒绝")));
        assertEquals("2", request.getString("RegisterStatus"));
        server.state().table("registrations").remove(request);
    }
}
