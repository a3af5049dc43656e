// Stand-in for the NIM SDK class: makes messages for a chat room (kept in the same in-memory store).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class ChatRoomMessageBuilder {

    public static IMMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        IMMessage m = NimState.newMessage(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.image);
        m.setAttachment(new ImageAttachment(file, displayName));
        return m;
    }
}
