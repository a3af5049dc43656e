package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddContactsActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.organization.OrgSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.core.view.SearchView;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding a contact (an older screen nothing opens; started as the system would): found by phone, checked, added. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    private static final String BOSS = "a0000000-0000-0000-0000-000000000001";
    private static final String ZHAO = "a0000000000000000000000000000004";

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() throws Exception {
        OrgSupport.logOut();
        com.netease.nimlib.local.NimState.friends.clear();
        StartSupport.startServer().state().table("friends").removeIf(row -> State.sameValue(row.get("UserId"), BOSS));
    }

    @Test
    public void aColleagueFoundByPhoneIsAddedAsContact() throws Exception {
        OrgSupport.logIn();
        AddContactsActivity screen = OrgSupport.open(AddContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddContactsActivity.class));
        SearchView searchView = screen.findViewById(R.id.searchView);
        searchView.setText("13800000004");
        searchView.findViewById(R.id.searchCommitView).performClick();
        assertTrue(OrgSupport.waitFor(screen, "共搜索到1条结果"));
        assertTrue(OrgSupport.texts(screen.findViewById(R.id.refreshLayout)).contains("赵小二"));

        screen.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("对不起，您还没有选择要添加的人", ShadowToast.getTextOfLatestToast());

        OrgSupport.row(screen.findViewById(R.id.refreshLayout), "赵小二").findViewById(R.id.cb_select).performClick();
        screen.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(StartSupport.idleUntil(screen::isFinishing));
        assertEquals("成功添加1个联系人", ShadowToast.getTextOfLatestToast());
        assertEquals("a0000000-0000-0000-0000-000000000004",
                StartSupport.startServer().state().find("friends", "UserId", BOSS).getString("FriendUserId"));
        assertTrue(NIMTool.isFriend(ZHAO));
    }

    /** Contacts and checked people together stay under 200: with 199 contacts the second check is refused. */
    @Test
    public void noMoreThan200Contacts() throws Exception {
        OrgSupport.logIn();
        for (int i = 0; i < 199; i++) {
            com.netease.nimlib.local.NimState.friends.put("f" + i, new com.netease.nimlib.sdk.friend.model.Friend("f" + i));
        }
        AddContactsActivity screen = OrgSupport.open(AddContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddContactsActivity.class));
        SearchView searchView = screen.findViewById(R.id.searchView);
        searchView.setText("138000000");
        searchView.findViewById(R.id.searchCommitView).performClick();
        assertTrue(StartSupport.idleUntil(() -> OrgSupport.row(screen.findViewById(R.id.refreshLayout), "王店长") != null));
        android.widget.CheckBox li = OrgSupport.row(screen.findViewById(R.id.refreshLayout), "李经理").findViewById(R.id.cb_select);
        android.widget.CheckBox wang = OrgSupport.row(screen.findViewById(R.id.refreshLayout), "王店长").findViewById(R.id.cb_select);
        li.performClick();
        wang.performClick();
        assertEquals("联系人总数不能超过200上限！", ShadowToast.getTextOfLatestToast());
        assertTrue(li.isChecked());
        assertTrue(!wang.isChecked());
    }
}
