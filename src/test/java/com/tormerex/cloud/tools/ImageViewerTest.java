package com.tormerex.cloud.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.HackyViewPager;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.stub.server.Server;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A post's second picture tapped in the feed opens full screen on that picture, with a dot for each. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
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
    public void openAPostPictureFullScreen() throws Exception {
        JSONObject me = server.state().userByLogin("13800000003");
        JSONObject post = JSONObject.parseObject("{\"Content\":\"新陈列上墙\",\"Type\":0,\"AtUserIds\":[],\"FileIds\":[],\"Praises\":[],\"Pictures\":["
                + "{\"PicUrl\":\"/example-bucket/feed/wall1.png\",\"minPicUrl\":\"/example-bucket/feed/wall1.png\",\"DicItemCode\":0},"
                + "{\"PicUrl\":\"/example-bucket/feed/wall2.png\",\"minPicUrl\":\"/example-bucket/feed/wall2.png\",\"DicItemCode\":0}]}");
        post.put("CompanyId", server.state().companyOf(me).getString("Id"));
        post.put("UserId", me.getString("Id"));
        post.put("CreateTime", State.now());
        server.state().insert("publishes", post);
        MainActivity main = PartSupport.openMain("13800000003", R.id.rb_footbar_dynamic);
        ListView list = ((RefreshListContainer) PartSupport.shownTab(main).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("新陈列上墙")));
        ImageGridView grid = PartSupport.find(PartSupport.row(list, "新陈列上墙"), ImageGridView.class);
        // two pictures fit the grid: no tile shows the count of a cut-off grid
        assertFalse(PartSupport.texts(grid).contains("2"));
        List<View> cells = new ArrayList<>();
        collectClickable(grid, cells);
        View cell = cells.get(1);
        cell.performClick();

        ImageScaleShowActivity viewer = PartSupport.open(ImageScaleShowActivity.class, PartSupport.started(main, ImageScaleShowActivity.class));
        HackyViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.dotLayout)).getChildCount());
    }

    private static void collectClickable(View view, List<View> cells) {
        if (view.hasOnClickListeners()) {
            cells.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectClickable(((ViewGroup) view).getChildAt(i), cells);
        }
    }
}
