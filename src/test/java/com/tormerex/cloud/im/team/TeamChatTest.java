package com.tormerex.cloud.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tormerex.cloud.cache.UserCache;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.im.ChatSupport;
import com.tormerex.cloud.im.TeamMemberActivity;
import com.tormerex.cloud.im.TeamMessageAckActivity;
import com.tormerex.cloud.im.TeamMessageActivity;
import com.tormerex.cloud.im.TeamSettingActivity;
import com.tormerex.cloud.im.TextEditActivity;

import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** A group chat: @ a member through the app's picker, send, see the receipt once he has read it, open the group settings. */
@RunWith(RobolectricTestRunner.class)
public class TeamChatTest {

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
    public void mentionSendAndReadReceipts() throws Exception {
        TeamSupport.logIn();
        String tid = TeamSupport.team("周会群", TeamSupport.LI, TeamSupport.WANG);

        TeamMessageActivity chat = Robolectric.buildActivity(TeamMessageActivity.class, TeamSupport.chatIntent(tid)).setup().get();
        TeamSupport.idle();

        EditText input = chat.findViewById(R.id.nim_input_edit);
        input.setText("请看 ");
        input.setSelection(3);
        input.getText().insert(3, "@");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(TeamMemberActivity.class.getName(), pick.getComponent().getClassName());
        TeamMemberActivity picker = Robolectric.buildActivity(TeamMemberActivity.class, pick).setup().get();
        TeamSupport.idle();
        ListView members = picker.findViewById(com.tormerex.cloud.R.id.listView);
        assertEquals(2, members.getAdapter().getCount());
        assertTrue(members.getHeight() > 0); // the list takes the screen, the letter bar beside it
        members.getAdapter().getView(0, null, members).findViewById(com.tormerex.cloud.R.id.contentLayout).performClick();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("请看 @李经理 ", input.getText().toString());

        chat.findViewById(R.id.nim_input_send).performClick();
        TeamSupport.idle();
        IMMessage sent = last(tid);
        assertEquals("请看 @李经理 ", sent.getContent());
        assertTrue(sent.getRemoteExtension().get("accounts").toString().contains(TeamSupport.LI));
        assertEquals("2人未读", ackOfLastRow(chat));

        // 李经理 logs in and reads it; back with 张总, the receipt has come
        ChatSupport.logInAs("13800000002");
        ChatSupport.shown(ChatSupport.open(tid, SessionTypeEnum.Team), "请看 @李经理");
        ChatSupport.logInAs("13800000001");
        chat = (TeamMessageActivity) ChatSupport.open(tid, SessionTypeEnum.Team);
        TeamSupport.idle();
        assertEquals("1人未读", ackOfLastRow(chat));

        ackRow(chat).performClick();
        Intent receipts = shadowOf(chat).getNextStartedActivity();
        TeamMessageAckActivity ack = Robolectric.buildActivity(TeamMessageAckActivity.class, receipts).setup().get();
        TeamSupport.idle();
        TabLayout tabs = ack.findViewById(com.tormerex.cloud.R.id.tabLayout);
        assertEquals("未读(1)", tabs.getTabAt(0).getText().toString());
        assertEquals("已读(1)", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void groupSettingsListMembersAndRenameTheGroup() throws Exception {
        TeamSupport.logIn();
        String tid = TeamSupport.team("周会群", TeamSupport.LI, TeamSupport.WANG);
        TeamMessageActivity chat = Robolectric.buildActivity(TeamMessageActivity.class, TeamSupport.chatIntent(tid)).setup().get();
        TeamSupport.idle();

        chat.getHeadBar().findViewById(com.tormerex.cloud.R.id.rightView).performClick();
        TeamSettingActivity settings = Robolectric.buildActivity(TeamSettingActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        TeamSupport.idle();
        View members = settings.findViewById(com.tormerex.cloud.R.id.memeberLayout);
        assertEquals("共3人", ((TextView) members.findViewById(com.tormerex.cloud.R.id.detailView)).getText().toString());

        settings.findViewById(com.tormerex.cloud.R.id.nameLayout).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        TextEditActivity editor = Robolectric.buildActivity(TextEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(com.tormerex.cloud.R.id.editView)).setText("月度例会群");
        editor.getHeadBar().findViewById(com.tormerex.cloud.R.id.rightView).performClick();
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        TeamSupport.idle();

        assertEquals("月度例会群", NimState.teams.get(tid).getName());
        assertEquals("群名称已修改", ShadowToast.getTextOfLatestToast());
        assertEquals("月度例会群", ((TextView) settings.findViewById(com.tormerex.cloud.R.id.nameView)).getText().toString());
        assertEquals("月度例会群", chat.getHeadBar().getTitleView().getText().toString());
    }

    @Test
    public void theLetterBarsTopSlotShowsItsLetter() throws Exception {
        TeamSupport.logIn();
        TeamMessageActivity chat = Robolectric.buildActivity(TeamMessageActivity.class,
                TeamSupport.chatIntent(TeamSupport.team("字母群", TeamSupport.LI, TeamSupport.WANG))).setup().get();
        TeamSupport.idle();
        ((EditText) chat.findViewById(R.id.nim_input_edit)).getText().append("@");
        TeamMemberActivity picker = Robolectric.buildActivity(TeamMemberActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        TeamSupport.idle();
        picker.findViewById(com.tormerex.cloud.R.id.alphabetListView)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 1, 0));
        PopupWindow letter = ReflectionHelpers.getField(picker, "mPopupWindow");
        assertEquals("#", ((TextView) letter.getContentView().findViewById(com.tormerex.cloud.R.id.section_toast_text)).getText().toString());
    }

    private static IMMessage last(String tid) {
        java.util.List<IMMessage> all = NimState.session(tid, SessionTypeEnum.Team);
        return all.get(all.size() - 1);
    }

    /** The receipt line under the last message row on screen. */
    private static TextView ackRow(Activity chat) {
        ListView list = chat.findViewById(R.id.nim_message_list);
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_ack);
    }

    private static String ackOfLastRow(Activity chat) {
        return ackRow(chat).getText().toString();
    }
}
