// Stand-in for the NIM SDK class: makes outgoing messages from the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage m = NimState.newMessage(sessionId, sessionType, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return withAttachment(sessionId, sessionType, MsgTypeEnum.image, new ImageAttachment(file, displayName));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return withAttachment(sessionId, sessionType, MsgTypeEnum.audio, new AudioAttachment(file, duration));
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        return withAttachment(sessionId, sessionType, MsgTypeEnum.video,
                new VideoAttachment(file, displayName, duration, width, height));
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return withAttachment(sessionId, sessionType, MsgTypeEnum.file, new FileAttachment(file, displayName));
    }

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum sessionType, double latitude,
                                                  double longitude, String address) {
        IMMessage m = withAttachment(sessionId, sessionType, MsgTypeEnum.location,
                new LocationAttachment(latitude, longitude, address));
        m.setContent(address);
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment) {
        IMMessage m = withAttachment(sessionId, sessionType, MsgTypeEnum.custom, attachment);
        m.setContent(content);
        return m;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return NimState.newMessage(sessionId, sessionType, MsgTypeEnum.tip);
    }

    /** A message that is never sent, used as the time anchor of history queries. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessage m = new IMMessage(sessionId, sessionType, MsgTypeEnum.text);
        m.setTime(time);
        return m;
    }

    /** A new outgoing copy of a message for another conversation; a custom attachment is copied through its JSON. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        IMMessage m = NimState.newMessage(sessionId, sessionType, message.getMsgType());
        m.setContent(message.getContent());
        m.setAttachment(NimState.copyAttachment(message));
        if (message.getRemoteExtension() != null) {
            m.setRemoteExtension(new HashMap<>(message.getRemoteExtension()));
        }
        return m;
    }

    private static IMMessage withAttachment(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                            MsgAttachment attachment) {
        IMMessage m = NimState.newMessage(sessionId, sessionType, type);
        m.setAttachment(attachment);
        return m;
    }
}
