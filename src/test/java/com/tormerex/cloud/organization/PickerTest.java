package com.tormerex.cloud.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.notice.activity.NoticeCreateActivity;
import com.tormerex.cloud.module.notice.activity.NoticeListActivity;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.organization.activity.ContactsMainActivity;
import com.tormerex.cloud.module.organization.activity.ContactsRecentActivity;
import com.tormerex.cloud.module.organization.activity.ContactsRoleActivity;
import com.tormerex.cloud.module.organization.activity.ContactsTeamActivity;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.module.organization.activity.StoresMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The picker a form opens: the people, departments and roles (the caller's company's) it hands back; the most people it allows. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() {
        OrgSupport.logOut();
    }

    @Test
    public void aRoleAndADepartmentPickedAreTheSelectionHandedBack() throws Exception {
        OrgSupport.logIn();
        ContactsMainActivity picker = OrgSupport.open(ContactsMainActivity.class, ContactsIntents.createMixChooseIntent(
                RuntimeEnvironment.getApplication(), "发起群聊", null, null, null, null, null, null, null, null, null));

        picker.findViewById(R.id.roleLayout).performClick();
        Intent toRoles = shadowOf(picker).getNextStartedActivityForResult().intent;
        ContactsRoleActivity roles = OrgSupport.open(ContactsRoleActivity.class, toRoles);
        assertTrue(OrgSupport.waitFor(roles, "管理者"));
        assertTrue(OrgSupport.texts(roles.getWindow().getDecorView()).containsAll(List.of("企业管理员", "员工")));
        OrgSupport.row(roles.findViewById(R.id.refreshLayout), "管理者").findViewById(R.id.contentLayout).performClick();
        roles.getHeadBar().findViewById(R.id.rightView).performClick();
        OrgSupport.back(picker, toRoles, roles);

        picker.findViewById(R.id.orgLayout).performClick();
        Intent toTree = shadowOf(picker).getNextStartedActivityForResult().intent;
        OrganizationActivity tree = OrgSupport.open(OrganizationActivity.class, toTree);
        assertTrue(OrgSupport.waitFor(tree, "人事部"));
        OrgSupport.row(tree.getWindow().getDecorView(), "人事部").findViewById(R.id.contentLayout).performClick();
        tree.findViewById(R.id.okView).performClick();
        OrgSupport.back(picker, toTree, tree);
        assertTrue(OrgSupport.texts(picker.findViewById(R.id.listView)).containsAll(List.of("管理者", "人事部")));

        picker.getHeadBar().findViewById(R.id.rightView).performClick();
        List<SUser> users = new ArrayList<>();
        List<OrgNode> orgs = new ArrayList<>();
        List<PositionOrgNode> positions = new ArrayList<>();
        List<Role> picked = new ArrayList<>();
        ContactsIntents.readSelection(users, orgs, positions, picked, shadowOf(picker).getResultIntent());
        assertEquals("已选择1个组织部门,1个角色", ContactsIntents.describeSelection(users, orgs, positions, picked));
        assertEquals("manager", picked.get(0).Id);

        // another company's admin is offered its own company's roles alone
        OrgSupport.logOut();
        StartSupport.logIn(StartSupport.otherCompany(), "123456");
        ContactsRoleActivity theirs = OrgSupport.open(ContactsRoleActivity.class, toRoles);
        assertTrue(OrgSupport.waitFor(theirs, "企业管理员"));
        assertFalse(OrgSupport.texts(theirs.getWindow().getDecorView()).contains("管理者"));
    }

    /** The notice's 发布范围 offers 全选 where there is something to take: not among no recent contacts or no groups; among recent contacts it takes them all. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void selectAllIsOfferedWhereThereIsSomethingToTake() throws Exception {
        NoticeListActivity list = JobSupport.follow(JobSupport.openMenu("13800000003", "Notice"), NoticeListActivity.class);
        JobSupport.touch(list.getHeadBar().findViewById(R.id.rightView));
        NoticeCreateActivity create = JobSupport.follow(list, NoticeCreateActivity.class);
        JobSupport.touch(create.findViewById(R.id.tv_range));
        ContactsMainActivity picker = JobSupport.follow(create, ContactsMainActivity.class);
        JobSupport.touch(picker.findViewById(R.id.recentLayout));
        ContactsRecentActivity none = JobSupport.follow(picker, ContactsRecentActivity.class);
        assertFalse(none.findViewById(R.id.cb_selectAll).isShown());
        JobSupport.touch(picker.findViewById(R.id.teamLayout));
        ContactsTeamActivity groups = JobSupport.follow(picker, ContactsTeamActivity.class);
        assertFalse(groups.findViewById(R.id.cb_selectAll).isShown());

        // 张总, picked from the tree, is a recent contact: 全选 takes him
        JobSupport.touch(picker.findViewById(R.id.orgLayout));
        OrganizationActivity tree = JobSupport.follow(picker, OrganizationActivity.class);
        assertTrue(OrgSupport.waitFor(tree, "张总"));
        OrgSupport.row(tree.getWindow().getDecorView(), "张总").findViewById(R.id.contentLayout).performClick();
        JobSupport.touch(tree.findViewById(R.id.okView));
        JobSupport.returnTo(picker, tree);
        JobSupport.touch(picker.findViewById(R.id.recentLayout));
        ContactsRecentActivity recent = JobSupport.follow(picker, ContactsRecentActivity.class);
        CheckBox all = recent.findViewById(R.id.cb_selectAll);
        JobSupport.touch(recent.findViewById(R.id.contentLayout));
        JobSupport.touch(all);
        assertTrue(all.isChecked());
        JobSupport.touch(recent.getHeadBar().findViewById(R.id.rightView));
        assertEquals(List.of("a0000000-0000-0000-0000-000000000001"), shadowOf(recent).getResultIntent().getStringArrayListExtra("selectIds"));
    }

    @Test
    public void aPickerForAtMostOnePersonRefusesTheSecond() throws Exception {
        OrgSupport.logIn();
        Intent range = ContactsIntents.createRangeUserChooseIntent(RuntimeEnvironment.getApplication(), "选择", false, false, false,
                new ArrayList<>(), null, 0, 1);
        ContactsMainActivity picker = OrgSupport.open(ContactsMainActivity.class, range);
        picker.findViewById(R.id.orgLayout).performClick();
        OrganizationActivity tree = OrgSupport.open(OrganizationActivity.class, shadowOf(picker).getNextStartedActivityForResult().intent);
        OrgSupport.row(tree.getWindow().getDecorView(), "运营部");
        assertTrue(OrgSupport.waitFor(tree, "张总"));
        OrgSupport.row(tree.getWindow().getDecorView(), "张总").findViewById(R.id.contentLayout).performClick();
        OrgSupport.row(tree.getWindow().getDecorView(), "一号店").findViewById(R.id.levelView).performClick();
        assertTrue(OrgSupport.waitFor(tree, "王店长"));
        OrgSupport.row(tree.getWindow().getDecorView(), "王店长").findViewById(R.id.contentLayout).performClick();
        assertEquals("最大选择人数为1人", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(1/1)", ((TextView) tree.findViewById(R.id.okView)).getText().toString());
    }

    /** In the tree, a colleague picked in a department opened after a store's level was visited counts beside that store. */
    @Test
    public void aColleagueBesideAVisitedStoreIsCounted() throws Exception {
        OrgSupport.logIn();
        ContactsMainActivity picker = OrgSupport.open(ContactsMainActivity.class, ContactsIntents.createMixChooseIntent(
                RuntimeEnvironment.getApplication(), "发起群聊", null, null, null, null, null, null, null, null, null));
        picker.findViewById(R.id.orgLayout).performClick();
        OrganizationActivity tree = OrgSupport.open(OrganizationActivity.class, shadowOf(picker).getNextStartedActivityForResult().intent);
        assertTrue(OrgSupport.waitFor(tree, "一号店"));
        OrgSupport.row(tree.getWindow().getDecorView(), "一号店").findViewById(R.id.levelView).performClick();
        assertTrue(OrgSupport.waitFor(tree, "王店长"));
        ((TabLayout) tree.findViewById(R.id.tabView)).getTabAt(1).select();
        OrgSupport.row(tree.getWindow().getDecorView(), "一号店").findViewById(R.id.contentLayout).performClick();
        OrgSupport.row(tree.getWindow().getDecorView(), "运营部").findViewById(R.id.levelView).performClick();
        assertTrue(OrgSupport.waitFor(tree, "李经理"));
        OrgSupport.row(tree.getWindow().getDecorView(), "李经理").findViewById(R.id.contentLayout).performClick();
        assertEquals("已选择1人,1个门店", ((TextView) tree.findViewById(R.id.selectInfoView)).getText().toString());
    }

    /** The stores' picker, opened with both stores of the head office picked, shows the head office ticked; unticking it unpicks them. */
    @Test
    public void aHeadOfficeWithAllItsStoresPickedUnticksThemAll() throws Exception {
        OrgSupport.logIn();
        StoresMainActivity stores = OrgSupport.open(StoresMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoresMainActivity.class).putExtra("selectMode", true)
                .putStringArrayListExtra("selectIds", new ArrayList<>(List.of("f0000000-0000-0000-0000-000000000002", "f0000000-0000-0000-0000-000000000003"))));
        assertTrue(OrgSupport.waitFor(stores, "二号店"));
        ArrayList<View> named = new ArrayList<>();
        stores.getWindow().getDecorView().findViewsWithText(named, "集团总部", View.FIND_VIEWS_WITH_TEXT);
        CheckBox headOffice = ((View) named.get(0).getParent()).findViewById(R.id.checkView);
        assertTrue(headOffice.isChecked());
        headOffice.performClick();
        stores.findViewById(R.id.okView).performClick();
        assertEquals(List.of(), shadowOf(stores).getResultIntent().getStringArrayListExtra("selectIds"));
    }
}
