package com.tormerex.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.DynamicFragment;
import com.tormerex.cloud.fragment.HomeFragment;
import com.tormerex.cloud.fragment.MyFragment;
import com.tormerex.cloud.fragment.RecentContactFragment;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's four tabs, each showing its fragment with the logged-in user's data. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        UserCache.clear();
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        int[] steps = {0};
        StartSupport.idleUntil(() -> steps[0]++ > 30);
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(shown(main) instanceof HomeFragment);

        main.findViewById(R.id.rb_footbar_group).performClick();
        idle();
        assertTrue(shown(main) instanceof RecentContactFragment);

        main.findViewById(R.id.rb_footbar_dynamic).performClick();
        idle();
        assertTrue(shown(main) instanceof DynamicFragment);

        main.findViewById(R.id.rb_footbar_my).performClick();
        idle();
        assertTrue(shown(main) instanceof MyFragment);
        assertEquals("", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }
}
