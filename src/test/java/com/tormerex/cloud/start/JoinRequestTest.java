package com.tormerex.cloud.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.JoinRequestDetailActivity;
import com.tormerex.cloud.activity.LoginActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.util.DesCipher;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A login whose answer carries a pending join request shows it; continuing with the own enterprise reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class JoinRequestTest {
    private static State server;
    private final JSONObject request = JSONObject.parseObject("{\"RegisterId\": \"80000000-0000-0000-0000-000000000099\","
            + " \"UserId\": \"a0000000-0000-0000-0000-000000000004\", \"TenantId\": \"f0000000-0000-0000-0000-000000000003\","
            + " \"RegisterStatus\": \"0\", \"InviterId\": \"\", \"InviterTime\": \"2024-05-06 10:30:00\", \"Hidden\": false}");

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer().state();
    }

    @After
    public void withdraw() {
        server.table("registrations").remove(request);
        UserCache.clear();
    }

    private static Intent next(Activity from) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        Intent[] next = new Intent[1];
        StartSupport.idleUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aPendingRequestIsShownAndContinuingEntersTheOwnEnterprise() throws Exception {
        server.table("registrations").add(request);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginName)).setText("13800000004");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent detail = next(login);
        assertEquals(JoinRequestDetailActivity.class.getName(), detail.getComponent().getClassName());

        JoinRequestDetailActivity join = Robolectric.buildActivity(JoinRequestDetailActivity.class, detail).setup().get();
        GridView reviewers = join.findViewById(R.id.listView);
        assertEquals(1, reviewers.getAdapter().getCount());
        assertEquals("张总", ((TextView) reviewers.findViewById(R.id.tv_name)).getText().toString());
        TextView proceed = join.findViewById(R.id.bt_continue);
        assertEquals("继续使用一号店", proceed.getText().toString());
        proceed.performClick();
        StartSupport.idleUntil(() -> request.getBooleanValue("Hidden"));
        assertTrue("the request is hidden on the server", request.getBooleanValue("Hidden"));
        assertTrue(join.isFinishing());

        ShadowActivity shadowJoin = shadowOf(join);
        shadowOf(login).receiveResult(detail, shadowJoin.getResultCode(), shadowJoin.getResultIntent());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(UserCache.isLoggedIn());
    }

    @Test
    public void theStartsLoginWithTheStoredPasswordGoesTheSameWay() throws Exception {
        server.table("registrations").add(request);
        BaseApplication.getInstance().putString(false, "loginName", "13800000004");
        BaseApplication.getInstance().putString(false, "loginPassword", DesCipher.encryptDes(App.getInstance().getSignatureHash(), "123456"));
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class,
                new Intent(App.getInstance(), StartAppActivity.class).putExtra("command", 5)).setup().get();
        Intent detail = next(start);
        assertEquals(JoinRequestDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("isHas", false));

        shadowOf(start).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("continue", true));
        assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());
        assertTrue(UserCache.isLoggedIn());
    }

    private static JoinRequestDetailActivity joinFromLogin() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginName)).setText("13800000004");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        return Robolectric.buildActivity(JoinRequestDetailActivity.class, next(login)).setup().get();
    }

    @Test
    public void aRefusedRequestIsSentAgainThenWithdrawn() throws Exception {
        request.put("RegisterStatus", "2");
        server.table("registrations").add(request);
        JoinRequestDetailActivity join = joinFromLogin();
        assertEquals(android.view.View.VISIBLE, join.findViewById(R.id.tv_refuse).getVisibility());
        TextView again = join.getHeadBar().findViewById(R.id.rightView);
        assertEquals("再次申请", again.getText().toString());
        again.performClick();
        StartSupport.idleUntil(join::isFinishing);
        assertEquals("0", request.getString("RegisterStatus"));

        UserCache.clear();
        join = joinFromLogin();
        TextView cancel = join.getHeadBar().findViewById(R.id.rightView);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        StartSupport.idleUntil(join::isFinishing);
        assertEquals("3", request.getString("RegisterStatus"));
    }
}
