package com.tormerex.cloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system account's conversation lists the recommendations the server holds for it; "read all" opens one. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        UserCache.clear();
    }

    @Test
    public void recommendationsOfTheSystemAccountAreListed() throws Exception {
        StartSupport.startServer().state().insert("recommends", JSON.parseObject("{\"Account\":\"kedududuSys1\","
                + "\"SendTime\":\"2026-12-01 09:00:00\",\"head\":{\"Id\":\"h1\",\"Content\":\"推荐\"},\"data\":[{\"Title\":\"冬季新品\","
                + "\"SendTime\":\"2026-12-01 09:00\",\"Pic\":\"\",\"Url\":\"http://127.0.0.1/new.html\",\"Introduction\":\"三款热饮上市\"}]}"));
        StartSupport.logIn("13800000001", "123456");
        assertTrue(StartSupport.idleUntil(CoreService::isImLoggedIn));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RichMediaMessageActivity.class)
                .putExtra("session", "kedududusys1");
        RichMediaMessageActivity screen = Robolectric.buildActivity(RichMediaMessageActivity.class, intent).setup().get();
        ListView list = screen.getRefreshProxy().getListView();
        StartSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("冬季新品 2026-12-01 09:00 三款热饮上市 阅读全文 ", P2PChatTest.rowText(row));
        row.findViewById(R.id.message_item_richmedia_click).performClick();
        assertEquals(RichMediaDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
