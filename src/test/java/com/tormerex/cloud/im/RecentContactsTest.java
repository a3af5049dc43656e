package com.tormerex.cloud.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The messages tab: what a colleague wrote, with his name and its unread count; opening the chat clears the count. */
@RunWith(RobolectricTestRunner.class)
public class RecentContactsTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @Before
    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    /** The unread count the first row shows (null when it shows none). */
    private static String unread(ListView list) {
        TextView count = list.getAdapter().getView(0, null, list).findViewById(com.netease.nim.uikit.R.id.unread_number_tip);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    /** The name the first row shows: the colleague's, as the IM service knows the accounts the server registered. */
    private static String nickname(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(com.netease.nim.uikit.R.id.tv_nickname)).getText().toString();
    }

    @Test
    public void incomingMessagesShowWithUnreadCountUntilOpened() throws Exception {
        ChatSupport.logInAs("13800000002");
        Activity his = ChatSupport.open(ChatSupport.ZHANG, SessionTypeEnum.P2P);
        ChatSupport.say(his, "在吗");
        ChatSupport.say(his, "明天开会");

        ChatSupport.logInAs("13800000001");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.rb_footbar_group).performClick();
        ListView list = main.findViewById(R.id.recent_list);
        StartSupport.idleUntil(() -> list.getAdapter().getCount() == 1 && "2".equals(unread(list)));
        StartSupport.idleUntil(() -> "李经理".equals(nickname(list)));
        assertEquals("李经理", nickname(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("明天开会", ((TextView) row.findViewById(com.netease.nim.uikit.R.id.tv_message)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(com.netease.nim.uikit.R.id.unread_number_tip)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        ActivityController<P2PMessageActivity> opened = Robolectric.buildActivity(P2PMessageActivity.class, chat).setup();
        assertEquals("李经理", opened.get().getHeadBar().getTitleView().getText().toString());
        StartSupport.idleUntil(() -> unread(list) == null);
        assertEquals(null, unread(list));
        opened.pause().stop().destroy();
        screen.pause().stop().destroy(); // its tasks would run on in the next test
    }
}
