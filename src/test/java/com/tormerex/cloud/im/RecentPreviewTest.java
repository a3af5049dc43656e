package com.tormerex.cloud.im;

import static org.junit.Assert.assertEquals;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.SessionContentProvider;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The last-message line of the messages tab, for messages colleagues sent and tips the IM service holds. */
@RunWith(RobolectricTestRunner.class)
public class RecentPreviewTest {

    /** The app starts logged into the IM service as the account; what the service held for it arrives. */
    private static void start(String account) {
        NIMClient.init(RuntimeEnvironment.getApplication(), new LoginInfo(account, "token"), new SDKOptions());
        NimUIKit.setAccount(account);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Before
    public void logIn() {
        start("me");
    }

    private static void send(String sessionId, SessionTypeEnum type, String text) {
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(sessionId, type, text), false);
    }

    private static RecentContact recent(String id, SessionTypeEnum type) {
        ShadowLooper.idleMainLooper();
        return NimState.recents.get(NimState.key(id, type));
    }

    @Test
    public void teamPreviewNamesOtherSendersOnly() {
        // zhangsan makes a team with me and writes in it, lisi writes to me; then the app starts again with me
        start("zhangsan");
        NIMClient.getService(TeamService.class).createTeam(new HashMap<TeamFieldEnum, Serializable>(), TeamTypeEnum.Advanced, null,
                Collections.singletonList("me"));
        String t1 = NIMClient.getService(TeamService.class).queryTeamListBlock().get(0).getId();
        send(t1, SessionTypeEnum.Team, "开会了");
        start("lisi");
        send("me", SessionTypeEnum.P2P, "在吗");
        start("me");
        assertEquals("zhangsan: 开会了", SessionContentProvider.getContent(recent(t1, SessionTypeEnum.Team)));

        send(t1, SessionTypeEnum.Team, "收到");
        assertEquals("收到", SessionContentProvider.getContent(recent(t1, SessionTypeEnum.Team)));

        assertEquals("在吗", SessionContentProvider.getContent(recent("lisi", SessionTypeEnum.P2P)));
    }

    @Test
    public void tipPreviewReadsTheStoredMessagesContentExtension() {
        IMMessage tip = MessageBuilder.createTipMessage("lisi", SessionTypeEnum.P2P);
        tip.setContent("旧提示");
        tip.setRemoteExtension(Collections.<String, Object>singletonMap("content", "对方已加你为好友"));
        NimState.receive("lisi", tip);
        assertEquals("对方已加你为好友", SessionContentProvider.getContent(recent("lisi", SessionTypeEnum.P2P)));

        IMMessage plain = MessageBuilder.createTipMessage("wangwu", SessionTypeEnum.P2P);
        NimState.receive("wangwu", plain);
        assertEquals("[通知提醒]", SessionContentProvider.getContent(recent("wangwu", SessionTypeEnum.P2P)));
    }
}
