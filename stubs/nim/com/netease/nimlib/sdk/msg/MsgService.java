// Stand-in for the NIM SDK class: messages and recent contacts kept in memory (com.netease.nimlib.local.NimState).
// Sending stores the message as delivered and hands it to the service's side (NimState.send), which delivers it to
// the other account or the team's other members; history pulled "from the server" is the local store. Query results
// are always oldest first.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.local.NimFuture;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MsgService {
    /** The chatting account meaning "no conversation is open". */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    /**
     * Stores an outgoing message as delivered (status success), makes it its conversation's last message and sends it.
     * It fails (status fail, stored all the same) when not logged in (code 415) or, in a team, when the account is
     * not a member (code 804); a custom attachment that cannot be written as JSON gives onException.
     */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        message.setDirect(MsgDirectionEnum.Out);
        if (message.getFromAccount() == null) {
            message.setFromAccount(NimState.account);
        }
        int code = ResponseCode.RES_SUCCESS;
        Throwable error = null;
        if (NimState.status != StatusCode.LOGINED) {
            code = ResponseCode.RES_EUNCONNECT;
        } else if (message.getSessionType() == SessionTypeEnum.Team
                && NimState.member(message.getSessionId(), NimState.account) == null) {
            code = NimState.teams.containsKey(message.getSessionId()) ? 804 : 803;
        } else if (message.getAttachment() != null) {
            try {
                message.getAttachment().toJson(true);
            } catch (RuntimeException e) {
                error = e;
            }
        }
        boolean ok = code == ResponseCode.RES_SUCCESS && error == null;
        message.setStatus(ok ? MsgStatusEnum.success : MsgStatusEnum.fail);
        RecentContact r = NimState.store(message, false);
        NimState.fire(NimState.MSG_STATUS, message);
        NimState.recentChanged(r);
        if (ok) {
            NimState.send(message);
        }
        if (error != null) {
            return NimFuture.error(error);
        }
        return ok ? NimFuture.<Void>success(null) : NimFuture.<Void>failed(code);
    }

    /** Stores a message without sending it; notify feeds the observers of received messages. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        if (message.getStatus() == MsgStatusEnum.sending) {
            message.setStatus(MsgStatusEnum.success);
        }
        RecentContact r = NimState.store(message, false);
        if (notify) {
            NimState.fire(NimState.RECEIVE_MESSAGE, new ArrayList<>(Collections.singletonList(message)));
        }
        NimState.recentChanged(r);
        return NimFuture.success(null);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimState.parser = parser;
    }

    /**
     * The open conversation: its messages do not count as unread and raise no notification. Opening one marks
     * it read. "all" stands for every conversation.
     */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimState.chattingAccount = account == null ? MSG_CHATTING_ACCOUNT_NONE : account;
        NimState.chattingType = sessionType;
        if (account != null && sessionType != SessionTypeEnum.None) {
            NimState.clearUnread(account, sessionType);
        }
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        NimState.clearUnread(account, sessionType);
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (RecentContact r : NimState.recents.values()) {
            total += r.getUnreadCount();
        }
        return total;
    }

    /** The recent contacts, newest first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<>(NimState.recents.values());
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return NimFuture.success(list);
    }

    public void updateRecent(RecentContact recent) {
        String k = NimState.key(recent.getContactId(), recent.getSessionType());
        if (NimState.recents.containsKey(k)) {
            NimState.recents.put(k, recent);
            NimState.recentChanged(recent);
        }
    }

    public void deleteRecentContact(RecentContact recent) {
        deleteRecentContact2(recent.getContactId(), recent.getSessionType());
    }

    /** Drops the conversation from the recent list (its messages stay) and feeds the deleted-contact observers. */
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        RecentContact r = NimState.recents.remove(NimState.key(account, sessionType));
        if (r != null) {
            NimState.clearUnread(account, sessionType);
            NimState.fire(NimState.RECENT_DELETED, r);
        }
    }

    /** Takes back a sent message (the UIKit's revoke menu); the other side's observers learn of it from the server. */
    public InvocationFuture<Void> revokeMessage(IMMessage message) {
        IMMessage stored = NimState.find(message.getUuid());
        if (stored == null || stored.getStatus() != MsgStatusEnum.success) {
            return NimFuture.<Void>failed(ResponseCode.RES_ENONEXIST);
        }
        NimState.remove(stored);
        RecentContact r = NimState.recents.get(NimState.key(stored.getSessionId(), stored.getSessionType()));
        if (r != null) {
            NimState.recentChanged(r);
        }
        return NimFuture.success(null);
    }

    public void deleteChattingHistory(IMMessage message) {
        NimState.remove(message);
    }

    /** Deletes every message of a conversation; its recent contact stays. */
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        for (IMMessage m : NimState.session(account, sessionType)) {
            NimState.remove(m);
        }
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        for (String uuid : uuids) {
            IMMessage m = NimState.find(uuid);
            if (m != null) {
                result.add(m);
            }
        }
        return result;
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        return NimFuture.success(queryMessageListByUuidBlock(uuids));
    }

    /** Up to limit messages of the anchor's conversation next to it in the given direction. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                                                boolean asc) {
        return NimFuture.success(query(anchor, 0, direction, limit, null, null, null));
    }

    /** As queryMessageListEx, stopping at toTime (0: no bound). */
    public InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime,
                                                                    QueryDirectionEnum direction, int limit) {
        return NimFuture.success(query(anchor, toTime, direction, limit, null, null, null));
    }

    /** The "server" history is the local store. */
    public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                                                                  QueryDirectionEnum direction, boolean persist) {
        return NimFuture.success(query(anchor, toTime, direction, limit, null, null, null));
    }

    /** Up to limit messages of one type older than the anchor. */
    public InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit) {
        return NimFuture.success(query(anchor, 0, QueryDirectionEnum.QUERY_OLD, limit, type, null, null));
    }

    /** Messages older than the anchor whose text holds keyword, from the given senders (null or empty: anyone). */
    public InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts,
                                                                  IMMessage anchor, int limit) {
        return NimFuture.success(query(anchor, 0, QueryDirectionEnum.QUERY_OLD, limit, null, keyword, fromAccounts));
    }

    private static List<IMMessage> query(IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit,
                                         MsgTypeEnum type, String keyword, List<String> from) {
        boolean newer = direction == QueryDirectionEnum.QUERY_NEW;
        long t = anchor.getTime();
        List<IMMessage> hits = new ArrayList<>();
        for (IMMessage m : NimState.session(anchor.getSessionId(), anchor.getSessionType())) {
            long mt = m.getTime();
            if (m.getUuid().equals(anchor.getUuid()) || (newer ? mt < t : mt > t)
                    || (toTime > 0 && (newer ? mt > toTime : mt < toTime))
                    || (type != null && m.getMsgType() != type)
                    || (keyword != null && (m.getContent() == null || !m.getContent().contains(keyword)))
                    || (from != null && !from.isEmpty() && !from.contains(m.getFromAccount()))) {
                continue;
            }
            hits.add(m);
        }
        int n = Math.max(0, Math.min(limit, hits.size()));
        return new ArrayList<>(newer ? hits.subList(0, n) : hits.subList(hits.size() - n, hits.size()));
    }
}
