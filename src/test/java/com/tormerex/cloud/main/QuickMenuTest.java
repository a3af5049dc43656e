package com.tormerex.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CreateMenuActivity;
import com.tormerex.cloud.activity.InviteWorkMatesActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.module.schedule.activity.CreateOrModifyScheduleActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The "+" quick menu: the server's quick menus and "invite", each starting its screen. */
@RunWith(RobolectricTestRunner.class)
public class QuickMenuTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        MainSupport.logOut();
    }

    /** Opens the quick menu from the main screen, taps the entry and hands its result back to the main screen. */
    private static void choose(MainActivity main, String entry) throws InterruptedException {
        main.findViewById(R.id.addView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateMenuActivity.class.getName(), request.intent.getComponent().getClassName());
        CreateMenuActivity menu = MainSupport.open(CreateMenuActivity.class, request.intent);
        View item = MainSupport.withText(menu.getWindow().getDecorView(), entry);
        assertNotNull(entry + " not in " + MainSupport.texts(menu.getWindow().getDecorView()), item);
        ((View) item.getParent()).performClick();
        MainSupport.idle(10);
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        shadowOf(main).receiveResult(request.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    @Test
    public void quickMenuEntriesStartTheirScreens() throws Exception {
        MainActivity main = MainSupport.openMain().get();

        choose(main, "记备忘");
        Intent memo = MainSupport.started(main, CreateOrModifyScheduleActivity.class);
        assertNotNull(memo);

        choose(main, "邀请同事");
        Intent invite = MainSupport.started(main, InviteWorkMatesActivity.class);
        assertNotNull(invite);
        assertTrue(!MainSupport.open(InviteWorkMatesActivity.class, invite).isFinishing());
    }
}
