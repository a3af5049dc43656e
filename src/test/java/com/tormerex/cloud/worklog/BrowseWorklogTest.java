package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.worklog.activity.MySendWorklogSearchActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogPagerActivity;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.core.view.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: search my sent logs by a word, open the one found in the log pager. */
@RunWith(RobolectricTestRunner.class)
public class BrowseWorklogTest {

    @BeforeClass
    public static void server() throws Exception {
        WorklogSupport.server();
    }

    @Before
    public void logIn() throws Exception {
        WorklogSupport.logIn();
    }

    @After
    public void logOut() {
        WorklogSupport.logOut();
    }

    @Test
    public void findsMySentLogAndPagesToIt() throws Exception {
        for (String content : new String[] {"月度盘点完成", "周会纪要"}) {
            WorklogSupport.state.insert("worklogs", JSONObject.parseObject("{\"CreatorId\": \"a0000000-0000-0000-0000-000000000001\","
                    + " \"Type\": 0, \"WorkContent\": \"" + content + "\", \"DateTimeNow\": \"2026-12-02 00:00:00\", \"CreateTime\": \"2026-12-02 18:00:00\","
                    + " \"Receivers\": [\"a0000000-0000-0000-0000-000000000002\"], \"Copyers\": [], \"Replies\": []}"));
        }
        Activity menu = Robolectric.setupActivity(Activity.class);
        menu.startActivity(AppIntents.createActionIntent("MySendWorklogSearchActivity"));
        MySendWorklogSearchActivity search = WorklogSupport.next(menu, MySendWorklogSearchActivity.class);
        SearchView searchView = search.findViewById(R.id.searchView);
        searchView.setText("盘点");
        searchView.findViewById(R.id.searchCommitView).performClick();
        WorklogSupport.idle(10);

        ListView list = ((ListPage<?>) search.getRefreshProxy()).getListView();
        int first = list.getHeaderViewsCount();
        assertEquals(first + 1, list.getAdapter().getCount() - list.getFooterViewsCount());
        TextView content = list.getAdapter().getView(first, null, list).findViewById(R.id.contentView);
        assertEquals("月度盘点完成", content.getText().toString());

        list.performItemClick(null, first, first);
        WorklogPagerActivity pager = WorklogSupport.next(search, WorklogPagerActivity.class);
        assertTrue(WorklogSupport.texts(pager.getWindow().getDecorView()).contains("月度盘点完成"));
    }
}
