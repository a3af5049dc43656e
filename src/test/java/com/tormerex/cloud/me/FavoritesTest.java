package com.tormerex.cloud.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MyConsultFavoriteActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.stub.server.Server;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Me → 收藏: a kept article, and on the 视频教学 tab a kept video, is listed; its row's swipe menu 删除 un-favorites it on the server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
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
    public void listAndUnfavoriteAKeptArticle() throws Exception {
        JSONObject news = JSONObject.parseObject("{\"Title\":\"餐饮门店选址要点\",\"NewsClassId\":\"n1000000-0000-0000-0000-000000000001\",\"ContentType\":1,"
                + "\"ListType\":3,\"PageUrl\":\"about:blank\",\"AgreeUserIds\":[],\"FavoriteUserIds\":[\"a0000000-0000-0000-0000-000000000001\"]}");
        news.put("CreateTime", State.now());
        server.state().insert("news", news);
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_my);
        main.findViewById(R.id.rl_my_favor).performClick();
        MyConsultFavoriteActivity favorites = PartSupport.open(MyConsultFavoriteActivity.class, PartSupport.started(main, MyConsultFavoriteActivity.class));
        ListView list = PartSupport.find(favorites.findViewById(R.id.fragmentLayout), ListView.class);
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("餐饮门店选址要点")));

        View row = PartSupport.row(list, "餐饮门店选址要点");
        PartSupport.clickText(row, "删除", false);
        PartSupport.confirm(0);
        assertFalse(PartSupport.texts(list).contains("餐饮门店选址要点"));
        assertTrue(StartSupport.idleUntil(() -> news.getJSONArray("FavoriteUserIds").isEmpty()));
    }

    @Test
    public void listAndUnfavoriteAKeptVideo() throws Exception {
        JSONObject video = server.state().insert("videos", JSONObject.parseObject("{\"CompanyId\":\"c0000000-0000-0000-0000-000000000001\",\"ParentId\":\"\","
                + "\"Type\":0,\"Name\":\"后厨卫生标准\",\"Url\":\"video/kitchen.mp4\",\"VideoImg\":\"\",\"Size\":\"120\",\"Pwd\":\"\","
                + "\"FavoredBy\":[\"a0000000-0000-0000-0000-000000000001\"]}"));
        video.put("CreateTime", State.now());
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_my);
        main.findViewById(R.id.rl_my_favor).performClick();
        MyConsultFavoriteActivity favorites = PartSupport.open(MyConsultFavoriteActivity.class, PartSupport.started(main, MyConsultFavoriteActivity.class));
        ((TabLayout) favorites.findViewById(R.id.tabView)).getTabAt(1).select();
        PartSupport.idle(10);
        ListView list = ((RefreshListContainer) PartSupport.shownTab(favorites).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("后厨卫生标准")));

        PartSupport.clickText(PartSupport.row(list, "后厨卫生标准"), "删除", false);
        assertTrue(StartSupport.idleUntil(() -> video.getJSONArray("FavoredBy").isEmpty()));
        assertTrue(StartSupport.idleUntil(() -> !PartSupport.texts(list).contains("后厨卫生标准")));
    }
}
