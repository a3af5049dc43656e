package com.tormerex.cloud.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SplashActivity;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.core.app.BaseApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** First launch from the manifest's launcher: guide pages under the privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    private SplashActivity launch() {
        Intent launcher = App.getInstance().getPackageManager().getLaunchIntentForPackage(App.getInstance().getPackageName());
        assertNotNull("the manifest names a launcher", launcher);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void decliningThePrivacyTermsEndsTheApp() {
        SplashActivity splash = launch();
        assertEquals(4, ((ViewPager) splash.findViewById(R.id.vp)).getAdapter().getCount());
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        TextView exit = privacy.findViewById(R.id.exitView);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(splash.isFinishing());
        assertFalse(BaseApplication.getInstance().getBoolean2("agreePrivacy", false));
    }

    @Test
    public void agreeingGoesOnToTheGuideAndThenTheStart() {
        SplashActivity splash = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();

        // the button a new user reads as 同意, laid out on the dialog
        TextView agree = privacy.findViewById(R.id.agreeView);
        assertEquals("同意", agree.getText().toString());
        assertTrue(agree.isShown() && agree.getWidth() > 0 && agree.getHeight() > 0);
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(privacy.isShowing());
        assertFalse(splash.isFinishing());
        assertTrue(BaseApplication.getInstance().getBoolean2("agreePrivacy", false));

        ViewPager pager = splash.findViewById(R.id.vp);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                // the last page, which a new user taps to enter, shows its word
                TextView enter = (TextView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
                assertEquals("立即体验", enter.getText().toString());
                assertTrue(enter.isShown() && enter.getWidth() > 0);
                pager.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartAppActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(BaseApplication.getInstance().getBoolean2("isFirst", true));
    }
}
