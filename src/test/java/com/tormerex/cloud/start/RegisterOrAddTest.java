package com.tormerex.cloud.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.ExperienceSplashActivity;
import com.tormerex.cloud.activity.LoginActivity;
import com.tormerex.cloud.activity.QrCodeScanActivity;
import com.tormerex.cloud.activity.RegisterOrAddActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From the login screen: register a trial enterprise by SMS code, or join one by scanning its code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrAddTest {
    private static State server;

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer().state();
    }

    @After
    public void logOut() {
        UserCache.clear();
    }

    private static Intent next(Activity from) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        Intent[] next = new Intent[1];
        StartSupport.idleUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aTrialEnterpriseIsCreatedAndItsAdministratorLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_experience).performClick();
        Intent form = next(login);
        assertEquals(RegisterOrAddActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1, form.getIntExtra("type", 0));

        RegisterOrAddActivity register = Robolectric.buildActivity(RegisterOrAddActivity.class, form).setup().get();
        String phone = "13700000009";
        type(register, R.id.et_phonenum, phone);
        register.findViewById(R.id.tv_requsetcode).performClick();
        StartSupport.idleUntil(() -> "获取验证码成功,注意查收你的短信".equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.et_checkcode, server.codes.get(phone)); // the SMS the server sent
        type(register, R.id.et_name, "周老板");
        type(register, R.id.et_companyname, "示范面馆");
        register.findViewById(R.id.ll_position).performClick();
        AlertDialog roles = (AlertDialog) ShadowDialog.getLatestDialog();
        roles.getListView().performItemClick(null, 0, 0);
        assertEquals("老板", ((TextView) register.findViewById(R.id.tv_role)).getText().toString());
        ((CheckBox) register.findViewById(R.id.cb_check)).setChecked(true);
        register.findViewById(R.id.bt_creat).performClick();
        StartSupport.idleUntil(register::isFinishing);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("体验企业示范面馆已创建"));
        JSONObject user = server.userByLogin(phone);
        assertEquals("周老板", user.getString("UserName"));
        assertEquals("示范面馆", server.companyOf(user).getString("Name"));
        shadowOf(login).receiveResult(form, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(ExperienceSplashActivity.class.getName(), next(login).getComponent().getClassName());
        StartSupport.logIn(phone, "000009");
        assertEquals("示范面馆", com.tormerex.cloud.app.App.getInstance().getLoginInfo().CompanyName);
    }

    @Test
    public void joiningOpensTheScannerForTheEnterprisesCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_join).performClick();
        Intent join = next(login);
        assertEquals(2, join.getIntExtra("type", 0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RegisterOrAddActivity add = Robolectric.buildActivity(RegisterOrAddActivity.class, join).setup().get();
        add.findViewById(R.id.tv_saoyisao).performClick();
        assertEquals(QrCodeScanActivity.class.getName(), next(add).getComponent().getClassName());
    }
}
