package com.tormerex.cloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A notification shows on the main screen; the system account's conversation lists the recommendations the server holds for it; "read all" opens one. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @Before
    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    @Test
    public void recommendationsOfTheSystemAccountAreListed() throws Exception {
        StartSupport.startServer().state().insert("recommends", JSON.parseObject("{\"Account\":\"kedududuSys1\","
                + "\"SendTime\":\"2026-12-01 09:00:00\",\"head\":{\"Id\":\"h1\",\"Content\":\"推荐\"},\"data\":[{\"Title\":\"冬季新品\","
                + "\"SendTime\":\"2026-12-01 09:00\",\"Pic\":\"\",\"Url\":\"http://127.0.0.1/new.html\",\"Introduction\":\"三款热饮上市\"}]}"));
        StartSupport.logIn("13800000001", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(StartSupport.idleUntil(CoreService::isImLoggedIn));
        View feedDot = main.findViewById(R.id.view_instant);
        assertEquals(View.INVISIBLE, feedDot.getVisibility());
        // a notification that the feed has news: the feed tab shows its dot
        NimState.receiveCustomNotification("kedududuSys1", "{\"type\":1,\"cls\":\"P100190000\",\"id\":\"n1\"}");
        StartSupport.idleUntil(() -> feedDot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, feedDot.getVisibility());

        main.findViewById(R.id.rb_footbar_group).performClick();
        NimState.receive("kedududuSys1", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "冬季新品"));
        ListView recents = main.findViewById(R.id.recent_list);
        StartSupport.idleUntil(() -> recents.getAdapter().getCount() == 1);
        recents.performItemClick(recents.getAdapter().getView(0, null, recents), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        RichMediaMessageActivity screen = Robolectric.buildActivity(RichMediaMessageActivity.class, intent).setup().get();
        ListView list = screen.getRefreshProxy().getListView();
        StartSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("冬季新品 2026-12-01 09:00 三款热饮上市 阅读全文 ", ChatSupport.rowText(row));
        row.findViewById(R.id.message_item_richmedia_click).performClick();
        assertEquals(RichMediaDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy(); // its tasks would run on in the next test
    }
}
