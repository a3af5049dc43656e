/*
 * Handles events from the instant-messaging SDK. Custom notifications are passed to the app as a
 * push. Incoming message batches are checked, in this order, for the current account leaving a
 * team, for "@" mentions, and for a large backlog. A team batch holding a leave notification sent
 * by the current account deletes that recent contact and ends handling. Otherwise the session's
 * stored mention level can only go up. A batch of 100 or more starts a chain: HistoryQueryCallback
 * asks for one older message as a cursor, then HistoryPullCallback pulls pages of 100 forward from
 * it until a page comes back short.
 */
package com.tormerex.cloud.message;

import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.List;

public class MessageHandler {

    public void onAttachmentProgress(AttachmentProgress progress) {

    }

    public void onCustomNotification(CustomNotification notification) {
        // The notification content is forwarded with "NIM" as its source tag.
        App.getInstance().receivePush(notification.getContent(), "NIM");
    }

    public void onSystemMessage(SystemMessage message) {

    }

    /**
     * Only the first message's session type and session id are read, so the whole batch is treated
     * as one session.
     */
    public void handleMessages(List<IMMessage> messages) {
        if (messages != null && messages.size() > 0) {
            LogManager.debug("MessageHandler handMessage  " + messages.size());

            // 如果已不在群组中则隐藏群会话
            if (messages.get(0).getSessionType() == SessionTypeEnum.Team) {
                for (IMMessage msg : messages) {
                    if (msg.getMsgType() == MsgTypeEnum.notification && msg.getAttachment() != null) {
                        // The cast assumes that every notification-type message with an attachment
                        // carries a NotificationAttachment.
                        if (((NotificationAttachment) msg.getAttachment()).getType() == NotificationType.LeaveTeam) {
                            // 本人主动退群
                            if (TextUtils.equals(msg.getFromAccount(), NimUIKit.getAccount())) {
                                // Returning here skips the mention update and the history pull for
                                // the whole batch.
                                NIMTool.deleteRecentContact2(msg.getSessionId(), SessionTypeEnum.Team);
                                return;
                            }
                        }
                    }
                }
            }

            if (messages.get(0).getSessionType() == SessionTypeEnum.Team) {
                // 处理“@我”的通知
                int atType = NIMTool.isAtMe(messages.get(0).getSessionId());
                if (atType < 3) {
                    int oldAtType = atType;
                    for (IMMessage msg : messages) {
                        int type = NIMTool.isAtUser(msg, CoreService.getCurrentAccount());
                        atType = Math.max(atType, type);
                    }
                    // The level is written only when it was raised. For example, a stored 1 with
                    // message levels 0 and 2 ends at 2 and is saved, while a stored 2 with levels
                    // 0 and 1 is left alone.
                    if (atType > oldAtType) {
                        NIMTool.setAtMe(messages.get(0).getSessionId(), atType);
                    }
                }
            }

            // 处理离线消息

            if (messages.size() >= 100) {
                // The batch's first message is the anchor: its session scopes both queries and its
                // time bounds every page.
                new HistoryQueryCallback(messages.get(0)).queryPreviousMessage();
            }
        }
    }

    /**
     * Step one of the history chain: finds a cursor message, then hands over to
     * HistoryPullCallback.
     */
    public class HistoryQueryCallback implements RequestCallback {

        private IMMessage message;

        public HistoryQueryCallback(IMMessage message) {
            this.message = message;
        }

        public void queryPreviousMessage() {
            // Asks for one message in the older direction from the anchor. The answer arrives in
            // onSuccess.
            NIMTool.queryMessageListEx(message, 1, QueryDirectionEnum.QUERY_OLD, false, this);
        }

        public void onQueryResult(List<IMMessage> qresult) {
            if (qresult != null) {
                IMMessage cursorMessage = null;
                if (qresult.size() > 0) {
                    cursorMessage = qresult.get(0);
                } else {
                    // With no older message, an empty message timestamped 72 hours (259,200,000
                    // ms) before the anchor becomes the cursor. The product fits in an int.
                    cursorMessage = MessageBuilder.createEmptyMessage(message.getSessionId(), message.getSessionType(), message.getTime() - 72*3600*1000);
                }

                if (cursorMessage != null) {
                    // The anchor is kept as the reference, and its time is passed with every page
                    // request.
                    HistoryPullCallback pullCallback = new HistoryPullCallback(cursorMessage, message);
                    pullCallback.pullNextPage();
                }
            }
        }

        @Override
        public void onSuccess(Object param) {
            onQueryResult((List<IMMessage>)param);
        }

        /**
         * A failure or exception ends the chain with no retry.
         */
        @Override
        public void onFailed(int code) {
        }

        @Override
        public void onException(Throwable exception) {
        }
    }

    public class HistoryPullCallback implements RequestCallback {

        private IMMessage cursorMessage;
        private IMMessage referenceMessage;
        public HistoryPullCallback(IMMessage startFrom, IMMessage reference) {
            this.cursorMessage = startFrom;
            this.referenceMessage = reference;
        }

        public void pullNextPage() {
            // Requests up to 100 messages in the newer direction, from the cursor toward the
            // anchor's time.
            NIMTool.pullMessageHistoryEx(cursorMessage, referenceMessage.getTime(), 100, QueryDirectionEnum.QUERY_NEW, true, this);
        }

        public void onHistoryReceived(List<IMMessage> messages) {
            if (messages != null) {
                LogManager.debug("MessageHandler receive = " + messages.size());
                // Only a full page moves the cursor to that page's last message and asks again.
                // For example, pages of 100, 100 and 37 make three requests, and the chain stops
                // after the 37.
                if (messages.size() >= 100) {
                    cursorMessage = messages.get(messages.size() - 1);
                    LogManager.debug("MessageHandler start now = "+ JsonUtils.toJson(cursorMessage));
                    pullNextPage();
                }
            }
        }

        @Override
        public void onSuccess(Object param) {
            // The unchecked cast assumes the SDK delivers a message list here.
            onHistoryReceived((List<IMMessage>)param);
        }

        @Override
        public void onFailed(int code) {
        }

        @Override
        public void onException(Throwable exception) {
        }

    }

}
