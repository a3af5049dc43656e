package com.tormerex.cloud.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.ExperienceSplashActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.core.app.BaseApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The demo: a role picked on the experience screen logs in as the server's demo account of that role. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceSplashTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        UserCache.clear();
    }

    @Test
    public void theManagerDemoReachesTheMainScreenWithoutKeepingTheLogin() throws Exception {
        ExperienceSplashActivity splash = Robolectric.buildActivity(ExperienceSplashActivity.class).setup().get();
        splash.findViewById(R.id.managerLayout).performClick();
        boolean[] main = new boolean[1];
        StartSupport.idleUntil(() -> {
            for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
                main[0] |= i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
            }
            return main[0];
        });
        assertTrue("the demo login opened the main screen", main[0]);
        assertEquals("体验店长", App.getInstance().getLoginInfo().UserName);
        assertTrue(App.getInstance().getLoginInfo().IsExperience);
        assertEquals(null, BaseApplication.getInstance().getString("loginInfo"));
    }

    @Test
    public void comingBackWithoutTheOverlayPermissionDoesNotAskAgain() throws Exception {
        ActivityController<ExperienceSplashActivity> controller = Robolectric.buildActivity(ExperienceSplashActivity.class).setup();
        ExperienceSplashActivity splash = controller.get();
        Intent asked = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());

        // The user leaves the settings screen without granting the permission.
        controller.pause().stop();
        shadowOf(splash).receiveResult(asked, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
