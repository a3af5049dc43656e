package com.tormerex.cloud.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.module.organization.activity.ContactsSearchActivity;
import com.tormerex.cloud.im.P2PMessageActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.core.view.SearchView;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The directory ("组织架构"): the org tree, a department's people and their positions, a tapped colleague's chat. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() {
        OrgSupport.logOut();
    }

    @Test
    public void theMenuBrowsesTheOrgTreeAndATappedColleagueOpensHisChat() throws Exception {
        OrgSupport.logIn();
        assertTrue(StartSupport.idleUntil(() -> NimState.status == StatusCode.LOGINED));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MenuEntry.openMenu(home, new Menu("组织架构", "Organization"));
        Intent entry = OrgSupport.next(home);
        assertEquals(OrganizationActivity.class.getName(), entry.getComponent().getClassName());
        OrganizationActivity tree = OrgSupport.open(OrganizationActivity.class, entry);
        assertEquals("联系人", tree.getHeadBar().getTitleView().getText().toString());
        assertTrue(OrgSupport.texts(tree.getWindow().getDecorView()).toString(), OrgSupport.waitFor(tree, "运营部"));
        assertTrue(OrgSupport.texts(tree.getWindow().getDecorView()).containsAll(List.of("人事部", "一号店", "张总")));

        OrgSupport.row(tree.getWindow().getDecorView(), "运营部").findViewById(R.id.levelView).performClick();
        assertTrue(OrgSupport.waitFor(tree, "李经理"));
        assertTrue(OrgSupport.texts(tree.getWindow().getDecorView()).contains("运营经理"));
        // outside select mode the tapped colleague is not handed back: his chat opens and the directory stays
        OrgSupport.row(tree.getWindow().getDecorView(), "李经理").findViewById(R.id.contentLayout).performClick();
        Intent[] chat = new Intent[1];
        assertTrue(StartSupport.idleUntil(() -> (chat[0] = OrgSupport.next(tree)) != null
                && chat[0].getComponent().getClassName().equals(P2PMessageActivity.class.getName())));
        assertEquals("a0000000000000000000000000000002", chat[0].getStringExtra("account"));
        assertFalse(tree.isFinishing());
    }

    @Test
    public void searchByPhoneFindsAColleagueAndOpensAChatWithHim() throws Exception {
        OrgSupport.logIn();
        assertTrue(StartSupport.idleUntil(() -> NimState.status == StatusCode.LOGINED));
        OrganizationActivity tree = OrgSupport.open(OrganizationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class));
        tree.findViewById(R.id.searchView).performClick();
        ContactsSearchActivity search = OrgSupport.open(ContactsSearchActivity.class,
                shadowOf(tree).getNextStartedActivityForResult().intent);
        ((SearchView) search.findViewById(R.id.searchView)).setText("13800000003");
        assertTrue(OrgSupport.waitFor(search, "王店长"));
        List<String> found = OrgSupport.texts(search.findViewById(R.id.refreshLayout));
        assertTrue(found.toString(), found.contains("店长") && !found.contains("李经理"));

        OrgSupport.row(search.findViewById(R.id.refreshLayout), "王店长").findViewById(R.id.contentLayout).performClick();
        Intent[] chat = new Intent[1];
        assertTrue(StartSupport.idleUntil(() -> (chat[0] = OrgSupport.next(search)) != null
                && chat[0].getComponent().getClassName().equals(P2PMessageActivity.class.getName())));
        assertEquals("a0000000000000000000000000000003", chat[0].getStringExtra("account"));
    }
}
