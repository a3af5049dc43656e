package com.tormerex.cloud.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.LoginActivity;
import com.tormerex.cloud.activity.LoseTheKeyActivity;
import com.tormerex.cloud.activity.ResetTheKeyActivity;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password: the SMS code, a new password, and the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private static State server;

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer().state();
    }

    @After
    public void restore() {
        server.userByLogin("13800000004").put("Password", "123456");
        UserCache.clear();
    }

    private static Intent next(Activity from) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        Intent[] next = new Intent[1];
        StartSupport.idleUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theSmsCodeLetsANewPasswordBeSetThatThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginName)).setText("13800000004");
        login.findViewById(R.id.tv_find_pwd).performClick();
        Intent lost = next(login);
        assertEquals(LoseTheKeyActivity.class.getName(), lost.getComponent().getClassName());

        LoseTheKeyActivity code = Robolectric.buildActivity(LoseTheKeyActivity.class, lost).setup().get();
        code.findViewById(R.id.tv_code).performClick();
        StartSupport.idleUntil(() -> "获取验证码成功,注意查收你的短信".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) code.findViewById(R.id.et_checkcode)).setText(server.codes.get("13800000004"));
        code.findViewById(R.id.bt_next).performClick();
        Intent reset = next(code);
        assertEquals(ResetTheKeyActivity.class.getName(), reset.getComponent().getClassName());

        ResetTheKeyActivity newKey = Robolectric.buildActivity(ResetTheKeyActivity.class, reset).setup().get();
        ((EditText) newKey.findViewById(R.id.et_password)).setText("abc654321");
        ((EditText) newKey.findViewById(R.id.et_enter_password)).setText("abc654321");
        newKey.findViewById(R.id.bt_enter).performClick();
        Intent restart = next(newKey);
        assertEquals("密码修改成功 请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(StartAppActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra("command", 0));

        StartSupport.logIn("13800000004", "abc654321");
        assertTrue(UserCache.isLoggedIn());
    }
}
