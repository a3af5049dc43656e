package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.LoginActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MessageRemindActivity;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.activity.SystemSettingActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.core.app.BaseApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: the notification sound switch is stored; logging out goes back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void soundSwitchIsStoredAndLogOutShowsTheLogin() throws Exception {
        MainActivity main = PartSupport.openMain("13800000004", R.id.rb_footbar_my);
        main.findViewById(R.id.rl_system_setting).performClick();
        SystemSettingActivity settings = PartSupport.open(SystemSettingActivity.class, PartSupport.started(main, SystemSettingActivity.class));
        settings.findViewById(R.id.remindLayout).performClick();
        MessageRemindActivity remind = PartSupport.open(MessageRemindActivity.class, PartSupport.started(settings, MessageRemindActivity.class));
        ((SwitchCompat) remind.findViewById(R.id.sb_voice)).setChecked(false);
        assertFalse(BaseApplication.getInstance().getBoolean("voice", true));

        settings.findViewById(R.id.exitView).performClick();
        PartSupport.confirm(0);
        Intent restart = PartSupport.started(settings, StartAppActivity.class);
        assertEquals(1, restart.getIntExtra("command", 0));
        StartAppActivity start = PartSupport.open(StartAppActivity.class, restart);
        assertNotNull(PartSupport.started(start, LoginActivity.class));
    }
}
