package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AboutActivity;
import com.tormerex.cloud.activity.AppLogActivity;
import com.tormerex.cloud.activity.ChangePhoneActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.ClearCacheActivity;
import com.tormerex.cloud.activity.LoginActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MessageRemindActivity;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.activity.SystemSettingActivity;
import com.tormerex.cloud.activity.ToastDuDuActivity;
import com.tormerex.cloud.activity.VisibleUserActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.FileCache;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.module.organization.activity.ContactsMainActivity;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.core.view.SearchView;
import com.tormerex.stub.server.Server;
import com.tormerex.core.app.BaseApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Settings: the sound switch is stored, who sees my phone, clearing a cache, about, the app log (debug mode); logging out shows the login, where another user logs in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static Server server;

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer();
    }

    private static SystemSettingActivity openSettings(String login) throws InterruptedException {
        MainActivity main = PartSupport.openMain(login, R.id.rb_footbar_my);
        // the first visit's guide dims the page with its word over 我的文件; a tap closes it
        assertTrue(PartSupport.texts(main.getGuideView()).contains("我的文件、我的收藏在这里\n点击任意处关闭"));
        JobSupport.touch(main.getGuideView());
        assertEquals(View.INVISIBLE, main.getGuideView().getVisibility());
        main.findViewById(R.id.rl_system_setting).performClick();
        return PartSupport.open(SystemSettingActivity.class, PartSupport.started(main, SystemSettingActivity.class));
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void soundSwitchIsStoredAndLogOutShowsTheLogin() throws Exception {
        SystemSettingActivity settings = openSettings("13800000004");
        settings.findViewById(R.id.remindLayout).performClick();
        MessageRemindActivity remind = PartSupport.open(MessageRemindActivity.class, PartSupport.started(settings, MessageRemindActivity.class));
        ((SwitchCompat) remind.findViewById(R.id.sb_voice)).setChecked(false);
        assertFalse(BaseApplication.getInstance().getBoolean("voice", true));

        settings.findViewById(R.id.exitView).performClick();
        PartSupport.confirm(0);
        Intent restart = PartSupport.started(settings, StartAppActivity.class);
        assertEquals(1, restart.getIntExtra("command", 0));
        StartAppActivity start = PartSupport.open(StartAppActivity.class, restart);
        LoginActivity login = PartSupport.open(LoginActivity.class, PartSupport.started(start, LoginActivity.class));
        assertFalse(CoreService.isRunning());

        // another user logs in there: the core service starts again and sends what they leave to the background
        ((EditText) login.findViewById(R.id.et_loginName)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        assertNotNull(PartSupport.started(login, MainActivity.class));
        CloudFile file = new CloudFile();
        file.Id = "cf000000-0000-0000-0000-000000000034";
        file.name = "交接班记录";
        file.extension = ".pdf";
        file.sourcePath = "/example-bucket/cloud/handover.pdf";
        PartSupport.open(CloudFileShowActivity.class, new Intent(login, CloudFileShowActivity.class).putExtra("cloudFile", (Parcelable) file)).onBackPressed();
        assertTrue(StartSupport.idleUntil(() -> !server.state().where("readingLogs", "sourceId", file.Id).isEmpty()));
        assertEquals("a0000000-0000-0000-0000-000000000002", server.state().where("readingLogs", "sourceId", file.Id).get(0).getString("UserId"));
    }

    @Test
    public void letAColleagueSeeMyPhoneThenTakeItBack() throws Exception {
        SystemSettingActivity settings = openSettings("13800000004");
        settings.findViewById(R.id.visibleLayout).performClick();
        VisibleUserActivity visible = PartSupport.open(VisibleUserActivity.class, PartSupport.started(settings, VisibleUserActivity.class));
        GridView grid = visible.findViewById(R.id.gridView);
        assertTrue(grid.getNumColumns() > 1); // the add and remove cells beside each other
        assertEquals(List.of("添加", "删除"), PartSupport.texts(grid));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.headView).performClick();
        SUser manager = new SUser("a0000000-0000-0000-0000-000000000002", "李经理", "");
        PartSupport.answer(visible, ContactsMainActivity.class, new Intent().putExtra("selectUsers", new ArrayList<>(Collections.singletonList(manager))));
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(grid).contains("李经理")));
        assertEquals("[\"" + manager.Id + "\"]", server.state().user("a0000000-0000-0000-0000-000000000004").getJSONArray("PermittedUsers").toJSONString());

        grid.getAdapter().getView(2, null, grid).findViewById(R.id.headView).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delView).performClick();
        assertTrue(StartSupport.idleUntil(() -> !PartSupport.texts(grid).contains("李经理")));
        assertTrue(server.state().user("a0000000-0000-0000-0000-000000000004").getJSONArray("PermittedUsers").isEmpty());
    }

    @Test
    public void clearACacheReadAboutAndTheAppLog() throws Exception {
        SystemSettingActivity settings = openSettings("13800000004");
        File cached = new File(FileCache.NET_IMAGE.getFile(settings), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        settings.findViewById(R.id.cacheLayout).performClick();
        ClearCacheActivity cache = PartSupport.open(ClearCacheActivity.class, PartSupport.started(settings, ClearCacheActivity.class));
        ListView caches = cache.findViewById(R.id.listView);
        assertTrue(PartSupport.texts(PartSupport.row(caches, "网络图片缓存")).contains("1个缓存文件共2.0KB"));
        PartSupport.row(caches, "网络图片缓存").performClick();
        cache.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(StartSupport.idleUntil(() -> !cached.exists()));
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(PartSupport.row(caches, "网络图片缓存")).contains("不需要清理")));

        settings.findViewById(R.id.aboutLayout).performClick();
        AboutActivity about = PartSupport.open(AboutActivity.class, PartSupport.started(settings, AboutActivity.class));
        about.findViewById(R.id.serviceLayout).performClick();
        assertEquals("服务条款", PartSupport.started(about, WebViewActivity.class).getStringExtra("title"));

        // the log row shows in debug mode, which the feedback form's passphrase turns on
        assertEquals(View.GONE, settings.findViewById(R.id.logLayout).getVisibility());
        settings.findViewById(R.id.feedbackLayout).performClick();
        ToastDuDuActivity feedback = PartSupport.open(ToastDuDuActivity.class, PartSupport.started(settings, ToastDuDuActivity.class));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("#147258369#");
        feedback.findViewById(R.id.bt_done).performClick();
        SystemSettingActivity again = PartSupport.open(SystemSettingActivity.class, new Intent(feedback, SystemSettingActivity.class));
        again.findViewById(R.id.logLayout).performClick();
        AppLogActivity log = PartSupport.open(AppLogActivity.class, PartSupport.started(again, AppLogActivity.class));
        LogManager.addLog("上传头像失败: timeout");
        LogManager.addLog("定位成功");
        ListView lines = log.findViewById(R.id.listView);
        ((SearchView) log.findViewById(R.id.searchView)).setText("头像");
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(lines).toString().contains("上传头像失败: timeout")));
        assertFalse(PartSupport.texts(lines).toString().contains("定位成功"));
        log.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(StartSupport.idleUntil(() -> lines.getAdapter().getCount() == 0));
    }

    @Test
    public void myLoginPhoneChangesWithACodeSentToTheNewOne() throws Exception {
        JSONObject me = server.state().insert("users", JSON.parseObject("{Id:'a0000000-0000-0000-0000-000000000089',LoginName:'13800000089',Password:'123456',"
                + "UserName:'吴换号',TenantId:'f0000000-0000-0000-0000-000000000002',OrgId:'d0000000-0000-0000-0000-000000000004',"
                + "PositionId:'90000000-0000-0000-0000-000000000005',RoleId:'employee',IsFreeze:0,IsDimission:0,HeadIco:''}"));
        SystemSettingActivity settings = openSettings("13800000089");
        settings.findViewById(R.id.accountLayout).performClick();
        ChangePhoneActivity change = PartSupport.open(ChangePhoneActivity.class, PartSupport.started(settings, ChangePhoneActivity.class));
        ((EditText) change.findViewById(R.id.newAccountView)).setText("13800000093");
        TextView getCode = change.findViewById(R.id.getCodeView);
        assertEquals("获取验证码", getCode.getText().toString());
        JobSupport.touch(getCode);
        assertTrue(StartSupport.idleUntil(() -> server.state().codes.containsKey("13800000093")));
        ((EditText) change.findViewById(R.id.codeView)).setText(server.state().codes.get("13800000093"));
        change.findViewById(R.id.changeAccountView).performClick();
        assertTrue(StartSupport.idleUntil(() -> "13800000093".equals(me.getString("LoginName"))));
        assertEquals(1, PartSupport.started(change, StartAppActivity.class).getIntExtra("command", 0));
        server.state().table("users").remove(me); // no other test counts this user among the store's staff
    }
}
