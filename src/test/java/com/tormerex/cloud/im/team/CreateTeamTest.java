package com.tormerex.cloud.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.team.model.Team;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.TeamMessageActivity;
import com.tormerex.cloud.module.organization.activity.ContactsMainActivity;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** The messages tab's "发起群聊": people picked in the contact picker become a group, whose chat opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest {

    @BeforeClass
    public static void server() throws Exception {
        TeamSupport.startServer();
    }

    private ActivityController<MainActivity> main;

    @After
    public void logOut() {
        main.pause().stop().destroy();
        StartSupport.stopServices();
        UserCache.clear();
    }

    @Test
    public void pickedPeopleBecomeAGroupAndItsChatOpens() throws Exception {
        TeamSupport.logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = this.main.get();
        main.findViewById(R.id.rb_footbar_group).performClick();
        TeamSupport.idle();
        main.findViewById(R.id.recent_create_team).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactsMainActivity.class.getName(), picker.intent.getComponent().getClassName());

        ContactsMainActivity contacts = Robolectric.buildActivity(ContactsMainActivity.class, picker.intent).setup().get();
        contacts.findViewById(R.id.orgLayout).performClick();
        ShadowActivity.IntentForResult tree = shadowOf(contacts).getNextStartedActivityForResult();
        assertEquals(OrganizationActivity.class.getName(), tree.intent.getComponent().getClassName());
        // the org tree's answer: two colleagues ticked
        Intent ticked = new Intent().putExtra("selectUsers", new ArrayList<>(Arrays.asList(
                new SUser("a0000000-0000-0000-0000-000000000002", "李经理", null),
                new SUser("a0000000-0000-0000-0000-000000000003", "王店长", null))));
        shadowOf(contacts).receiveResult(tree.intent, Activity.RESULT_OK, ticked);
        contacts.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

        Intent[] next = new Intent[1];
        StartSupport.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(TeamMessageActivity.class.getName()));
        assertEquals(TeamMessageActivity.class.getName(), next[0].getComponent().getClassName());
        Team team = NimState.teams.get(next[0].getStringExtra("account"));
        assertEquals("张总的群", team.getName());
        assertEquals(3, NimState.members(team.getId()).size());
        assertTrue(NimState.member(team.getId(), TeamSupport.WANG) != null);
    }
}
