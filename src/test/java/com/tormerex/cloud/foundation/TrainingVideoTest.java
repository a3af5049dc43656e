package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.module.foundation.activity.FoundationVideoSearchActivity;
import com.tormerex.cloud.module.foundation.activity2.PlayVideoActivity;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The video tab: a locked video of a folder is opened by its password, watched, liked, kept and commented on; its search finds a video by a word. */
@RunWith(RobolectricTestRunner.class)
public class TrainingVideoTest {
    static final String LI = "a0000000-0000-0000-0000-000000000002";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /** The video tab's list, shown as a user swipes to it. */
    static ListView videoTab(FoundationUpgradeMainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        PartSupport.idle(15);
        View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
        return (ListView) ((RefreshListContainer) tab.findViewById(R.id.refreshLayout)).getRefreshableView();
    }

    /** Clicks the first video shown in the group of this name. */
    static void tapFirstOf(ListView list, String group) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (PartSupport.texts(row).contains(group)) {
                row.findViewById(R.id.ll_1).performClick();
                return;
            }
        }
        throw new AssertionError(group + " not listed");
    }

    @Test
    public void aVideoIsLikedKeptAndCommented() throws Exception {
        JSONObject folder = FoundationSupport.video("服务礼仪", "", 1);
        JSONObject video = FoundationSupport.video("迎宾礼仪", folder.getString("Id"), 0);
        video.put("Pwd", "2468");
        PartSupport.logIn("13800000002");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        tapFirstOf(videoTab(main), "服务礼仪");
        FoundationSupport.confirm(R.id.inputView, "2468");
        assertTrue(video.getJSONArray("UnlockedBy").contains(LI));
        PlayVideoActivity play = PartSupport.next(main, PlayVideoActivity.class);
        View head = play.findViewById(R.id.refreshLayout);
        Rect title = new Rect(), empty = new Rect();
        head.findViewById(R.id.nameView).getGlobalVisibleRect(title);
        play.findViewById(R.id.emptyView).getGlobalVisibleRect(empty);
        assertTrue(JobSupport.inWindow(play.findViewById(R.id.messageView)) && !Rect.intersects(title, empty));

        head.findViewById(R.id.pariseView).performClick();
        PartSupport.idle(10);
        head.findViewById(R.id.tv_favorite).performClick();
        PartSupport.idle(10);
        ((EditText) play.findViewById(R.id.inputView)).setText("站姿要再标准些");
        play.findViewById(R.id.commentView).performClick();
        PartSupport.idle(10);

        assertTrue(video.getJSONArray("PraisedBy").contains(LI));
        assertTrue(video.getJSONArray("FavoredBy").contains(LI));
        assertEquals("站姿要再标准些", PartSupport.state().find("videoReplies", "VideoId", video.getString("Id")).getString("Content"));
        assertEquals("已赞 1", ((TextView) head.findViewById(R.id.pariseView)).getText().toString());
        assertEquals("已收藏 1", ((TextView) head.findViewById(R.id.tv_favorite)).getText().toString());
        assertTrue(PartSupport.texts(head).contains("站姿要再标准些"));

        ListView comments = (ListView) ((RefreshListContainer) head).getRefreshableView();
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            View row = comments.getAdapter().getView(i, null, comments);
            if (PartSupport.texts(row).contains("站姿要再标准些")) {
                row.findViewById(R.id.deleteView).performClick();
            }
        }
        FoundationSupport.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(10);
        assertEquals(null, PartSupport.state().find("videoReplies", "VideoId", video.getString("Id")));
        assertTrue(!PartSupport.texts(head).contains("站姿要再标准些"));
        play.findViewById(R.id.zoomView).performClick();
        assertEquals(List.of("播放", "暂停", "退出全屏"), JobSupport.words(play.getWindow().getDecorView(), R.id.playView, R.id.controlView, R.id.zoomView));
    }

    @Test
    public void theSearchFindsTheVideosOfAWordAtAnyDepth() throws Exception {
        JSONObject folder = FoundationSupport.video("后厨规范", "", 1);
        FoundationSupport.video("刀具消毒流程", folder.getString("Id"), 0);
        PartSupport.logIn("13800000002");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        videoTab(main);
        main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.searchView).performClick();
        FoundationVideoSearchActivity search = PartSupport.next(main, FoundationVideoSearchActivity.class);
        // a word of the video in the folder, then one of none
        String[][] searches = {{"消毒", "刀具消毒流程"}, {"冷链"}};
        for (String[] word : searches) {
            assertEquals(List.of(word).subList(1, word.length), PartSupport.searched(search, word[0], List.of("后厨规范", "刀具消毒流程")));
        }
    }

    /** A video kept before it is opened, then let go: the count shown drops by one. */
    @Test
    public void aKeptVideoLetGoShowsOneFewerKeeper() throws Exception {
        JSONObject folder = FoundationSupport.video("收银培训", "", 1);
        JSONObject video = FoundationSupport.video("交班对账", folder.getString("Id"), 0);
        video.put("FavoredBy", new com.alibaba.fastjson.JSONArray(new java.util.ArrayList<Object>(List.of(LI))));
        PartSupport.logIn("13800000002");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        tapFirstOf(videoTab(main), "收银培训");
        PlayVideoActivity play = PartSupport.next(main, PlayVideoActivity.class);
        PartSupport.idle(10);
        TextView favorite = play.findViewById(R.id.refreshLayout).findViewById(R.id.tv_favorite);
        assertEquals("已收藏 1", favorite.getText().toString());
        favorite.performClick();
        PartSupport.idle(10);
        assertEquals("收藏 0", favorite.getText().toString());
    }
}
