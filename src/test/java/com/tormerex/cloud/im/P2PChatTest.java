package com.tormerex.cloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A one-to-one chat: what the user types and picks is sent and listed; the other side's messages arrive. */
@RunWith(RobolectricTestRunner.class)
public class P2PChatTest {
    private static final String LI = "a0000000000000000000000000000002";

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

    static String rowText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
                    b.append(rowText(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return b.toString();
    }

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(row.getTag().getClass().getSimpleName()).append(": ").append(rowText(row)).append('\n');
        }
        return b.toString();
    }

    private static void pick(Activity chat, String title, Intent result) {
        ViewGroup actions = chat.findViewById(R.id.nim_actions_layout);
        chat.findViewById(R.id.nim_input_more).performClick();
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (title.contentEquals(((TextView) actions.getChildAt(i)).getText())) {
                actions.getChildAt(i).performClick();
            }
        }
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    /** Logs 张总 in and opens the chat with 李经理 from the colleague's profile, as the contacts open it, by its chat button. */
    private static ActivityController<P2PMessageActivity> openChat() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        assertTrue(StartSupport.idleUntil(CoreService::isImLoggedIn));
        Intent profile = AppIntents.createActionIntent("UserInfoActivity").putExtra("targetUserId", UserCache.formatUuid(LI));
        Activity user = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        Intent[] opened = new Intent[1];
        StartSupport.idleUntil(() -> user.findViewById(com.tormerex.cloud.R.id.chatView).performClick()
                && (opened[0] = shadowOf(user).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(P2PMessageActivity.class, opened[0]).setup();
    }

    /** A cloud-disk file 李经理 sends is kept in my disk through the message's long-press menu. */
    @Test
    public void aReceivedDiskFileIsKeptInMyCloudDisk() throws Exception {
        JSONObject file = StartSupport.startServer().state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"" + UserCache.formatUuid(LI)
                + "\",\"Name\":\"门店排班表\",\"IsFolder\":false,\"ParentId\":\"\",\"SourcePath\":\"http://127.0.0.1/plan.xlsx\"}"));
        ActivityController<P2PMessageActivity> screen = openChat();
        ListView list = screen.get().findViewById(R.id.nim_message_list);
        NimState.receive(LI, MessageBuilder.createCustomMessage(LI, SessionTypeEnum.P2P, "[文件]",
                new DiskFileAttachment(file.getString("Id"), file.getString("SourcePath"), "门店排班表", ".xlsx", 2048)));
        StartSupport.idleUntil(() -> rows(list).contains("门店排班表"));
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(R.id.message_item_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if ("收藏到我的网盘".equals(menu.getListView().getAdapter().getItem(i))) {
                menu.getListView().performItemClick(null, i, i);
            }
        }
        StartSupport.idleUntil(() -> "已收藏到网盘“聊天中的文件”".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已收藏到网盘“聊天中的文件”", ShadowToast.getTextOfLatestToast());
        List<JSONObject> kept = StartSupport.startServer().state().where("cloudFiles", "SourceFileId", file.getString("Id"));
        assertEquals(1, kept.size());
        assertEquals("a0000000-0000-0000-0000-000000000001", kept.get(0).getString("UserId"));
        screen.pause().stop().destroy();
    }

    @Test
    public void sentAndReceivedMessagesShowInTheChat() throws Exception {
        ActivityController<P2PMessageActivity> screen = openChat();
        P2PMessageActivity chat = screen.get();
        ListView list = chat.findViewById(R.id.nim_message_list);

        ((EditText) chat.findViewById(R.id.nim_input_edit)).setText("周五聚餐");
        chat.findViewById(R.id.nim_input_send).performClick();

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        pick(chat, "相册", new Intent().putStringArrayListExtra("paths", paths));

        CloudFile disk = new CloudFile();
        disk.Id = "f1";
        disk.name = "菜单";
        disk.extension = ".pdf";
        disk.size = 12;
        disk.sourcePath = "http://127.0.0.1/menu.pdf";
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(disk);
        pick(chat, "云盘文件", new Intent().putParcelableArrayListExtra("selectedFiles", files));

        File report = File.createTempFile("report", ".txt");
        Files.write(report.toPath(), "季度报表".getBytes("UTF-8"));
        pick(chat, "文件", new Intent().putExtra("path", report.getPath()));

        chat.findViewById(R.id.nim_input_emoji).performClick();
        ViewGroup stickers = chat.findViewById(R.id.nim_emoticon_picker);
        stickers.getChildAt(0).performClick();

        NimState.receive(LI, MessageBuilder.createTextMessage(LI, SessionTypeEnum.P2P, "好的，几点？"));
        StartSupport.idleUntil(() -> rows(list).contains("MsgViewHolderDiskFile: " + report.getName()));
        assertEquals("MsgViewHolderText: 周五聚餐\n"
                + "MsgViewHolderDefault:\n"
                + "MsgViewHolderDiskFile: 菜单.pdf 12.0K\n"
                + "MsgViewHolderSticker:\n"
                + "MsgViewHolderText: 好的，几点？\n"
                + "MsgViewHolderDiskFile: " + report.getName() + " 0B\n", rows(list).replaceAll("\\d\\d:\\d\\d ", "").replaceAll(" +\n", "\n"));
        // a plain message shows its text alone: the card's views sit in the card layout the holder hides
        assertEquals("好的，几点？ ", rowText(list.getAdapter().getView(4, null, list).findViewById(R.id.message_item_content)));
        String name = report.getName().replace(".txt", "");
        assertEquals(1, StartSupport.startServer().state().where("cloudFiles", "Name", name).size());
        screen.pause().stop().destroy();
    }
}
