// Stand-in for the NetEase UIKit class: puts a "xx撤回了一条消息" tip where a revoked message was.
package com.netease.nim.uikit.business.session.helper;

import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageHelper {
    private static final MessageHelper instance = new MessageHelper();

    public static MessageHelper getInstance() {
        return instance;
    }

    public void onRevokeMessage(IMMessage item, String revokeAccount) {
        if (item == null || NimUIKitImpl.getMsgRevokeFilter().shouldIgnore(item)) {
            return;
        }
        String who;
        if (revokeAccount != null && revokeAccount.equals(NimUIKitImpl.getAccount())) {
            who = "你";
        } else if (item.getSessionType() == SessionTypeEnum.Team) {
            who = TeamHelper.getTeamMemberDisplayName(item.getSessionId(), revokeAccount);
        } else {
            who = UserInfoHelper.getUserDisplayName(revokeAccount);
        }
        IMMessage tip = MessageBuilder.createTipMessage(item.getSessionId(), item.getSessionType());
        tip.setContent(who + "撤回了一条消息");
        tip.setTime(item.getTime());
        NIMClient.getService(MsgService.class).saveMessageToLocal(tip, true);
    }
}
