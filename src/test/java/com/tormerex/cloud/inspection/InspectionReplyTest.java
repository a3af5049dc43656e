package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionPostsDetailActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A post of the forum opened from its list: a comment is written on it, praised and deleted. */
@RunWith(RobolectricTestRunner.class)
public class InspectionReplyTest {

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
    public void aCommentIsWrittenPraisedAndDeleted() throws Exception {
        State state = StartSupport.startServer().state();
        JSONObject post = state.insert("inspectionPosts", JSONObject.parseObject("{\"UserId\": \"a0000000-0000-0000-0000-000000000003\", \"UserName\": \"王店长\", \"Type\": 1,"
                + " \"Content\": \"一号店晨会准时\", \"Params\": \"\", \"Imgs\": [], \"CreateTime\": \"" + State.now() + "\", \"LastTime\": \"" + State.now() + "\", \"ReplyCount\": 0}"));

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000004");
        InspectionSupport.near(InspectionSupport.shown(main, "一号店晨会准时"), R.id.pinglun).performClick();
        InspectionPostsDetailActivity detail = InspectionSupport.open(main, InspectionPostsDetailActivity.class);
        ((EditText) detail.findViewById(R.id.et_reply)).setText("值得表扬");
        detail.findViewById(R.id.bt_submit).performClick();
        InspectionSupport.shown(detail, "评论 1");
        StartSupport.idleUntil(() -> !state.where("inspectionReplies", "PublishId", post.getString("Id")).isEmpty());
        JSONObject reply = state.where("inspectionReplies", "PublishId", post.getString("Id")).get(0);
        assertEquals("值得表扬", reply.getString("Content"));

        InspectionSupport.near(InspectionSupport.shown(detail, "值得表扬"), R.id.tv_praise).performClick();
        InspectionSupport.shown(detail, "1");
        StartSupport.idleUntil(() -> !reply.getJSONArray("Praisers").isEmpty());
        assertEquals("[\"a0000000-0000-0000-0000-000000000004\"]", reply.getJSONArray("Praisers").toJSONString());

        InspectionSupport.near(InspectionSupport.shown(detail, "值得表扬"), R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InspectionSupport.shown(detail, "评论 0");
        StartSupport.idleUntil(() -> state.where("inspectionReplies", "PublishId", post.getString("Id")).isEmpty());
        assertTrue(state.where("inspectionReplies", "PublishId", post.getString("Id")).isEmpty());
        assertEquals(0, post.getIntValue("ReplyCount"));
    }
}
