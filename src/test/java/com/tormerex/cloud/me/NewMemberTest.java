package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.NewMemberListActivity;
import com.tormerex.cloud.activity.NewMemberVerifyActivity;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The admin's "认证新成员": a waiting join request is listed; refused, or agreed with department, position and role; then shown as such. */
@RunWith(RobolectricTestRunner.class)
public class NewMemberTest {
    private static Server server;
    private static NewMemberListActivity screen;

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /** A waiting join request of a new user by this name; the admin's 认证新成员 list showing it. */
    private static ListView openRequests(String name, String login, JSONObject request) throws InterruptedException {
        JSONObject user = server.state().insert("users", JSON.parseObject("{\"LoginName\":\"" + login + "\",\"Password\":\"123456\","
                + "\"UserName\":\"" + name + "\",\"RoleId\":\"employee\",\"IsFreeze\":0,\"IsDimission\":0,\"HeadIco\":\"\"}"));
        request.putAll(JSON.parseObject("{\"TenantId\":\"f0000000-0000-0000-0000-000000000001\","
                + "\"RegisterStatus\":\"0\",\"InviterId\":\"a0000000-0000-0000-0000-000000000003\",\"InviterTime\":\"2026-01-05 09:00:00\",\"Hidden\":false}"));
        request.put("RegisterId", "80000000-0000-0000-0000-0000000000" + login.substring(9));
        request.put("UserId", user.getString("Id"));
        server.state().table("registrations").add(request);
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_my);
        main.findViewById(R.id.rl_verify_new_member).performClick();
        screen = PartSupport.open(NewMemberListActivity.class, PartSupport.started(main, NewMemberListActivity.class));
        ListView list = PartSupport.find(screen.getWindow().getDecorView(), ListView.class);
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains(name)));
        return list;
    }

    @Test
    public void refuseAJoinRequest() throws Exception {
        JSONObject request = new JSONObject();
        ListView list = openRequests("郑申请", "13800000097", request);

        PartSupport.row(list, "郑申请").findViewById(R.id.bt_refuse).performClick();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("张总已拒绝")));
        assertEquals("2", request.getString("RegisterStatus"));
        server.state().table("registrations").remove(request);
    }

    @Test
    public void agreeWithDepartmentPositionAndRole() throws Exception {
        JSONObject request = new JSONObject();
        ListView list = openRequests("吴新同事", "13800000096", request);
        PartSupport.row(list, "吴新同事").findViewById(R.id.bt_agree).performClick();
        Intent toVerify = PartSupport.started(screen, NewMemberVerifyActivity.class);
        NewMemberVerifyActivity verify = PartSupport.open(NewMemberVerifyActivity.class, toVerify);
        verify.findViewById(R.id.okButton).performClick();
        assertEquals("请选择部门", ShadowToast.getTextOfLatestToast());

        verify.findViewById(R.id.orgLayout).performClick();
        OrgNode org = new OrgNode();
        org.Id = "d0000000-0000-0000-0000-000000000002";
        org.Name = "运营部";
        org.Catgory = 1;
        PartSupport.answer(verify, OrganizationActivity.class, new Intent().putExtra("selectOrg", org));
        verify.findViewById(R.id.posLayout).performClick();
        PartSupport.answer(verify, ContactsPositionActicity.class, new Intent().putExtra("selectPosition", new Position("90000000-0000-0000-0000-000000000002", "运营经理")));
        verify.findViewById(R.id.roleLayout).performClick();
        PartSupport.choose(2);
        verify.findViewById(R.id.okButton).performClick();
        assertTrue(StartSupport.idleUntil(verify::isFinishing));
        assertEquals("吴新同事已加入" + server.state().nameOf("tenants", "f0000000-0000-0000-0000-000000000001"), ShadowToast.getTextOfLatestToast());
        JSONObject user = server.state().user(request.getString("UserId"));
        assertEquals("d0000000-0000-0000-0000-000000000002", user.getString("OrgId"));
        assertEquals("employee", user.getString("RoleId"));

        PartSupport.handBack(screen, toVerify, verify);
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("张总已同意")));
        server.state().table("registrations").remove(request);
    }
}
