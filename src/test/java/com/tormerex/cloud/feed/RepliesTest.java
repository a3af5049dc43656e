package com.tormerex.cloud.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BriefInstantReplyActivity;
import com.tormerex.cloud.activity.InstantReplyDetailActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.PersonInstantActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.push.PushReceiver;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.alibaba.fastjson.JSON;
import com.tormerex.stub.server.Server;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reply to my post arrives by push: the feed shows the new-reply tip, which opens the list of replies; a profile's 动态 lists that person's posts. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {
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
    public void aReplyPushShowsTheTipAndTheReplyList() throws Exception {
        String post = server.state().insert("publishes", JSON.parseObject("{\"CompanyId\":\"c0000000-0000-0000-0000-000000000001\",\"UserId\":\"a0000000-0000-0000-0000-000000000001\","
                + "\"Content\":\"新陈列方案\",\"Type\":0,\"AtUserIds\":[],\"Pictures\":[],\"FileIds\":[],\"Praises\":[],\"CreateTime\":\"" + State.now() + "\"}")).getString("Id");
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_dynamic);
        PushReceiver.receivePush("{\"type\":1,\"cls\":\"P100160000\",\"id\":\"reply-push-1\",\"data\":[{\"Id\":\"" + post + "\",\"Name\":\"李经理\","
                + "\"Content\":\"这个陈列不错\",\"CreateTime\":\"2026-12-17 08:00:00\"}]}", "UM");
        PartSupport.idle(5);
        ListView list = ((RefreshListContainer) PartSupport.shownTab(main).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        View tip = list.getAdapter().getView(0, null, list);
        assertTrue(PartSupport.texts(tip).toString(), PartSupport.texts(tip).contains("1条新消息"));

        tip.performClick();
        BriefInstantReplyActivity replies = PartSupport.open(BriefInstantReplyActivity.class, PartSupport.started(main, BriefInstantReplyActivity.class));
        ListView shown = replies.findViewById(R.id.listView);
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(shown).contains("这个陈列不错")));
        assertTrue(PartSupport.texts(shown).contains("李经理"));

        // the reply opens the post it answers, as the server keeps it
        shown.performItemClick(null, shown.getHeaderViewsCount(), 0);
        InstantReplyDetailActivity detail = PartSupport.open(InstantReplyDetailActivity.class, PartSupport.started(replies, InstantReplyDetailActivity.class));
        ListView one = ((RefreshListContainer) detail.findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(one).toString().contains("新陈列方案")));
    }

    @Test
    public void aProfilesPostsAreThatPersonsOnly() throws Exception {
        String[][] posts = {{"2", "二号店陈列已调整"}, {"3", "一号店盘点完成"}};
        for (String[] post : posts) {
            server.state().insert("publishes", JSON.parseObject("{\"CompanyId\":\"c0000000-0000-0000-0000-000000000001\",\"UserId\":\"a0000000-0000-0000-0000-00000000000"
                    + post[0] + "\",\"Content\":\"" + post[1] + "\",\"Type\":0,\"AtUserIds\":[],\"Pictures\":[],\"FileIds\":[],\"Praises\":[],\"CreateTime\":\"" + State.now() + "\"}"));
        }
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_my);
        UserProfileLauncher.openUserInfo(main, "a0000000-0000-0000-0000-000000000002");
        UserInfoActivity profile = PartSupport.open(UserInfoActivity.class, PartSupport.started(main, UserInfoActivity.class));
        PartSupport.idle(10);
        profile.findViewById(R.id.ll_instant).performClick();
        PersonInstantActivity person = PartSupport.open(PersonInstantActivity.class, PartSupport.started(profile, PersonInstantActivity.class));
        assertEquals("李经理的动态", person.getHeadBar().getTitleView().getText().toString());
        ListView list = ((RefreshListContainer) person.findViewById(R.id.refreshLayout)).getRefreshableView();
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).toString().contains("二号店陈列已调整")));
        assertFalse(PartSupport.texts(list).toString().contains("一号店盘点完成"));
    }
}
