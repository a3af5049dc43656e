package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.SystemSettingActivity;
import com.tormerex.cloud.activity.UpdatePwdActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.DesCipher;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings → change password: a mistyped repeat is refused; the new password is the one the next login takes. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordTest {
    private static Server server;

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    private static void type(UpdatePwdActivity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_sure_pwd)).setText(again);
        screen.findViewById(R.id.updateButton).performClick();
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        JSONObject user = server.state().insert("users", JSON.parseObject("{\"LoginName\":\"13800000098\",\"Password\":\"123456\","
                + "\"UserName\":\"吴改密\",\"TenantId\":\"f0000000-0000-0000-0000-000000000001\",\"OrgId\":\"d0000000-0000-0000-0000-000000000002\","
                + "\"PositionId\":\"90000000-0000-0000-0000-000000000002\",\"RoleId\":\"employee\",\"IsFreeze\":0,\"IsDimission\":0,\"HeadIco\":\"\"}"));
        MainActivity main = PartSupport.openMain("13800000098", R.id.rb_footbar_my);
        // what the login screen keeps of the password it sent
        BaseApplication.getInstance().putString(false, "loginPassword", DesCipher.encryptDes(App.getInstance().getSignatureHash(), "123456"));
        main.findViewById(R.id.rl_system_setting).performClick();
        SystemSettingActivity settings = PartSupport.open(SystemSettingActivity.class, PartSupport.started(main, SystemSettingActivity.class));
        settings.findViewById(R.id.passwordLayout).performClick();
        UpdatePwdActivity screen = PartSupport.open(UpdatePwdActivity.class, PartSupport.started(settings, UpdatePwdActivity.class));

        type(screen, "123456", "abc1234", "abc1235");
        PartSupport.idle(5);
        assertEquals("新密码输入不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", user.getString("Password"));

        type(screen, "123456", "abc1234", "abc1234");
        assertTrue(StartSupport.idleUntil(() -> "abc1234".equals(user.getString("Password"))));
        PartSupport.logOut();
        StartSupport.logIn("13800000098", "abc1234");
        assertEquals("吴改密", App.getInstance().getLoginInfo().UserName);
    }
}
