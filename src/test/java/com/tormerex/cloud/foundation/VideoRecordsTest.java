package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.module.foundation.activity2.FoundationVideoRecordActivity;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video tab's watch history lists what was watched, its favorites what was kept. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordsTest {
    static final String ZHAO = "a0000000-0000-0000-0000-000000000004";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void historyAndFavoritesShowWhatWasWatchedAndKept() throws Exception {
        JSONObject watched = FoundationSupport.video("收银流程", "", 0);
        JSONObject log = new JSONObject();
        log.put("UserId", ZHAO);
        log.put("VideoId", watched.getString("Id"));
        log.put("LastTime", State.now());
        PartSupport.state().insert("videoReadingLogs", log);
        JSONObject kept = FoundationSupport.video("盘点方法", "", 0);
        kept.put("FavoredBy", new JSONArray(java.util.List.of(ZHAO)));
        PartSupport.logIn("13800000004");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        View tab = recordsBar(main);

        tab.findViewById(R.id.tv_record).performClick();
        FoundationVideoRecordActivity history = PartSupport.next(main, FoundationVideoRecordActivity.class);
        assertTrue(PartSupport.texts(history.getWindow().getDecorView()).contains("收银流程"));

        tab.findViewById(R.id.tv_like).performClick();
        FoundationVideoRecordActivity favorites = PartSupport.next(main, FoundationVideoRecordActivity.class);
        assertTrue(PartSupport.texts(favorites.getWindow().getDecorView()).contains("盘点方法"));
    }

    @Test
    public void historyLoadsItsNextPageOnce() throws Exception {
        for (int i = 0; i < 12; i++) {
            JSONObject log = new JSONObject();
            log.put("UserId", ZHAO);
            log.put("VideoId", FoundationSupport.video("旧视频" + i, "", 0).getString("Id"));
            log.put("LastTime", "2020-01-01 00:00:00");
            PartSupport.state().insert("videoReadingLogs", log);
        }
        PartSupport.logIn("13800000004");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        View tab = recordsBar(main);
        tab.findViewById(R.id.tv_record).performClick();
        FoundationVideoRecordActivity history = PartSupport.next(main, FoundationVideoRecordActivity.class);
        RefreshListContainer list = PartSupport.find(history.getWindow().getDecorView(), RefreshListContainer.class);
        list.loadMore();
        PartSupport.idle(15);

        // two pages of 10: the first and the next, each row once
        assertEquals(Math.min(20, PartSupport.state().where("videoReadingLogs", "UserId", ZHAO).size()), list.getRefreshableView().getAdapter().getCount());
    }

    /** The part of the video tab that holds its 观看记录 and 已收藏 buttons. */
    private static View recordsBar(FoundationUpgradeMainActivity main) throws Exception {
        View tab = (View) TrainingVideoTest.videoTab(main).getParent();
        while (tab.findViewById(R.id.tv_record) == null) {
            tab = (View) tab.getParent();
        }
        return tab;
    }
}
