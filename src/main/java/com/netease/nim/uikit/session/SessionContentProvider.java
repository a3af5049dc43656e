/*
 * Builds the one-line preview text for a message or a recent-contact entry. Both object-based
 * overloads unpack their source into the eight-argument getContent, which picks text by message
 * type. Text messages give their body, media types give a fixed bracketed label, and notifications
 * give the team-notification helper's text. Tips give a string from the remote extension, and any
 * other type gives text from a registered custom provider. In team sessions the result is then
 * prefixed with the sender's team display name. The custom provider is static state shared by all
 * callers and is set through setCustomContentProvider.
 */
package com.netease.nim.uikit.session;

import android.text.TextUtils;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.session.helper.TeamNotificationHelper;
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

public abstract class SessionContentProvider {

    /**
     * Process-wide hook read only in the default branch. It stays null until
     * setCustomContentProvider is called, and while null, unhandled types fall back to a generic
     * label.
     */
    private static SessionContentProvider customContentProvider;

    public static String getContent(IMMessage message) {
        return getContent(message.getSessionId(), message.getUuid(), message.getSessionType(), message.getMsgType(),
                message.getFromAccount(), message.getContent(), message.getAttachment(), message.getRemoteExtension());
    }

    /**
     * Recent contacts carry no remote extension, so null is passed. For tip messages this forces a
     * lookup of the stored message by its uuid.
     */
    public static String getContent(RecentContact recentContact) {
        return getContent(recentContact.getContactId(), recentContact.getRecentMessageId(), recentContact.getSessionType(),
                recentContact.getMsgType(), recentContact.getFromAccount(), recentContact.getContent(), recentContact.getAttachment(), null);
    }

    public static String getContent(String sessionId, String uuid, SessionTypeEnum sessionType, MsgTypeEnum msgType, String fromAccount,
                                    String body, MsgAttachment attachment, Map<String, Object> remoteExtension) {
        // Starts as the body so the tip case can fall back to the body text when no tip string is
        // found.
        String content = body;

        switch (msgType) {
            case text:
                content = body;
                break;
            case image:
                content = "[图片]";
                break;
            case video:
                content = "[视频]";
                break;
            case audio:
                content = "[语音消息]";
                break;
            case location:
                content = "[位置]";
                break;
            case notification:
                // The cast assumes notification messages carry a NotificationAttachment.
                content = TeamNotificationHelper.getTeamNotificationText(sessionId, fromAccount, (NotificationAttachment) attachment);
                break;
            case file:
                content = "[文件]";
                break;
            case tip:
                // With no extension supplied, this blocks on a local query by uuid. The first
                // match's extension is used, and an empty result leaves it null.
                if (remoteExtension == null) {
                    List<String> uuids = new ArrayList<>();
                    uuids.add(uuid);
                    List<IMMessage> imMessageList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                    if (imMessageList != null && imMessageList.size() > 0) {
                        remoteExtension = imMessageList.get(0).getRemoteExtension();
                    }
                }
                // The "content" key is read as a String. The extension's tip wins over the body,
                // and the label is used only if both are empty. For example, extension {content:"X
                // joined"} with body "hi" yields "X joined", while a null extension with an empty
                // body yields the label.
                String tip = (remoteExtension != null && !remoteExtension.isEmpty()) ? (String) remoteExtension.get("content") : null;

                if (!TextUtils.isEmpty(tip)) {
                    content = tip;
                }
                if (TextUtils.isEmpty(content)) {
                    content = "[通知提醒]";
                }
                break;
            case avchat:
                content = "[音视频电话]";
                break;
            default:
                // Needs both a non-null attachment and a registered provider; otherwise the
                // generic custom label is returned.
                if (attachment != null && customContentProvider != null) {
                    content = customContentProvider.getCustomContent(attachment);
                } else {
                    content = "[自定义消息]";
                }
                break;
        }

        // Applies only to team messages from an account other than the logged-in one, and never to
        // notification attachments. For example, member Ann sending an image in a team yields
        // "Ann: " followed by the image label.
        if (sessionType == SessionTypeEnum.Team
                && !TextUtils.isEmpty(fromAccount)
                && !fromAccount.equals(NimUIKit.getAccount())
                && !(attachment instanceof NotificationAttachment)) {
            content = TeamDataCache.getInstance().getTeamMemberDisplayName(sessionId, fromAccount) + ": " + content;
        }
        return content;
    }

    /**
     * Replaces any previous provider; passing null restores the generic label for unhandled types.
     */
    public static void setCustomContentProvider(SessionContentProvider provider) {
        customContentProvider = provider;
    }

    /**
     * Called only for message types not matched above, and only with a non-null attachment. Its
     * result may still receive the team sender prefix.
     */
    public abstract String getCustomContent(MsgAttachment attachment);
}
