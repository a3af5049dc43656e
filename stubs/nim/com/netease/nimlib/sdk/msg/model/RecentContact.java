// Stand-in for the NIM SDK class: one conversation in the recent list, with its last message and unread count.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public class RecentContact implements Serializable {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String recentMessageId;
    private String fromAccount;
    private String fromNick;
    private MsgTypeEnum msgType;
    private MsgStatusEnum msgStatus;
    private String content;
    private long time;
    private MsgAttachment attachment;
    private int unreadCount;
    private long tag;
    private Map<String, Object> extension;

    public RecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }

    // ---- used by the in-memory store (com.netease.nimlib.local) ----

    /** Takes the last message of the conversation. */
    public void setLastMessage(IMMessage m) {
        recentMessageId = m.getUuid();
        fromAccount = m.getFromAccount();
        fromNick = m.getFromNick();
        msgType = m.getMsgType();
        msgStatus = m.getStatus();
        content = m.getContent();
        time = m.getTime();
        attachment = m.getAttachment();
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
