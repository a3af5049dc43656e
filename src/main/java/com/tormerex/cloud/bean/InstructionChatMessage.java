/*
 * Represents a chat message in an instruction's conversation. Of the fields declared here, only
 * InstructionId is mapped as an xUtils column; the others are @Transient. parseMsgType classifies
 * the message from Message or File and caches the result. parseContent then turns that type into
 * display text: emoticon and mention rendering for text, or a bracketed label for other kinds.
 */
package com.tormerex.cloud.bean;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.push.PushBase;
import com.tormerex.cloud.sortkey.StringUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Transient;
import com.netease.nim.uikit.session.emoji.MoonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstructionChatMessage extends PushBase implements Serializable {

	public InstructionChatMessage() {
		super();
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Column(column = "instructionId")
	public String InstructionId;

	@Transient
	public String Message;

	@Transient
	public String Id;

	@Transient
	public String HeadIco;

	@Transient
	public String File;

	@Transient
	public String UserId;

	@Transient
	public String Name;

	@Transient
	public String Creator;

	@Transient
	public String Excutor;

	@Transient
	public String SendTime;

	@Transient
	public int type;

	@Transient
	public long FileSize;

	@Transient
	public List<String> AtUserIds;

	@Override
	public boolean equals(Object o) {
		return TextUtils.isEmpty(Id) ? false : (o == null || !(o instanceof InstructionChatMessage) ? false : (Id.equals(((InstructionChatMessage) o).Id)));
	}
	
	/**
	 * Caches the parseMsgType result. It is null before the first call, and it stays null when
	 * Message looks like JSON but fails to parse, so the next call tries again.
	 */
	private InstructionMsgType msgType;
	public InstructionMsgType parseMsgType() {
		if(msgType == null) {
			if(!TextUtils.isEmpty(Message)) {
				// A JSON message is a sticker when it has a catalogId key, and a medal otherwise.
				if(StringUtils.isJson(Message)) {
					try {
						JSONObject json = new JSONObject(Message);
						if(json.has("catalogId")) {
							msgType = InstructionMsgType.STICKER;
						} else {
							msgType = InstructionMsgType.MEDAL;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					msgType = InstructionMsgType.TEXT;
				}
			} else if(!TextUtils.isEmpty(File)) {
				// A file name ending in .aac means audio, and any other file name counts as an
				// image.
				if(File.endsWith(".aac")) {
					msgType = InstructionMsgType.AUDIO;
				} else {
					msgType = InstructionMsgType.IMAGE;
				}
			} else {
				msgType = InstructionMsgType.UNKNOWN;
			}
		}
		return msgType;
	}
	
	/**解析@人*/
	public CharSequence parseContent(Context context) {
		CharSequence sequence;
		InstructionMsgType msgType = parseMsgType();
		// A null type here means JSON that failed to parse, and it is still rendered as text.
		if(msgType == InstructionMsgType.TEXT || msgType == null) {
			int at = 0;
			// Mentions count only on messages from someone else. at is 1 when the current user is
			// named, 2 for "all", 3 for both, and 0 otherwise; for example, AtUserIds [me, all]
			// gives 3.
			if(!TextUtils.equals(UserId, AppContext.getInstance().getUser().Id) && AtUserIds !=null ){
				boolean isAt = AtUserIds.contains(AppContext.getInstance().getUser().Id);
				boolean isAtAll = AtUserIds.contains("all");
				if(isAt && isAtAll){
					at = 3;
				}else if(isAt){
					at = 1;
				}else if(isAtAll){
					at = 2;
				}
			}
			sequence = MoonUtil.replaceEmoticons(context, Message, 0.6f, 0,at);
			
		} else {
			// A non-text message shows only its type label; an image, for example, shows the IMAGE
			// text.
			sequence = msgType.getText();
		}
		return sequence;
	}
}
