/*
 * Holds one message in an instruction's group chat, including completion-request fields and
 * mentioned users. parseMsgType works out the message kind from Message and File on first call and
 * caches it in msgType, while equals matches messages by Id.
 */
package com.tormerex.cloud.bean.instruction;

import android.text.TextUtils;

import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <p>
 * 描述：指令群聊实体类
 * </p>
 */
public class InstructionChatMessage implements Serializable {
    public boolean IsReport;
    /************* 申请完成提交相关字段 **************/
    public int ApplyStatus;
    /** 
     *  申请完成评论带有的图片
     * **/
    public ArrayList<Picture> ReportPics;
    public String ReportSound;

    public String Id;
    public String InstructionId;
    public String Excutor;
    public String Creator;
    public String UserId;
    public String HeadIco;
    public String Name;
    public String Message;

    public String SendTime;

    public int type;
    public String File;
    public long FileSize;

    public List<AtUser> AtUsers;

    public static class AtUser{
        public String Id;
        public String Name;
        public String HeadIcon;
    }

    @Override
    public boolean equals(Object obj) {
        // A message with an empty Id equals nothing, not even itself.
        if (TextUtils.isEmpty(Id)){
            return false;
        }
        if (obj != null && obj instanceof InstructionChatMessage){
            InstructionChatMessage target = (InstructionChatMessage) obj;
            return Id.equals(target.Id);
        }
        return false;
    }

    public String localExtJson;

    // 表明当前的消息是什么类型的信息
    public InstructionMsgType msgType;

    /**
     * Example: JSON in Message with a catalogId key gives STICKER and other JSON gives MEDAL,
     * while text that StringHelper.isJson rejects gives TEXT. With no Message, a File ending in
     * .aac gives AUDIO, any other File gives IMAGE, and neither gives UNKNOWN. This method never
     * yields APPLY_FINISH.
     */
    public InstructionMsgType parseMsgType(){
        // Once set, msgType is kept even if Message or File later change.
        if (msgType == null){
            if (!TextUtils.isEmpty(Message)){
                if (StringHelper.isJson(Message)){
                    try {
                        JSONObject jsonObject = new JSONObject(Message);
                        if (jsonObject.has("catalogId")){
                            // 表情
                            msgType = InstructionMsgType.STICKER;
                        }else {
                            // 勋章
                            msgType = InstructionMsgType.MEDAL;
                        }
                    } catch (JSONException e) {
                        // A parse failure leaves msgType null, so this call returns null and the
                        // next call tries again.
                        e.printStackTrace();
                    }
                }else {
                    // 文本消息
                    msgType = InstructionMsgType.TEXT;
                }
            }else if (!TextUtils.isEmpty(File)){
                // 文件地址, 可能是语音或者是图片消息
                msgType = File.endsWith(".aac") ? InstructionMsgType.AUDIO : InstructionMsgType.IMAGE;
            }else {
                msgType = InstructionMsgType.UNKNOWN;
            }
        }
        return msgType;
    }
}
