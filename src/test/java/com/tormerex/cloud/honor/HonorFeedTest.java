package com.tormerex.cloud.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.honor.activity.HonorDynamicListActivity;
import com.tormerex.cloud.module.honor.activity.HonorListActivity;
import com.tormerex.cloud.module.honor.activity.HonorUserDetailActivity;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The honor feed shows an award to two people once; it is praised, replied to (the reply deleted again), shows who received it, and its giver takes it back. */
@RunWith(RobolectricTestRunner.class)
public class HonorFeedTest {

    private static final String WORDS = "春节值班辛苦了";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void anAwardIsPraisedRepliedAndTakenBack() throws Exception {
        String time = State.now();
        JSONObject first = award("a0000000-0000-0000-0000-000000000004", time);
        award("a0000000-0000-0000-0000-000000000003", time);
        PartSupport.logIn("13800000001");
        HonorDynamicListActivity feed = openFeed();
        View item = item(feed);
        assertTrue(PartSupport.texts(item).contains("张总颁发给赵小二、王店长 >"));
        assertEquals(List.of("撤回", "点赞", "评论"), JobSupport.words(item, R.id.iv_come_back, R.id.iv_praise, R.id.iv_reply));
        // past the first visit's guide, a tap on the award's medal flashes it and a tap on the flash closes it
        JobSupport.touch(feed.getGuideView());
        ListView list = PartSupport.find(feed.getSupportFragmentManager().getFragments().get(0).getView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (PartSupport.texts(list.getChildAt(i)).contains(WORDS)) {
                JobSupport.touch(list.getChildAt(i).findViewById(R.id.honorImage));
            }
        }
        android.app.Dialog flash = ShadowDialog.getLatestDialog();
        JobSupport.touch(flash.findViewById(R.id.fl));
        assertFalse(flash.isShowing());
        item.findViewById(R.id.ll_click_praise).performClick();
        PartSupport.idle(10);
        assertEquals("张总", first.getJSONArray("Praises").getJSONObject(0).getString("UserName"));
        assertEquals("1", ((TextView) item(feed).findViewById(R.id.tv_praise_num)).getText().toString());

        item.findViewById(R.id.ll_click_reply).performClick();
        feed.findViewById(R.id.tv_send).performClick();
        assertEquals("随便说点什么吧~~", ShadowToast.getTextOfLatestToast());
        assertNull(first.getJSONArray("Replys"));
        ((TextView) feed.findViewById(R.id.et_reply)).setText("恭喜恭喜");
        feed.findViewById(R.id.tv_send).performClick();
        PartSupport.idle(10);
        assertEquals("恭喜恭喜", first.getJSONArray("Replys").getJSONObject(0).getString("Content"));
        com.tormerex.cloud.view.GridView replies = item(feed).findViewById(R.id.slv_reply);
        replies.getAdapter().getView(0, null, replies).findViewById(R.id.tv_content).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PartSupport.idle(10);
        assertEquals("删除成功啦", ShadowToast.getTextOfLatestToast());
        assertTrue(first.getJSONArray("Replys").isEmpty());

        item.findViewById(R.id.tv_honor_who_to_who).performClick();
        HonorUserDetailActivity detail = PartSupport.next(feed, HonorUserDetailActivity.class);
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        item(feed).findViewById(R.id.iv_come_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PartSupport.idle(10);
        assertTrue(PartSupport.state().where("honors", "Content", WORDS).isEmpty());
    }

    @Test
    public void myScoreExchangesAreListedFromMyRankingRow() throws Exception {
        String wang = "a0000000-0000-0000-0000-000000000003";
        JSONObject honor = new JSONObject();
        honor.put("UserId", wang);
        honor.put("CreatorId", "a0000000-0000-0000-0000-000000000001");
        honor.put("HonorName", "岗位标兵");
        honor.put("Score", 50);
        honor.put("CreateTime", java.time.LocalDate.now().minusDays(2) + " 09:00:00");
        PartSupport.state().insert("honors", honor);
        JSONObject exchange = new JSONObject();
        exchange.put("UserId", wang);
        exchange.put("Score", 30);
        exchange.put("Details", "兑换保温杯一个");
        exchange.put("CreateTime", State.now());
        PartSupport.state().insert("honorExchanges", exchange);
        int left = -30;
        for (JSONObject his : PartSupport.state().where("honors", "UserId", wang)) {
            left += his.getIntValue("Score");
        }
        PartSupport.logIn("13800000003");
        HonorListActivity ranking = PartSupport.openMenu("Honor", HonorListActivity.class);
        ViewGroup company = (ViewGroup) ranking.getSupportFragmentManager().getFragments().get(0).getView();
        for (int i = 0; i < company.getChildCount(); i++) {
            if (company.getChildAt(i).getId() == R.id.ll_user) {
                company.getChildAt(i).performClick();
            }
        }
        HonorDynamicListActivity mine = PartSupport.next(ranking, HonorDynamicListActivity.class);

        assertTrue(PartSupport.texts(mine.getHeadBar()).contains("积分兑换记录"));
        mine.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(10);
        List<String> shown = PartSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.contains("兑换保温杯一个"));
        assertTrue(shown.contains("本次兑换积分: 30分   剩余可兑换积分: " + left + "分"));
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.closeView);
        assertEquals(List.of("关闭"), JobSupport.words(close, R.id.closeView));
        close.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static HonorDynamicListActivity openFeed() throws Exception {
        HonorListActivity ranking = PartSupport.openMenu("Honor", HonorListActivity.class);
        ranking.findViewById(R.id.tv_right).performClick();
        return PartSupport.next(ranking, HonorDynamicListActivity.class);
    }

    /** The feed's item of the award, built by its adapter. */
    private static View item(HonorDynamicListActivity feed) {
        ListView list = PartSupport.find(feed.getSupportFragmentManager().getFragments().get(0).getView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (PartSupport.texts(row).contains(WORDS)) {
                return row;
            }
        }
        throw new AssertionError("the award is not in the feed");
    }

    private static JSONObject award(String userId, String time) throws Exception {
        JSONObject honor = new JSONObject();
        honor.put("UserId", userId);
        honor.put("CreatorId", "a0000000-0000-0000-0000-000000000001");
        honor.put("HonorTypeId", "60000000-0000-0000-0000-000000000001");
        honor.put("HonorName", "服务之星");
        honor.put("HonorPic", "/example-bucket/honor/star.png");
        honor.put("Score", 10);
        honor.put("Content", WORDS);
        honor.put("CreateTime", time);
        return PartSupport.state().insert("honors", honor);
    }
}
