/*
 * Each constant carries a bracketed label that getText returns, for showing a message's kind as
 * text.
 */
package com.tormerex.cloud.bean.instruction;

/**
 * Description 指令消息都会解析成这个枚举对象, 代表着这个消息是什么类型的消息.  <br/>
 */
public enum InstructionMsgType {
    AUDIO("[语音]"),
    TEXT("[文本]"),
    IMAGE("[图片]"),
    STICKER("[贴图]"),
    MEDAL("[勋章]"),
    UNKNOWN("[未知消息]"),
    APPLY_FINISH("[申请完成]");

    String text;

    InstructionMsgType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
