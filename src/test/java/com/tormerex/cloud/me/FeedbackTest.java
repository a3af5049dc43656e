package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.SystemSettingActivity;
import com.tormerex.cloud.activity.ToastDetailActivity;
import com.tormerex.cloud.activity.ToastDuDuActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings → feedback: the text sent is kept by the server and stands in my feedback list. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static Server server;

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void sendFeedbackAndSeeItInTheList() throws Exception {
        MainActivity main = PartSupport.openMain("13800000004", R.id.rb_footbar_my);
        main.findViewById(R.id.rl_system_setting).performClick();
        SystemSettingActivity settings = PartSupport.open(SystemSettingActivity.class, PartSupport.started(main, SystemSettingActivity.class));
        settings.findViewById(R.id.feedbackLayout).performClick();
        ToastDuDuActivity feedback = PartSupport.open(ToastDuDuActivity.class, PartSupport.started(settings, ToastDuDuActivity.class));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("打卡页面加载有点慢");
        feedback.findViewById(R.id.bt_done).performClick();

        ToastDetailActivity list = PartSupport.open(ToastDetailActivity.class, PartSupport.started(feedback, ToastDetailActivity.class));
        assertEquals(1, server.state().where("advices", "Content", "打卡页面加载有点慢").size());
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list.getWindow().getDecorView()).contains("打卡页面加载有点慢")));
    }
}
