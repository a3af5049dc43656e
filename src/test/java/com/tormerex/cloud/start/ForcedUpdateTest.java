package com.tormerex.cloud.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.activity.UpdateVersionActivity;
import com.tormerex.cloud.activity.VersionUpdateActivity;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A mandatory newer version on the server: the start's silent version check opens the update screen; 检查更新 on the me tab downloads and installs it. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {
    private static State server;
    private final JSONObject version = JSONObject.parseObject("{\"OsType\": \"1\", \"Code\": 3060000, \"Version\": \"3.6.0.0\","
            + " \"Note\": \"必须升级\", \"Url\": \"/apk/app-3.6.0.0.apk\", \"Mandatory\": true, \"packages\": []}");

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer().state();
    }

    @After
    public void withdraw() {
        server.table("versions").remove(version);
        JobSupport.logOut();
    }

    @Test
    public void aMandatoryNewerVersionOpensTheUpdateScreen() throws Exception {
        server.insert("versions", version);
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        Intent[] next = new Intent[1];
        StartSupport.idleUntil(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(UpdateVersionActivity.class.getName(), next[0].getComponent().getClassName());

        UpdateVersionActivity update = Robolectric.buildActivity(UpdateVersionActivity.class, next[0]).setup().get();
        assertEquals("新版本3.6.0.0介绍", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("必须升级", ((TextView) update.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.bt_update_next).getVisibility());
    }

    @Test
    public void checkForUpdateOnTheMeTabDownloadsAndInstallsTheNewVersion() throws Exception {
        server.insert("versions", version);
        StartSupport.startServer().oss().put("apk", "app-3.6.0.0.apk", new byte[4096], null);
        StartSupport.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.touch(main.findViewById(R.id.rb_footbar_my));
        View check = main.findViewById(R.id.rl_check_update);
        check.requestRectangleOnScreen(new Rect(0, 0, check.getWidth(), check.getHeight()), true); // scrolled to it
        JobSupport.touch(check);
        VersionUpdateActivity update = JobSupport.follow(main, VersionUpdateActivity.class);
        View progress = update.findViewById(R.id.pb);
        assertFalse(progress.isShown()); // nothing downloads yet
        JobSupport.touch(update.findViewById(R.id.bt_install));
        Intent[] install = new Intent[1];
        StartSupport.idleUntil(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("点击安装", ((TextView) update.findViewById(R.id.bt_install)).getText().toString());
        assertFalse(progress.isShown() || update.findViewById(R.id.tv_sudu).isShown());
    }
}
