package com.tormerex.cloud.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.activity.AddInstantActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.email.PartSupport;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.im.attachment.NewsAttachment;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.module.news.activity.DuduMorningActivity;
import com.tormerex.cloud.activity.MyConsultFavoriteActivity;
import com.tormerex.cloud.module.news.list.NewsMorningFragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.module.news.activity.InformationShareActivity;
import com.tormerex.cloud.module.news.activity.NewsDetailByPicModeActivity;
import com.tormerex.cloud.module.news.activity.NewsDetailByWebModeActivity;
import com.tormerex.cloud.module.news.activity.NewsVideoActivity;
import com.tormerex.cloud.view.DefaultVideoView;
import com.tormerex.cloud.module.news.activity.NewsMainActivity;
import com.tormerex.cloud.module.news.activity.NewsSearchActivity;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.core.view.SearchView;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Industry news: a category's list, and an article read, liked and kept as a favorite. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    static final String LI = "a0000000-0000-0000-0000-000000000002", WANG = "a0000000000000000000000000000003";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    static JSONObject article(String title) throws Exception {
        return article(title, 1);
    }

    static JSONObject article(String title, int contentType) throws Exception {
        JSONObject news = new JSONObject();
        news.put("Title", title);
        news.put("NewsClassId", "n1000000-0000-0000-0000-000000000001");
        news.put("ContentType", contentType);
        news.put("ListType", 3);
        news.put("CreateTime", State.now());
        news.put("PageUrl", "about:blank");
        news.put("AgreeUserIds", new JSONArray());
        news.put("FavoriteUserIds", new JSONArray());
        return PartSupport.state().insert("news", news);
    }

    /** The first category's list as the menu opens it. */
    static ListView firstCategory() throws Exception {
        PartSupport.logIn("13800000002");
        NewsMainActivity main = PartSupport.openMenu("News", NewsMainActivity.class);
        return PartSupport.find(main.getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void aCategoryListsItsOwnNews() throws Exception {
        article("门店数字化转型");
        ListView list = firstCategory();
        assertTrue(PartSupport.texts(list).contains("门店数字化转型"));
        assertTrue(PartSupport.texts(list).contains("餐饮行业年终盘点"));
        assertFalse(PartSupport.texts(list).contains("行业观察"));
        // the second category (门店风采) lists its picture item 行业观察 with its title under its picture's placeholder
        NewsMainActivity main = (NewsMainActivity) list.getContext();
        ((TabLayout) main.findViewById(R.id.tabView)).getTabAt(1).select();
        PartSupport.idle(10);
        View pictures = com.tormerex.cloud.feed.PartSupport.row(PartSupport.find(main.getSupportFragmentManager().getFragments().get(1).getView(), ListView.class), "行业观察");
        assertTrue(((ImageView) pictures.findViewById(R.id.imageView)).getDrawable() != null);
        // tapped, it opens as pictures under the first visit's guide, which dims them with its word; a tap closes it
        ListView pictureList = PartSupport.find(main.getSupportFragmentManager().getFragments().get(1).getView(), ListView.class);
        pictureList.performItemClick(null, pictureList.getHeaderViewsCount(), 0);
        NewsDetailByPicModeActivity album = PartSupport.next(main, NewsDetailByPicModeActivity.class);
        assertTrue(PartSupport.texts(album.getGuideView()).contains("左右滑动查看上一张、下一张\n点击任意处关闭"));
        JobSupport.touch(album.getGuideView());
        assertEquals(View.INVISIBLE, album.getGuideView().getVisibility());

        // the search (head bar's right icon) finds the news whose title holds the word, and keeps the word
        ((NewsMainActivity) list.getContext()).getHeadBar().findViewById(R.id.rightView).performClick();
        NewsSearchActivity search = PartSupport.next((Activity) list.getContext(), NewsSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setText("数字化");
        search.findViewById(R.id.searchCommitView).performClick();
        PartSupport.idle(10);
        List<String> found = PartSupport.texts(search.findViewById(R.id.listLayout));
        assertTrue(found.toString(), found.contains("门店数字化转型") && !found.contains("餐饮行业年终盘点"));
        assertTrue(PartSupport.texts(search.findViewById(R.id.gridView)).contains("数字化"));
    }

    /** The article's screen, opened from the first category's list. */
    static NewsDetailByWebModeActivity open(String title) throws Exception {
        return open(title, NewsDetailByWebModeActivity.class);
    }

    static <T extends Activity> T open(String title, Class<T> screen) throws Exception {
        ListView list = firstCategory();
        for (int i = 0; i < list.getCount(); i++) {
            if (PartSupport.texts(list.getAdapter().getView(i, null, list)).contains(title)) {
                list.performItemClick(null, i, i);
            }
        }
        return PartSupport.next((Activity) list.getContext(), screen);
    }

    @Test
    public void anArticleIsReadLikedAndKept() throws Exception {
        JSONObject news = article("新茶饮市场观察");
        NewsDetailByWebModeActivity detail = open("新茶饮市场观察");
        detail.findViewById(R.id.tv_praise_and_num).performClick();
        PartSupport.idle(10);
        detail.findViewById(R.id.tv_collec).performClick();
        PartSupport.idle(10);
        assertTrue(news.getJSONArray("AgreeUserIds").contains(LI));
        assertTrue(news.getJSONArray("FavoriteUserIds").contains(LI));
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_praise_and_num)).getText().toString());
        assertEquals("已收藏", ((TextView) detail.findViewById(R.id.tv_collec)).getText().toString());
    }

    @Test
    public void aReadArticleIsStillMarkedWhenTheNewsOpensAgain() throws Exception {
        article("连锁门店选址要点");
        PartSupport.logIn("13800000002");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuEntry.openMenu(home, JSON.parseObject("{\"MenuKey\":\"News\"}", Menu.class));
        ActivityController<NewsMainActivity> news = Robolectric.buildActivity(NewsMainActivity.class, PartSupport.started(home, NewsMainActivity.class)).setup();
        PartSupport.idle(15);
        ListView list = PartSupport.find(news.get().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (PartSupport.texts(list.getAdapter().getView(i, null, list)).contains("连锁门店选址要点")) {
                list.performItemClick(null, i, i);
            }
        }
        // every category's list saves its read articles as the screen closes
        news.pause().stop().destroy();
        ListView again = PartSupport.find(PartSupport.openMenu("News", NewsMainActivity.class).getWindow().getDecorView(), ListView.class);
        assertTrue(com.tormerex.cloud.feed.PartSupport.row(again, "连锁门店选址要点").findViewById(R.id.title).isSelected());
    }

    @Test
    public void anArticleIsSharedToAChat() throws Exception {
        article("外卖平台新规");
        NewsDetailByWebModeActivity detail = open("外卖平台新规");
        detail.getHeadBar().findViewById(R.id.rightView).performClick();
        InformationShareActivity moments = PartSupport.next(detail, InformationShareActivity.class);
        assertTrue(PartSupport.texts(moments.getWindow().getDecorView()).containsAll(List.of("微信", "朋友圈", "同事", "动态", "取消")));
        moments.findViewById(R.id.tv_weixinquan).performClick();
        PartSupport.idle(10);
        Intent toWeChat = shadowOf(moments).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(toWeChat.getStringExtra(Intent.EXTRA_TEXT).contains("外卖平台新规"));
        detail.getHeadBar().findViewById(R.id.rightView).performClick();
        InformationShareActivity share = PartSupport.next(detail, InformationShareActivity.class);
        share.findViewById(R.id.tv_dudu_contact).performClick();
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(ShareToContactsActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ShareRecent> recents = new ArrayList<>(List.of(new ShareRecent("王店长", WANG, SessionTypeEnum.P2P)));
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("recents", recents));
        PartSupport.idle(10);
        assertEquals("消息已发送", ShadowToast.getTextOfLatestToast());
        List<IMMessage> sent = NimState.session(WANG, SessionTypeEnum.P2P);
        assertEquals("外卖平台新规", ((NewsAttachment) sent.get(sent.size() - 1).getAttachment()).Title);
    }

    @Test
    public void anArticleSharedToTheFeedOpensFromThere() throws Exception {
        JSONObject news = article("连锁门店选址指南");
        NewsDetailByWebModeActivity detail = open("连锁门店选址指南");
        detail.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.next(detail, InformationShareActivity.class).findViewById(R.id.tv_dudu_instant).performClick();
        AddInstantActivity add = PartSupport.next(detail, AddInstantActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText("选址必读");
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(StartSupport.idleUntil(add::isFinishing));
        assertEquals(3, PartSupport.state().find("publishes", "BizId", news.getString("Id")).getIntValue("Type"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_footbar_dynamic).performClick();
        ListView feed = ((RefreshListContainer) com.tormerex.cloud.feed.PartSupport.shownTab(main).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(feed).contains("选址必读")));
        com.tormerex.cloud.feed.PartSupport.row(feed, "选址必读").findViewById(R.id.commitFileView).performClick();
        NewsDetailByWebModeActivity shown = PartSupport.next(main, NewsDetailByWebModeActivity.class);
        assertTrue(StartSupport.idleUntil(() -> "阅读量2".contentEquals(((TextView) shown.findViewById(R.id.tv_read_num)).getText())));
        assertEquals(1, news.getIntValue("ReadCount"));
    }

    @Test
    public void theMorningBriefingIsLikedAndKept() throws Exception {
        JSONObject morning = article("周一晨报", 2);
        morning.put("ImageUrl", "/example-bucket/news/morning.png");
        DuduMorningActivity briefing = open("周一晨报", DuduMorningActivity.class);
        assertEquals("周一晨报", ((HeadBar) briefing.findViewById(R.id.headBar)).getTitleView().getText().toString());
        // the first briefing's guide dims it with its word; a tap closes it
        assertTrue(PartSupport.texts(briefing.getGuideView()).contains("左右滑动查看上一张、下一张\n点击任意处关闭"));
        JobSupport.touch(briefing.getGuideView());
        assertEquals(View.INVISIBLE, briefing.getGuideView().getVisibility());
        briefing.findViewById(R.id.tv_zan).performClick();
        PartSupport.idle(10);
        briefing.findViewById(R.id.tv_favorite).performClick();
        PartSupport.idle(10);
        assertTrue(morning.getJSONArray("AgreeUserIds").contains(LI));
        assertTrue(morning.getJSONArray("FavoriteUserIds").contains(LI));

        // the kept briefing heads 我 → 收藏, from the cache first and then from the server
        for (int opening = 0; opening < 2; opening++) {
            MainActivity main = com.tormerex.cloud.feed.PartSupport.openMain("13800000002", R.id.rb_footbar_my);
            main.findViewById(R.id.rl_my_favor).performClick();
            MyConsultFavoriteActivity favorites = PartSupport.open(MyConsultFavoriteActivity.class,
                    PartSupport.started(main, MyConsultFavoriteActivity.class));
            assertTrue(StartSupport.idleUntil(() -> favorites.getSupportFragmentManager().getFragments().stream().anyMatch(page ->
                    page instanceof NewsMorningFragment && page.isAdded() && ((ViewPager) page.getView().findViewById(R.id.vp_banner)).getAdapter().getCount() > 0)));
            // the banner is laid out in the list's header, with its height
            assertTrue(StartSupport.idleUntil(() -> favorites.getSupportFragmentManager().getFragments().stream().anyMatch(page ->
                    page instanceof NewsMorningFragment && page.getView().findViewById(R.id.vp_banner).getHeight() > 0)));
            // it shows the briefing's banner picture (64 px wide), not the 24 px placeholder
            assertTrue(StartSupport.idleUntil(() -> favorites.getSupportFragmentManager().getFragments().stream().anyMatch(page -> page instanceof NewsMorningFragment
                    && ((ImageView) ((ViewPager) page.getView().findViewById(R.id.vp_banner)).getChildAt(0)).getDrawable() instanceof BitmapDrawable shown && shown.getBitmap().getWidth() == 64)));
            PartSupport.logOut();
        }
    }

    @Test
    public void aNewsVideoIsWatchedFullScreenAndKept() throws Exception {
        JSONObject video = article("后厨操作规范视频");
        video.put("ListType", 6);
        video.put("Content", "http://127.0.0.1/news/kitchen.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/news/kitchen.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView list = firstCategory();
        for (int i = 0; i < list.getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (PartSupport.texts(item).contains("后厨操作规范视频")) {
                item.findViewById(R.id.playView).performClick();
                PartSupport.idle(10);
                assertEquals("1", ((TextView) item.findViewById(R.id.tv_see)).getText().toString());
                assertEquals(List.of("分享"), JobSupport.words(item, R.id.iv_share));
                item.findViewById(R.id.iv_share).performClick();
                assertEquals(video.getString("Id"), JobSupport.started((Activity) list.getContext(), InformationShareActivity.class).getStringExtra("informationId"));
                PartSupport.find(item, DefaultVideoView.class).triggerZoomClick();
            }
        }
        assertEquals(1, video.getIntValue("ReadCount"));
        NewsVideoActivity watch = PartSupport.next((Activity) list.getContext(), NewsVideoActivity.class);
        assertEquals(List.of("播放", "暂停", "退出全屏"), JobSupport.words(watch.getWindow().getDecorView(), R.id.playView, R.id.controlView, R.id.zoomView));
        ((HeadBar) watch.findViewById(R.id.headBar)).findViewById(R.id.rightView).performClick();
        PartSupport.idle(10);
        assertTrue(video.getJSONArray("FavoriteUserIds").contains(LI));
    }

    @Test
    public void backTwiceLeavesTheFullScreenVideoOnce() throws Exception {
        NewsVideoActivity watch = fullScreen("门店服务视频", "service", true);
        watch.onBackPressed();
        watch.onBackPressed();
        assertTrue(watch.isFinishing());
    }

    @Test
    public void theFullScreenVideoRestartedWithoutItsViewCloses() throws Exception {
        NewsVideoActivity watch = fullScreen("门店卫生视频", "clean", false);
        watch.onBackPressed();
        // The system starts the screen again from its intent, as after the app's process was ended.
        assertTrue(PartSupport.open(NewsVideoActivity.class, watch.getIntent()).isFinishing());
    }

    /** A video article in the first category, zoomed to full screen from its row (played first, or not). */
    private static NewsVideoActivity fullScreen(String title, String file, boolean play) throws Exception {
        JSONObject video = article(title);
        video.put("ListType", 6);
        video.put("Content", "http://127.0.0.1/news/" + file + ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/news/" + file + ".mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView list = firstCategory();
        for (int i = 0; i < list.getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (PartSupport.texts(item).contains(title)) {
                if (play) {
                    item.findViewById(R.id.playView).performClick();
                    PartSupport.idle(10);
                }
                PartSupport.find(item, DefaultVideoView.class).triggerZoomClick();
            }
        }
        return PartSupport.next((Activity) list.getContext(), NewsVideoActivity.class);
    }
}
