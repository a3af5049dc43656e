package com.tormerex.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.SearchActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.module.notice.activity.NoticeDetailActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.core.view.SearchView;
import com.tormerex.stub.server.State;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The work tab's search: a colleague found by name, whose profile the result opens; a notice's title, an instruction's and a
 * log's text found among what the caller may open (a notice between others is not), the notice and the log opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        MainSupport.logOut();
    }

    @Test
    public void searchFindsAColleagueAndOpensTheProfile() throws Exception {
        MainActivity main = MainSupport.openMain().get();
        MainSupport.home(main).getView().findViewById(R.id.searchView).performClick();
        SearchActivity search = MainSupport.open(SearchActivity.class, MainSupport.started(main, SearchActivity.class));

        ((SearchView) search.findViewById(R.id.searchView)).setText("李经理");
        search.findViewById(R.id.searchCommitView).performClick();
        ListView results = search.findViewById(R.id.listView);
        StartSupport.idleUntil(() -> results.getCount() > 0);
        List<String> found = MainSupport.texts(results);
        assertTrue(found.toString(), found.contains("李经理") && found.contains("联系人"));

        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertNotNull(MainSupport.started(search, UserInfoActivity.class));

        // rows as the notice, instruction and log parts keep them: 李经理's notice and log to 张总 (the caller), his notice to 王店长 only
        State state = StartSupport.startServer().state();
        JSONObject notice = state.insert("notice", JSONObject.parseObject("{Title:'冬季菜单试吃通知',Content:'周五下午各店长到总部',"
                + "CreatorId:'a0000000-0000-0000-0000-000000000002',SendTime:'2026-12-01 09:00:00',NoticeType:0,ReceiverIds:['a0000000-0000-0000-0000-000000000001'],ReadBy:[],Replies:[]}"));
        JSONObject other = state.insert("notice", JSONObject.parseObject("{Title:'菜单试吃分工',Content:'王店长负责',"
                + "CreatorId:'a0000000-0000-0000-0000-000000000002',SendTime:'2026-12-01 10:00:00',NoticeType:0,ReceiverIds:['a0000000-0000-0000-0000-000000000003'],ReadBy:[],Replies:[]}"));
        JSONObject instruction = state.insert("instructions", JSONObject.parseObject("{CreatorId:'a0000000-0000-0000-0000-000000000001',"
                + "ExecutorId:'a0000000-0000-0000-0000-000000000003',HelperIds:[],CCUserIds:[],Content:'准备冬季菜单试吃的食材',CreateTime:'2026-12-02 09:00:00',Finished:0,RatingStatus:0}"));
        JSONObject log = state.insert("worklogs", JSONObject.parseObject("{CreatorId:'a0000000-0000-0000-0000-000000000002',Type:0,WorkContent:'组织冬季菜单试吃',"
                + "DateTimeNow:'2026-12-02 00:00:00',CreateTime:'2026-12-02 00:00:00',Receivers:['a0000000-0000-0000-0000-000000000001'],Copyers:[],FileIds:[],Replies:[]}"));
        try {
            ((SearchView) search.findViewById(R.id.searchView)).setText("菜单试吃");
            search.findViewById(R.id.searchCommitView).performClick();
            StartSupport.idleUntil(() -> MainSupport.texts(results).contains("指令"));
            found = MainSupport.texts(results);
            assertTrue(found.toString(), found.containsAll(List.of("通知", "冬季菜单试吃通知", "指令", "准备冬季菜单试吃的食材", "日志", "李经理的日志", "组织冬季菜单试吃")));
            assertFalse(found.toString(), found.contains("菜单试吃分工"));
            results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
            assertEquals(notice.getString("Id"), MainSupport.started(search, NoticeDetailActivity.class).getStringExtra("id"));
            int last = results.getAdapter().getCount() - 1;
            results.performItemClick(results.getAdapter().getView(last, null, results), last, last);
            assertEquals(log.getString("Id"), MainSupport.started(search, WorklogActivity.class).getStringExtra("workLogId"));
        } finally {
            state.table("notice").removeAll(List.of(notice, other));
            state.table("instructions").remove(instruction);
            state.table("worklogs").remove(log);
        }
    }
}
