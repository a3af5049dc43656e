package com.tormerex.cloud.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.nim.uikit.R;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A one-to-one chat: what the user types and picks is sent and listed; the colleague reads it and answers. */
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

    /** Logs a user in and opens the chat with a colleague from the colleague's profile, as the contacts open it, by its chat button. */
    private static ActivityController<P2PMessageActivity> openChat(String login, String colleague) throws Exception {
        ChatSupport.logInAs(login);
        Intent profile = AppIntents.createActionIntent("UserInfoActivity").putExtra("targetUserId", UserCache.formatUuid(colleague));
        Activity user = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        Intent[] opened = new Intent[1];
        StartSupport.idleUntil(() -> user.findViewById(com.tormerex.cloud.R.id.chatView).performClick()
                && (opened[0] = shadowOf(user).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(P2PMessageActivity.class, opened[0]).setup();
    }

    /** A cloud-disk file 李经理 sends from his disk is kept in mine through the message's long-press menu. */
    @Test
    public void aReceivedDiskFileIsKeptInMyCloudDisk() throws Exception {
        JSONObject file = StartSupport.startServer().state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"" + UserCache.formatUuid(LI)
                + "\",\"Name\":\"门店排班表\",\"IsFolder\":false,\"ParentId\":\"\",\"SourcePath\":\"http://127.0.0.1/plan.xlsx\"}"));
        ActivityController<P2PMessageActivity> his = openChat("13800000002", ChatSupport.ZHANG);
        ChatSupport.pickDiskFile(his.get(), file.getString("Id"), "门店排班表", ".xlsx", 2048, file.getString("SourcePath"));
        his.pause().stop().destroy();

        ActivityController<P2PMessageActivity> screen = openChat("13800000001", LI);
        ListView list = screen.get().findViewById(R.id.nim_message_list);
        StartSupport.idleUntil(() -> ChatSupport.rows(list).contains("门店排班表"));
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

    /** Opening a received file's long-press menu and closing it leaves the copy of that name in the download folder. */
    @Test
    public void closingAFilesMenuKeepsTheCopyInTheDownloadFolder() throws Exception {
        ActivityController<P2PMessageActivity> his = openChat("13800000002", ChatSupport.ZHANG);
        ChatSupport.pickDiskFile(his.get(), "f7", "月度盘点", ".xlsx", 2048, "http://127.0.0.1/stock.xlsx");
        his.pause().stop().destroy();

        ActivityController<P2PMessageActivity> screen = openChat("13800000001", LI);
        ListView list = screen.get().findViewById(R.id.nim_message_list);
        StartSupport.idleUntil(() -> ChatSupport.rows(list).contains("月度盘点"));
        File copy = new File(StoragePaths.downloadDirWithSlash + "月度盘点.xlsx");
        Files.write(copy.toPath(), "盘点".getBytes("UTF-8"));
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.message_item_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(menu.getListView().getAdapter().getItem(i));
        }
        assertTrue(items.contains("下载文件"));
        menu.cancel();
        assertTrue(copy.exists());
        screen.pause().stop().destroy();
    }

    /** 王店长 sends 赵小二 a text file: 赵小二 and, after his forward, 李经理 open it, and its address answers the sent bytes. */
    @Test
    public void aSentFileOpensForTheColleagueAndAfterAForward() throws Exception {
        File sent = File.createTempFile("stock", ".txt");
        Files.write(sent.toPath(), "盘点清单".getBytes("UTF-8"));
        ChatSupport.logInAs("13800000003");
        Activity wang = ChatSupport.open(ChatSupport.ZHAO, SessionTypeEnum.P2P);
        ChatSupport.pick(wang, "文件", new Intent().putExtra("path", sent.getPath()));
        StartSupport.idleUntil(() -> NimState.session(ChatSupport.ZHAO, SessionTypeEnum.P2P).get(0).getMsgType() == MsgTypeEnum.custom);
        ChatSupport.logInAs("13800000004");
        Activity zhao = ChatSupport.open(ChatSupport.WANG, SessionTypeEnum.P2P);
        opensTheSentFile(zhao, sent);
        lastRow(zhao).performLongClick();
        JobSupport.idle(3);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if ("转发消息".equals(menu.getListView().getAdapter().getItem(i))) {
                JobSupport.touch(menu.getListView().getChildAt(i));
            }
        }
        // 转发给: 选择同事 picks 李经理 in the contacts' picker, then 确定
        Intent forward = JobSupport.started(zhao, ShareToContactsActivity.class);
        ShareToContactsActivity share = Robolectric.buildActivity(ShareToContactsActivity.class, forward).setup().get();
        JobSupport.touch(share.findViewById(com.tormerex.cloud.R.id.userLayout));
        shadowOf(share).receiveResult(JobSupport.started(share, OrganizationActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("selectUsers", new ArrayList<>(List.of(new SUser(UserCache.formatUuid(LI), "李经理", "")))));
        JobSupport.touch(share.getHeadBar().findViewById(com.tormerex.cloud.R.id.rightView));
        StartSupport.idleUntil(share::isFinishing);
        shadowOf(zhao).receiveResult(forward, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertEquals("消息已转发", ShadowToast.getTextOfLatestToast());
        ChatSupport.logInAs("13800000002");
        opensTheSentFile(ChatSupport.open(ChatSupport.ZHAO, SessionTypeEnum.P2P), sent);
    }

    private static View lastRow(Activity chat) {
        ListView list = chat.findViewById(R.id.nim_message_list);
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_content);
    }

    /** A finger's tap on the chat's last row, the file, opens it in the file viewer at an address that answers its bytes. */
    private static void opensTheSentFile(Activity chat, File sent) throws Exception {
        ChatSupport.shown(chat, sent.getName());
        JobSupport.touch(lastRow(chat));
        CloudFile file = JobSupport.started(chat, CloudFileShowActivity.class).getParcelableExtra("cloudFile");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), StartSupport.servesItsUpload(file.sourcePath));
    }

    /** 张总 writes to 赵小二, who logs in, reads it and answers; 张总 sees the answer after his own messages. */
    @Test
    public void sentAndReceivedMessagesShowInTheChat() throws Exception {
        ActivityController<P2PMessageActivity> screen = openChat("13800000001", ChatSupport.ZHAO);
        P2PMessageActivity chat = screen.get();
        ListView list = chat.findViewById(R.id.nim_message_list);

        ChatSupport.say(chat, "周五聚餐");

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        ChatSupport.pick(chat, "相册", new Intent().putStringArrayListExtra("paths", paths));

        ChatSupport.pickDiskFile(chat, "f1", "菜单", ".pdf", 12, "http://127.0.0.1/menu.pdf");

        File report = File.createTempFile("report", ".txt");
        Files.write(report.toPath(), "季度报表".getBytes("UTF-8"));
        ChatSupport.pick(chat, "文件", new Intent().putExtra("path", report.getPath()));

        chat.findViewById(R.id.nim_input_emoji).performClick();
        ViewGroup stickers = chat.findViewById(R.id.nim_emoticon_picker);
        stickers.getChildAt(0).performClick();

        StartSupport.idleUntil(() -> ChatSupport.rows(list).contains("MsgViewHolderDiskFile: " + report.getName()));
        screen.pause().stop().destroy();

        ActivityController<P2PMessageActivity> his = openChat("13800000004", ChatSupport.ZHANG);
        ChatSupport.shown(his.get(), "周五聚餐");
        ChatSupport.say(his.get(), "好的，几点？");
        his.pause().stop().destroy();

        screen = openChat("13800000001", ChatSupport.ZHAO);
        ListView again = screen.get().findViewById(R.id.nim_message_list);
        ChatSupport.shown(screen.get(), "好的，几点？");
        assertEquals("MsgViewHolderText: 周五聚餐\n"
                + "MsgViewHolderDefault:\n"
                + "MsgViewHolderDiskFile: 菜单.pdf 12.0K\n"
                + "MsgViewHolderSticker:\n"
                + "MsgViewHolderDiskFile: " + report.getName() + " 0B\n"
                + "MsgViewHolderText: 好的，几点？\n", ChatSupport.rows(again).replaceAll("\\d\\d:\\d\\d ", "").replaceAll(" +\n", "\n"));
        // a plain message shows its text alone: the card's views sit in the card layout the holder hides
        assertEquals("好的，几点？ ", ChatSupport.rowText(again.getAdapter().getView(5, null, again).findViewById(R.id.message_item_content)));
        String name = report.getName().replace(".txt", "");
        assertEquals(1, StartSupport.startServer().state().where("cloudFiles", "Name", name).size());
        screen.pause().stop().destroy();
    }
}
