package com.tormerex.cloud.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.notice.activity.NoticeDetailActivity;
import com.tormerex.cloud.module.notice.activity.NoticeListActivity;
import com.tormerex.cloud.module.notice.activity.NoticeReadOrUnReadActivity;
import com.tormerex.cloud.module.notice.activity.NoticeSearchActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.core.view.SearchView;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Notices: a receiver reads one from the list, sees who has read it and replies; the search finds one by a word. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReadTest {
    static final String LI = "a0000000-0000-0000-0000-000000000002";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /** A notice from 王店长 to 赵小二 and 李经理, read by no one yet. */
    static void send(String title, String content) throws Exception {
        JSONObject notice = new JSONObject();
        notice.put("Title", title);
        notice.put("Content", content);
        notice.put("CreatorId", NoticeTest.WANG);
        notice.put("SendTime", State.now());
        notice.put("NoticeType", 1);
        notice.put("ReceiverIds", new JSONArray(new ArrayList<>(List.of(NoticeTest.ZHAO, LI))));
        notice.put("ReadBy", new JSONArray());
        notice.put("Replies", new JSONArray());
        PartSupport.state().insert("notice", notice);
    }

    private static NoticeListActivity list() throws Exception {
        PartSupport.logIn("13800000004");
        return PartSupport.openMenu("Notice", NoticeListActivity.class);
    }

    @Test
    public void aReceiverReadsANoticeAndReplies() throws Exception {
        send("周末促销安排", "周六起全场九折。");
        JSONArray prices = new JSONArray();
        for (int i = 1; i <= 12; i++) { // more attachments than the room below its content holds
            prices.add(PartSupport.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"" + NoticeTest.WANG + "\",\"ParentId\":\"sale\",\"ModelType\":0,"
                    + "\"name\":\"价目" + i + "\",\"extension\":\".pdf\",\"size\":12,\"sourcePath\":\"/example-bucket/cloud/price.pdf\"}")).getString("Id"));
        }
        PartSupport.state().find("notice", "Title", "周末促销安排").put("CloudDiskIds", prices);
        NoticeListActivity list = list();
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        int at = NoticeTest.position(rows, "周末促销安排");
        rows.getOnItemClickListener().onItemClick(rows, null, at, at);
        NoticeDetailActivity detail = PartSupport.next(list, NoticeDetailActivity.class);
        assertEquals("周末促销安排", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        String readers = ((TextView) detail.findViewById(R.id.tv_name_and_time_and_read)).getText().toString();
        assertTrue(readers, readers.startsWith("王店长") && readers.endsWith("1人未读,1人已读"));
        assertEquals(12, ((RecyclerView) detail.findViewById(R.id.recycle)).getChildCount()); // each attachment laid out
        JSONObject notice = PartSupport.state().find("notice", "Title", "周末促销安排");
        assertEquals(List.of(NoticeTest.ZHAO), notice.getJSONArray("ReadBy"));

        detail.findViewById(R.id.tv_name_and_time_and_read).performClick();
        NoticeReadOrUnReadActivity who = PartSupport.next(detail, NoticeReadOrUnReadActivity.class);
        TabLayout tabs = who.findViewById(R.id.tabLayout);
        assertEquals("未读人员(1)", tabs.getTabAt(0).getText().toString());
        ViewPager pages = who.findViewById(R.id.viewPager);
        assertEquals(List.of("李经理"), PartSupport.texts(pages.getChildAt(0)));
        assertEquals(List.of("赵小二"), PartSupport.texts(pages.getChildAt(1)));

        detail.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((TextView) detail.findViewById(R.id.et_reply)).setText("收到，已安排");
        detail.findViewById(R.id.tv_send).performClick();
        PartSupport.idle(15);
        assertEquals(1, notice.getJSONArray("Replies").size());
        assertEquals("收到，已安排", notice.getJSONArray("Replies").getJSONObject(0).getString("Content"));
        assertEquals("回复　1", ((TextView) detail.findViewById(R.id.replyCount)).getText().toString());
        assertTrue(PartSupport.texts(detail.findViewById(R.id.lv)).contains("收到，已安排"));
    }

    @Test
    public void theSearchFindsANoticeByAWordOfItsContent() throws Exception {
        send("门店卫生检查", "本周抽查后厨卫生。");
        NoticeListActivity list = list();
        list.findViewById(R.id.searchView).performClick();
        NoticeSearchActivity search = PartSupport.next(list, NoticeSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setText("后厨");
        search.findViewById(R.id.searchCommitView).performClick();
        PartSupport.idle(15);
        List<String> shown = PartSupport.texts(PartSupport.find(search.getWindow().getDecorView(), ListView.class));
        assertTrue(shown.contains("门店卫生检查"));
        assertFalse(shown.contains("五一假期门店排班通知"));
    }

    /** Scrolling down after editing the box without searching again pages on through the shown search's notices. */
    @Test
    public void moreOfASearchAfterTheBoxWasEditedIsOfThatSearch() throws Exception {
        for (int i = 10; i <= 20; i++) {
            send("月度清点" + i, "清点库存。");
            PartSupport.state().find("notice", "Title", "月度清点" + i).put("SendTime", "2026-03-01 09:00:" + i);
        }
        send("新员工培训", "培训安排。");
        PartSupport.state().find("notice", "Title", "新员工培训").put("SendTime", "2026-02-01 09:00:00");
        NoticeListActivity list = list();
        list.findViewById(R.id.searchView).performClick();
        NoticeSearchActivity search = PartSupport.next(list, NoticeSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setText("清点");
        search.findViewById(R.id.searchCommitView).performClick();
        RefreshView refresh = search.findViewById(R.id.refreshLayout);
        PartSupport.idle(15);
        StartSupport.idleUntil(refresh::isIdle); // the search's spinner is gone
        ((SearchView) search.findViewById(R.id.searchView)).setText("培训");
        ListView rows = PartSupport.find(search.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < 10; i++) {
            rows.scrollListBy(rows.getHeight()); // scrolled down to its end
        }
        PartSupport.idle(15);
        StartSupport.idleUntil(refresh::isIdle);
        List<String> shown = PartSupport.texts(rows);
        assertTrue(shown.toString(), shown.contains("月度清点10"));
        assertFalse(shown.contains("新员工培训"));
    }
}
