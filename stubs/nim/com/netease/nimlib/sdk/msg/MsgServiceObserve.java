// Stand-in for the NIM SDK class: message events of the in-memory IM client.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

public class MsgServiceObserve {

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimState.observe(NimState.RECEIVE_MESSAGE, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NimState.observe(NimState.RECENT_CONTACT, observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        NimState.observe(NimState.RECENT_DELETED, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NimState.observe(NimState.MSG_STATUS, observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        NimState.observe(NimState.REVOKE_MESSAGE, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        NimState.observe(NimState.CUSTOM_NOTIFICATION, observer, register);
    }

    /** Files stay local, so no progress is ever reported. */
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        NimState.observe(NimState.ATTACHMENT_PROGRESS, observer, register);
    }
}
