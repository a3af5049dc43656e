package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.module.foundation.activity.InstructionalVideoInfoActivity;
import com.tormerex.cloud.module.foundation.activity.MyFoundationUpgradeActivity;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** "我的上传" lists my own videos only; one played counts a play, then swiped open and deleted leaves the list and the server. */
@RunWith(RobolectricTestRunner.class)
public class MyUploadsTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void myUploadsListMineAndASwipeDeletes() throws Exception {
        JSONObject mine = FoundationSupport.video("我的开店讲解", "", 0);
        mine.put("CreatorId", "a0000000-0000-0000-0000-000000000004");
        FoundationSupport.video("别人的讲解", "", 0);
        PartSupport.logIn("13800000004");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        main.getHeadBar().findViewById(R.id.rightView).performClick();
        MyFoundationUpgradeActivity uploads = PartSupport.next(main, MyFoundationUpgradeActivity.class);
        SwipeMenuListView rows = PartSupport.find(uploads.getWindow().getDecorView(), SwipeMenuListView.class);
        assertEquals(1, rows.getAdapter().getCount());

        rows.performItemClick(null, 0, 0);
        InstructionalVideoInfoActivity info = PartSupport.next(uploads, InstructionalVideoInfoActivity.class);
        Rect title = new Rect(), empty = new Rect();
        info.findViewById(R.id.nameView).getGlobalVisibleRect(title);
        info.findViewById(R.id.emptyView).getGlobalVisibleRect(empty);
        assertTrue(JobSupport.inWindow(info.findViewById(R.id.messageView)) && !Rect.intersects(title, empty));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        info.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        info.findViewById(R.id.playView).performClick();
        PartSupport.idle(10);
        assertEquals(1, mine.getIntValue("PlayCount"));
        assertEquals("1", ((TextView) info.findViewById(R.id.countView)).getText().toString());
        assertEquals(List.of("播放", "暂停", "全屏"), JobSupport.words(info.getWindow().getDecorView(), R.id.playView, R.id.controlView, R.id.zoomView));

        rows.smoothOpenMenu(0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(PartSupport.texts(row).contains("我的开店讲解"));

        for (View button : row.getTouchables()) {
            if (button instanceof TextView && "删除".equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        PartSupport.idle(10);
        assertEquals(0, rows.getAdapter().getCount());
        assertNull(PartSupport.state().find("videos", "Id", mine.getString("Id")));
    }
}
