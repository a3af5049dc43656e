package com.tormerex.cloud.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.ChatSupport;
import com.tormerex.cloud.im.ShareRecentActivity;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.TeamMessageActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A colleague's message is forwarded from one group chat to another through the long-press menu and the share picker. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @BeforeClass
    public static void server() throws Exception {
        TeamSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    @Test
    public void forwardAMessageToAnotherGroup() throws Exception {
        TeamSupport.logIn();
        String from = TeamSupport.team("周会群", TeamSupport.LI, TeamSupport.WANG);
        String to = TeamSupport.team("店长群", TeamSupport.WANG);
        ChatSupport.say(ChatSupport.open(from, SessionTypeEnum.Team), "明天几点盘点？");
        // 李经理 logs in, reads it and answers
        ChatSupport.logInAs("13800000002");
        Activity his = ChatSupport.open(from, SessionTypeEnum.Team);
        ChatSupport.shown(his, "明天几点盘点？");
        ChatSupport.say(his, "明天下午盘点");
        ChatSupport.logInAs("13800000001");
        TeamMessageActivity chat = Robolectric.buildActivity(TeamMessageActivity.class, TeamSupport.chatIntent(from)).setup().get();
        TeamSupport.idle();

        ListView messages = chat.findViewById(R.id.nim_message_list);
        messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages).findViewById(R.id.message_item_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, position(menu.getListView().getAdapter(), "转发消息"), 0);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ShareToContactsActivity share = Robolectric.buildActivity(ShareToContactsActivity.class, pick.intent).setup().get();

        share.findViewById(R.id.teamLayout).performClick();
        ShadowActivity.IntentForResult groups = shadowOf(share).getNextStartedActivityForResult();
        ShareRecentActivity teams = Robolectric.buildActivity(ShareRecentActivity.class, groups.intent).setup().get();
        TeamSupport.idle();
        ListView list = teams.findViewById(R.id.listView);
        list.getAdapter().getView(position(list.getAdapter(), "店长群"), null, list).findViewById(R.id.contentLayout).performClick();
        teams.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(share).receiveResult(groups.intent, Activity.RESULT_OK, shadowOf(teams).getResultIntent());
        TeamSupport.idle();
        RecyclerView chosen = share.findViewById(R.id.recyclerView);
        assertTrue(chosen.getChildAt(0).getHeight() < chosen.getHeight()); // 店长群's head: a row of its own, not the list's height
        share.getHeadBar().findViewById(R.id.rightView).performClick();
        StartSupport.idleUntil(share::isFinishing);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        TeamSupport.idle();

        List<IMMessage> arrived = NimState.session(to, SessionTypeEnum.Team);
        assertEquals("明天下午盘点", arrived.get(arrived.size() - 1).getContent());
        assertEquals("消息已转发", ShadowToast.getTextOfLatestToast());
    }

    /** The row of a list that shows the text (menu item or chat name). */
    private static int position(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (text.equals(String.valueOf(item)) || item != null && text.equals(nameOf(item))) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String nameOf(Object item) {
        return item instanceof ShareRecent ? ((ShareRecent) item).name : null;
    }
}
