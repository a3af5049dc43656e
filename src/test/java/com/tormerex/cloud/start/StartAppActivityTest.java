package com.tormerex.cloud.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormerex.cloud.activity.LoginActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.cache.UserCache;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The routing screen: after the silent version check, the login screen or, with a stored login, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        UserCache.clear();
    }

    private String routeFrom(StartAppActivity start) throws InterruptedException {
        ShadowActivity shadow = shadowOf(start);
        Intent[] next = new Intent[1];
        StartSupport.idleUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        assertTrue("StartAppActivity opened no screen", next[0] != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void withoutLoginItGoesToTheLoginScreen() throws Exception {
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), routeFrom(start));
    }

    @Test
    public void withAStoredLoginItGoesToTheMainScreen() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), routeFrom(start));
    }
}
