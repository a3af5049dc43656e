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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The last-message line of the messages tab, for messages the IM service holds. */
@RunWith(RobolectricTestRunner.class)
public class RecentPreviewTest {

    @Before
    public void logIn() {
        NIMClient.init(RuntimeEnvironment.getApplication(), new LoginInfo("me", "token"), new SDKOptions());
        NimUIKit.setAccount("me");
    }

    private static RecentContact recent(String id, SessionTypeEnum type) {
        ShadowLooper.idleMainLooper();
        return NimState.recents.get(NimState.key(id, type));
    }

    @Test
    public void teamPreviewNamesOtherSendersOnly() {
        NimState.receive("zhangsan", MessageBuilder.createTextMessage("t1", SessionTypeEnum.Team, "开会了"));
        assertEquals("zhangsan: 开会了", SessionContentProvider.getContent(recent("t1", SessionTypeEnum.Team)));

        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("t1", SessionTypeEnum.Team, "收到"), false);
        assertEquals("收到", SessionContentProvider.getContent(recent("t1", SessionTypeEnum.Team)));

        NimState.receive("lisi", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "在吗"));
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
