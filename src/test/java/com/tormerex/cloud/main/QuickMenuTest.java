package com.tormerex.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CreateMenuActivity;
import com.tormerex.cloud.activity.InviteWorkMatesActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.schedule.activity.CreateOrModifyScheduleActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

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

    /** An employee's "+" menu and to-do cards are those of the parts his role's menus hold; the custom modules his company's. */
    @Test
    public void quickMenusAndToDosFollowTheRolesMenus() throws Exception {
        JSONObject notices = StartSupport.startServer().state().find("menus", "MenuKey", "Notice");
        notices.put("Roles", List.of("admin"));
        try {
            MainActivity main = MainSupport.openMain("13800000004").get();
            List<String> todos = MainSupport.texts(MainSupport.home(main).getView().findViewById(R.id.toDoListView));
            assertTrue(todos.toString(), todos.contains("审批") && !todos.contains("通知"));
            main.findViewById(R.id.addView).performClick();
            CreateMenuActivity menu = MainSupport.open(CreateMenuActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
            List<String> quick = MainSupport.texts(menu.getWindow().getDecorView());
            assertTrue(quick.toString(), quick.contains("记备忘") && !quick.contains("发通知"));
            assertEquals("杂志动态", UserCache.findCustomModule("Magazine").Name);
        } finally {
            notices.remove("Roles");
        }
        MainSupport.logOut();
        MainSupport.openMain(StartSupport.otherCompany());
        assertTrue(UserCache.getQuickMenus().size() > 0);
        assertNull(UserCache.findCustomModule("Magazine"));
    }
}
