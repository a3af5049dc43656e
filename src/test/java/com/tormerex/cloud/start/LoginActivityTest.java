package com.tormerex.cloud.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.LoginActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.util.DesCipher;
import com.tormerex.core.app.BaseApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in with login name and password against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        UserCache.clear();
    }

    private LoginActivity submit(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginName)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    @Test
    public void rightPasswordReachesTheMainScreenAndKeepsThePasswordEncrypted() throws Exception {
        LoginActivity login = submit("13800000001", "123456");
        Intent[] next = new Intent[1];
        StartSupport.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(UserCache.isLoggedIn());
        String stored = BaseApplication.getInstance().getString(false, "loginPassword", (String) null);
        assertFalse("123456".equals(stored));
        assertEquals("123456", DesCipher.decryptDes(App.getInstance().getSignatureHash(), stored));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = submit("13800000001", "654321");
        StartSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(UserCache.isLoggedIn());
    }
}
