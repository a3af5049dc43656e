package com.tormerex.cloud.feed;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BriefInstantReplyActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.push.PushReceiver;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reply to my post arrives by push: the feed shows the new-reply tip, which opens the list of replies. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aReplyPushShowsTheTipAndTheReplyList() throws Exception {
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_dynamic);
        PushReceiver.receivePush("{\"type\":1,\"cls\":\"P100160000\",\"id\":\"reply-push-1\",\"data\":[{\"Id\":\"p-1\",\"Name\":\"李经理\","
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
    }
}
