package com.tormerex.cloud.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.stub.server.Server;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed tab: a post with the top honors above it; like, comment, delete the comment, delete the post. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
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
    public void browseLikeCommentAndDelete() throws Exception {
        JSONObject post = server.state().insert("publishes", JSON.parseObject("{\"CompanyId\":\"c0000000-0000-0000-0000-000000000001\","
                + "\"UserId\":\"a0000000-0000-0000-0000-000000000001\",\"Content\":\"周例会改到周三\",\"Type\":0,\"AtUserIds\":[],"
                + "\"Pictures\":[],\"FileIds\":[],\"Praises\":[],\"CreateTime\":\"" + State.now() + "\"}"));
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_dynamic);
        View feed = PartSupport.shownTab(main).getView();
        ListView list = ((RefreshListContainer) feed.findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).toString().contains("周例会改到周三")));
        assertTrue(((ViewGroup) feed.findViewById(R.id.viewFlipper)).getChildCount() > 0);

        View row = PartSupport.row(list, "周例会改到周三");
        row.findViewById(R.id.ll_click_praise).performClick();
        PartSupport.idle(10);
        assertTrue(PartSupport.texts(row).contains("已点赞"));
        assertEquals("张总", post.getJSONArray("Praises").getJSONObject(0).getString("UserName"));

        row.findViewById(R.id.ll_click_reply).performClick();
        ((EditText) feed.findViewById(R.id.et_reply)).setText("收到");
        feed.findViewById(R.id.tv_send).performClick();
        PartSupport.idle(10);
        assertEquals(1, server.state().where("publishReplies", "PublishId", post.getString("Id")).size());
        View replies = row.findViewById(R.id.slv_reply);
        assertTrue(PartSupport.texts(replies).toString(), PartSupport.texts(replies).contains("张总: 收到"));

        replies.findViewById(R.id.tv_content).performLongClick();
        PartSupport.confirm(0);
        PartSupport.idle(10);
        assertTrue(server.state().where("publishReplies", "PublishId", post.getString("Id")).isEmpty());

        row.findViewById(R.id.tv_delete).performClick();
        PartSupport.confirm(0);
        PartSupport.idle(10);
        assertFalse(server.state().table("publishes").contains(post));
        assertFalse(PartSupport.texts(list).toString().contains("周例会改到周三"));
    }
}
