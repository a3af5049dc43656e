package com.tormerex.cloud.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.activity.UpdateVersionActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A mandatory newer version on the server: the start's silent version check opens the update screen. */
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
}
