/*
 * Turns a message or a recent-contact entry into the one-line preview text shown in the recent
 * contacts list. Both short overloads unpack their source into the full getContent, which switches
 * on message type. Text passes through unchanged and media types get fixed placeholders. Tips and
 * notifications are resolved through the message store and team helpers, and any other type goes
 * to an optional custom provider. Team messages from other members then get a sender-name prefix.
 * The provider sits in a static field, set with setCustomContentProvider and shared by every
 * caller.
 */
package com.netease.nim.uikit.business.recent;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.TeamNotificationHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 构建最近联系人列表 presenter 中消息内容，同时给外部提供可覆盖的接口。
 */
public abstract class SessionContentProvider {

    /**
     * Null until setCustomContentProvider is called; while null, custom-type messages fall back to
     * the "[自定义消息]" placeholder.
     */
    private static SessionContentProvider customContentProvider;

    public static String getContent(IMMessage message) {
        return getContent(message.getSessionId(), message.getUuid(), message.getSessionType(), message.getMsgType(), message.getFromAccount(), message.getFromNick(),
                message.getContent(), message.getAttachment(), message.getRemoteExtension());
    }

    public static String getContent(RecentContact recentContact) {
        // A recent contact passes no remote extension, so a tip reached this way makes the tip
        // branch look the message up by its uuid.
        return getContent(recentContact.getContactId(), recentContact.getRecentMessageId(), recentContact.getSessionType(), recentContact.getMsgType(),
                recentContact.getFromAccount(), recentContact.getFromNick(), recentContact.getContent(), recentContact.getAttachment(), null);
    }

    /**
     * 获取不同消息类型在最近联系人列表中的展示内容
     */
    public static String getContent(String sessionId, String messageUuid, SessionTypeEnum sessionType, MsgTypeEnum msgType, String account,
                                    String fromNick, String content, MsgAttachment attachment, Map<String, Object> remoteExtension) {
        String text = "";

        switch (msgType) {
            case text:
                text = content;
                break;
            case image:
                text = "[图片]";
                break;
            case video:
                text = "[视频]";
                break;
            case audio:
                text = "[语音消息]";
                break;
            case location:
                text = "[位置]";
                break;
            case file:
                text = "[文件]";
                break;
            case tip:
                // With no extension supplied, the stored message is fetched by uuid through a
                // blocking query, so this call waits on the local message store on the calling
                // thread.
                if (remoteExtension == null) {
                    List<String> uuidList = new ArrayList<>();
                    uuidList.add(messageUuid);
                    List<IMMessage> messageList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuidList);
                    if (messageList != null && messageList.size() > 0) {
                        remoteExtension = messageList.get(0).getRemoteExtension();
                    }
                }
                // The "content" entry is cast to String; an empty map or a missing key leaves
                // tipContent null.
                String tipContent = remoteExtension != null && !remoteExtension.isEmpty() ? (String) remoteExtension.get("content") : null;
                if (!TextUtils.isEmpty(tipContent)) text = tipContent;
                else text = content;
                // Fallback order is extension content, then the message's own content, then the
                // generic tip placeholder.
                if (TextUtils.isEmpty(text)) text = "[通知提醒]";
                break;
            case notification:
                // The cast assumes every notification message carries a NotificationAttachment.
                text = TeamNotificationHelper.getTeamNotificationText(sessionId, account,
                        (NotificationAttachment) attachment);
                break;
            case avchat:
                text = "[音视频电话]";
                break;
            default:
                // 其他类型视为自定义消息，优先交给外部提供者生成展示内容
                if (attachment != null && customContentProvider != null) {
                    text = customContentProvider.getCustomContent(attachment);
                } else {
                    text = "[自定义消息]";
                }
                break;
        }

        // 增加昵称前缀，忽略自己发送的消息，忽略通知（NotificationAttachment）
        if (sessionType == SessionTypeEnum.Team && !TextUtils.isEmpty(account) &&
                !account.equals(NimUIKit.getAccount()) && !(attachment instanceof NotificationAttachment)) {
            String senderName = TextUtils.isEmpty(fromNick) ? TeamHelper.getTeamMemberDisplayName(sessionId, account) : fromNick;
            text = senderName + ": " + text;
        }

        return text;
    }

    /**
     * 设置自定义消息内容提供者，用于自定义消息展示语。
     */
    public static void setCustomContentProvider(SessionContentProvider provider) {
        // Replaces any earlier provider; passing null restores the placeholder text.
        customContentProvider = provider;
    }

    /**
     * Called only for types outside the switch's named cases, and only when the attachment is
     * non-null.
     */
    public abstract String getCustomContent(MsgAttachment attachment);
}
