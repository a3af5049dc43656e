package com.tormerex.cloud.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Colleagues chatting through the app, one after another: one logs out, the next logs in, opens the chat, reads, answers. */
public final class ChatSupport {
    /** IM accounts of the seeded users 张总, 李经理, 王店长 and 赵小二 (logins 13800000001 to 13800000004). */
    public static final String ZHANG = "a0000000000000000000000000000001", LI = "a0000000000000000000000000000002",
            WANG = "a0000000000000000000000000000003", ZHAO = "a0000000000000000000000000000004";

    private ChatSupport() {
    }

    /** The user logged in now (if any) logs out, as the app's process ends, and this login logs in through the app and IM. */
    public static void logInAs(String loginName) throws InterruptedException {
        StartSupport.stopServices();
        UserCache.clear();
        StartSupport.logIn(loginName, "123456");
        if (!StartSupport.idleUntil(CoreService::isImLoggedIn)) {
            throw new AssertionError("no IM login");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // what the IM service held for the account arrives
    }

    /** Opens a conversation as the app starts it (a P2P one with an account, or a team's), which reads it. */
    public static Activity open(String sessionId, SessionTypeEnum type) {
        Class<? extends Activity> screen = type == SessionTypeEnum.Team ? TeamMessageActivity.class : P2PMessageActivity.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("account", sessionId)
                .putExtra("customization", NIMTool.getCustomization());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until a row of the open chat shows the text (a message that arrived). */
    public static void shown(Activity chat, String text) throws InterruptedException {
        ListView list = chat.findViewById(R.id.nim_message_list);
        if (!StartSupport.idleUntil(() -> rows(list).contains(text))) {
            throw new AssertionError("no row " + text + " in\n" + rows(list));
        }
    }

    /** Types a text into the open chat and sends it. */
    public static void say(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.nim_input_edit)).setText(text);
        chat.findViewById(R.id.nim_input_send).performClick();
    }

    /** Picks an action of the chat's "more" panel and hands back what its picker answers. */
    public static void pick(Activity chat, String title, Intent result) throws InterruptedException {
        ViewGroup actions = chat.findViewById(R.id.nim_actions_layout);
        if (!actions.isShown()) {
            JobSupport.touch(chat.findViewById(R.id.nim_input_more));
        }
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (title.contentEquals(((TextView) actions.getChildAt(i)).getText())) {
                JobSupport.touch(actions.getChildAt(i));
            }
        }
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** Sends a file of the cloud disk through the "more" panel's 云盘文件, as its picker answers it. */
    public static void pickDiskFile(Activity chat, String id, String name, String extension, long size, String sourcePath) throws InterruptedException {
        CloudFile disk = new CloudFile();
        disk.Id = id;
        disk.name = name;
        disk.extension = extension;
        disk.size = size;
        disk.sourcePath = sourcePath;
        pick(chat, "云盘文件", new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(disk))));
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

    /** Each row of a chat's list: its view holder and the texts it shows. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(row.getTag().getClass().getSimpleName()).append(": ").append(rowText(row)).append('\n');
        }
        return b.toString();
    }
}
