/*
 * Lists six message kinds, each with a bracketed label that InstructionChatMessage.parseContent
 * shows for messages that are not text.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public enum InstructionMsgType {
	
	/**
	 * UNKNOWN covers messages with neither text nor a file name.
	 */
	AUDIO("[语音]"), TEXT("[文本]"), IMAGE("[图片]"), STICKER("[贴图]"), MEDAL("[勋章]"), UNKNOWN("[未知消息]");
	
	InstructionMsgType(String text) {
		this.text = text;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	String text;

	public String getText() {
		return text;
	}
}
