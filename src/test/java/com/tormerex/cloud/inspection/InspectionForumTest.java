package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.CreateInspectionPostsActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The forum tab (公示栏): a post of a problem is published and listed. */
@RunWith(RobolectricTestRunner.class)
public class InspectionForumTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    @Test
    public void aPostIsPublishedAndListed() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000003");
        InspectionSupport.tap(InspectionSupport.shown(main, "发布"));
        Intent toPost = InspectionSupport.started(main, CreateInspectionPostsActivity.class);
        CreateInspectionPostsActivity post = Robolectric.buildActivity(CreateInspectionPostsActivity.class, toPost).setup().get();
        ((EditText) post.findViewById(R.id.et_content)).setText("一号店后厨排风扇积油");
        post.findViewById(R.id.question).performClick();
        post.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(post.isFinishing());

        State state = StartSupport.startServer().state();
        StartSupport.idleUntil(() -> state.find("inspectionPosts", "Content", "一号店后厨排风扇积油") != null);
        assertEquals(2, state.find("inspectionPosts", "Content", "一号店后厨排风扇积油").getIntValue("Type"));
        shadowOf(main).receiveResult(toPost, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        InspectionSupport.shown(main, "一号店后厨排风扇积油");
    }
}
