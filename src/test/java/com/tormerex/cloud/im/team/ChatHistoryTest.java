package com.tormerex.cloud.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.AddChatComplaintActivity;
import com.tormerex.cloud.im.ChatComplaintActivity;
import com.tormerex.cloud.im.ChatSupport;
import com.tormerex.cloud.im.MessageHistoryActivity;
import com.tormerex.cloud.im.MessageHistoryByDateV2Activity;
import com.tormerex.cloud.im.MessageHistoryByFileActivity;
import com.tormerex.cloud.im.MessageHistoryByMediaActivity;
import com.tormerex.cloud.im.P2PSettingActivity;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.TeamSettingActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Chat settings: search a group's history by keyword and by date, list the files, pictures and videos colleagues sent; report a colleague. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {
    private static Server server;

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    private static TeamSettingActivity settings(String tid) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TeamSettingActivity.class).putExtra("teamId", tid);
        TeamSettingActivity settings = Robolectric.buildActivity(TeamSettingActivity.class, open).setup().get();
        TeamSupport.idle();
        return settings;
    }

    @Test
    public void searchByKeywordAndListFilesAndPictures() throws Exception {
        TeamSupport.logIn();
        String tid = TeamSupport.team("周会群", TeamSupport.LI, TeamSupport.WANG);
        ChatSupport.say(ChatSupport.open(tid, SessionTypeEnum.Team), "周报已发");
        // before any picture, 图片 shows the empty result in words and no empty buttons
        TeamSettingActivity before = settings(tid);
        before.findViewById(R.id.historyLayout).performClick();
        MessageHistoryActivity search = Robolectric.buildActivity(MessageHistoryActivity.class,
                shadowOf(before).getNextStartedActivity()).setup().get();
        search.findViewById(R.id.tv_byMedia).performClick();
        View none = Robolectric.buildActivity(MessageHistoryByMediaActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get().findViewById(R.id.emptyView);
        TeamSupport.idle();
        assertTrue(none.isShown() && "空空如也~".equals(((TextView) none.findViewById(R.id.messageView)).getText().toString()));
        assertFalse(none.findViewById(R.id.leftView).isShown() || none.findViewById(R.id.rightView).isShown());
        // 李经理 answers and sends a file from his disk, 王店长 a picture and a video
        ChatSupport.logInAs("13800000002");
        Activity chat = ChatSupport.open(tid, SessionTypeEnum.Team);
        ChatSupport.shown(chat, "周报已发");
        ChatSupport.say(chat, "明天下午盘点");
        ChatSupport.pickDiskFile(chat, "f1", "盘点表", ".xlsx", 12, "http://127.0.0.1/files/f1.xlsx");
        ChatSupport.logInAs("13800000003");
        chat = ChatSupport.open(tid, SessionTypeEnum.Team);
        ChatSupport.shown(chat, "明天下午盘点");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // a picture that decodes (a 1x1 image): the chat's rows are short enough that its row is drawn
            out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4sCABAAPkAcGP/4dEAAAAAElFTkSuQmCC"));
        }
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0)); // a 5 s video
        ChatSupport.pick(chat, "相册", new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(picture.getPath(), video.getPath()))));
        ChatSupport.logInAs("13800000001");

        TeamSettingActivity settings = settings(tid);
        settings.findViewById(R.id.historyLayout).performClick();
        MessageHistoryActivity history = Robolectric.buildActivity(MessageHistoryActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) history.findViewById(R.id.searchInputView)).setText("盘点");
        TeamSupport.idle();
        ListView results = history.findViewById(R.id.searchResultView);
        assertEquals(1, results.getAdapter().getCount());
        TextView content = results.getAdapter().getView(0, null, results).findViewById(R.id.contentView);
        assertEquals("明天下午盘点", content.getText().toString());

        history.findViewById(R.id.tv_byFile).performClick();
        MessageHistoryByFileActivity files = Robolectric.buildActivity(MessageHistoryByFileActivity.class,
                shadowOf(history).getNextStartedActivityForResult().intent).setup().get();
        TeamSupport.idle();
        assertEquals("盘点表.xlsx", shown(files.findViewById(R.id.rv_recyclerView), R.id.file_name));
        // a finger's tap on the file opens its menu; 转发消息 forwards it to the colleague chosen in 转发给
        JobSupport.touch(bound(files.findViewById(R.id.rv_recyclerView), 1).findViewById(R.id.ll_file));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(ShareToContactsActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("fileId", pick.getStringExtra("fileId"))
                .putExtra("recents", new ArrayList<>(List.of(new ShareRecent("王店长", TeamSupport.WANG, SessionTypeEnum.P2P)))));
        assertEquals("消息已转发", ShadowToast.getTextOfLatestToast());

        history.findViewById(R.id.tv_byMedia).performClick();
        MessageHistoryByMediaActivity media = Robolectric.buildActivity(MessageHistoryByMediaActivity.class,
                shadowOf(history).getNextStartedActivityForResult().intent).setup().get();
        TeamSupport.idle();
        RecyclerView pictures = media.findViewById(R.id.rv_main_images);
        assertEquals(2, pictures.getAdapter().getItemCount()); // the month's header and the picture
        assertNotNull(bound(pictures, 1).findViewById(R.id.iv_item_image));
        // 操作 shows the bar of 转发, 删除 and 下载, each a picture within the window; hidden before
        ImageView[] bar = {media.findViewById(R.id.iv_forward), media.findViewById(R.id.iv_delete), media.findViewById(R.id.iv_down)};
        assertFalse(bar[0].isShown() || bar[1].isShown() || bar[2].isShown());
        media.getHeadBar().findViewById(R.id.rightView).performClick();
        TeamSupport.idle();
        for (ImageView button : bar) {
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(button.isShown() && button.getDrawable() != null && button.getWidth() > 0 && button.getHeight() > 0
                    && at[1] + button.getHeight() <= button.getRootView().getHeight());
        }
        ArrayList<View> forward = new ArrayList<>(); // the bar's 转发 forwards: it opens 转发给
        media.findViewById(R.id.ll_operate).findViewsWithText(forward, "转发", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        forward.get(0).performClick();
        assertEquals(ShareToContactsActivity.class.getName(), shadowOf(media).getNextStartedActivityForResult().intent.getComponent().getClassName());

        history.findViewById(R.id.tv_byVideo).performClick();
        MessageHistoryByMediaActivity videos = Robolectric.buildActivity(MessageHistoryByMediaActivity.class,
                shadowOf(history).getNextStartedActivityForResult().intent).setup().get();
        TeamSupport.idle();
        View clip = bound(videos.findViewById(R.id.rv_main_images), 0);
        assertNotNull(clip.findViewById(R.id.iv_item_image));
        assertEquals("00:05", ((TextView) clip.findViewById(R.id.tv_item_videoDuration)).getText().toString());

        history.findViewById(R.id.tv_byDate).performClick();
        MessageHistoryByDateV2Activity dates = Robolectric.buildActivity(MessageHistoryByDateV2Activity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        TeamSupport.idle();
        dates.onDayClick(Calendar.getInstance(), true); // the calendar's tap on today
        MessageHistoryActivity day = Robolectric.buildActivity(MessageHistoryActivity.class,
                shadowOf(dates).getNextStartedActivity()).setup().get();
        TeamSupport.idle();
        ListView dayMessages = day.findViewById(R.id.nim_message_list);
        assertEquals(6, dayMessages.getAdapter().getCount()); // the group's creation notice and the five messages
    }

    /** The row the grid shows at that position, bound as it was laid out. */
    private static View bound(RecyclerView grid, int position) {
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position + " on the screen", row);
        return row.itemView;
    }

    /** The text of the first row of a list that shows a view with that id. */
    private static String shown(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(id);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void reportAColleagueFromTheChatSettings() throws Exception {
        TeamSupport.logIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), P2PSettingActivity.class).putExtra("account", TeamSupport.LI);
        P2PSettingActivity settings = Robolectric.buildActivity(P2PSettingActivity.class, open).setup().get();
        TeamSupport.idle();
        settings.findViewById(R.id.complaintLayout).performClick();
        ChatComplaintActivity reasons = Robolectric.buildActivity(ChatComplaintActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ExpandableListView list = reasons.getRefreshProxy().getListView();
        StartSupport.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(0);
        list.performItemClick(null, 1, 0); // 骚扰 -> 言语骚扰

        AddChatComplaintActivity form = Robolectric.buildActivity(AddChatComplaintActivity.class,
                shadowOf(reasons).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("举报相关人", ((TextView) form.findViewById(R.id.typeTextView)).getText().toString());
        ((EditText) form.findViewById(R.id.phoneTextView)).setText("13800000002");
        ((EditText) form.findViewById(R.id.descTextView)).setText("多次发送无关广告");
        int before = server.state().table("complaints").size();
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        StartSupport.idleUntil(() -> server.state().table("complaints").size() > before);

        List<JSONObject> complaints = server.state().table("complaints");
        JSONObject complaint = complaints.get(complaints.size() - 1);
        assertEquals("多次发送无关广告", complaint.getString("Content"));
        assertEquals(TeamSupport.LI, complaint.getString("chatId"));
        assertEquals("a0000000-0000-0000-0000-000000000002", complaint.getString("TargetUserId"));
        StartSupport.idleUntil(() -> form.isFinishing());
        assertEquals("投诉已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }
}
