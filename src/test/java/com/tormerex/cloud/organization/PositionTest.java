package com.tormerex.cloud.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Staff by position: a position's holders in a store, a store's position as receivers; a person moved to another position. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    private static final String QIAN = "a0000000-0000-0000-0000-000000000005";

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() {
        OrgSupport.logOut();
    }

    @Test
    public void aStoresManagersArePickedAsShareReceiversByPosition() throws Exception {
        OrgSupport.logIn();
        ShareToContactsActivity share = OrgSupport.open(ShareToContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareToContactsActivity.class).putExtra("isShowPosition", true));
        share.findViewById(R.id.positionLayout).performClick();
        Intent toPositions = shadowOf(share).getNextStartedActivityForResult().intent;
        ContactsPositionActicity positions = OrgSupport.open(ContactsPositionActicity.class, toPositions);
        assertTrue(OrgSupport.waitFor(positions, "服务员"));
        List<String> shown = OrgSupport.texts(positions.findViewById(R.id.refreshLayout));
        assertEquals(shown.toString(), 1, shown.stream().filter("店长"::equals).count());
        OrgSupport.tap(positions.findViewById(R.id.refreshLayout), "店长");

        Intent toTree = shadowOf(positions).getNextStartedActivityForResult().intent;
        OrganizationActivity tree = OrgSupport.open(OrganizationActivity.class, toTree);
        assertTrue(OrgSupport.waitFor(tree, "一号店"));
        OrgSupport.row(tree.getWindow().getDecorView(), "一号店").findViewById(R.id.levelView).performClick();
        assertTrue(OrgSupport.waitFor(tree, "王店长"));
        assertFalse(OrgSupport.texts(tree.getWindow().getDecorView()).contains("赵小二"));
        tree.onBackPressed();
        assertTrue(OrgSupport.waitFor(tree, "一号店"));
        OrgSupport.row(tree.getWindow().getDecorView(), "一号店").findViewById(R.id.contentLayout).performClick();
        tree.findViewById(R.id.okView).performClick();
        OrgSupport.back(positions, toTree, tree);
        OrgSupport.back(share, toPositions, positions);
        assertTrue(OrgSupport.texts(share.findViewById(R.id.listView)).contains("一号店-店长"));
    }

    @Test
    public void aWaiterMadeStoreManagerIsStoredSo() throws Exception {
        OrgSupport.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsPositionActicity.class)
                .putExtra("title", "选择岗位").putExtra("modifyPosition", true).putExtra("userId", QIAN)
                .putExtra("selectOrg", new OrgNode("d0000000-0000-0000-0000-000000000005", "二号店", 3));
        ContactsPositionActicity positions = OrgSupport.open(ContactsPositionActicity.class, intent);
        assertTrue(OrgSupport.waitFor(positions, "服务员"));
        assertFalse(OrgSupport.texts(positions.findViewById(R.id.refreshLayout)).contains("总经理"));
        OrgSupport.tap(positions.findViewById(R.id.refreshLayout), "店长");
        Intent[] next = new Intent[1];
        assertTrue(StartSupport.idleUntil(() -> (next[0] = OrgSupport.next(positions)) != null));
        assertEquals(UserInfoActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("店长", next[0].getStringExtra("positionName"));
        assertEquals("90000000-0000-0000-0000-000000000006",
                StartSupport.startServer().state().user(QIAN).getString("PositionId"));
    }
}
