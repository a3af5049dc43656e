/*
 * Serializable message on a task holding sender details, content, a type code, an own-message flag
 * and an optional attachment.
 */
package com.tormerex.cloud.bean.worklog;

import android.text.TextUtils;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.util.StringHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WorklogTaskMessage implements Serializable {
    public String Id;
    public String TaskId;
    /** 发送人 */
    public String CreateUserId;
    public String UserName;
    public String HeadIcon;
    public String CreateTime;
    public String Content;
    /** 关联id（如点评id） */
    public String BusinessId;
    /** 类型 0：文本消息 1:tms计划开始 2:tms执行中 3：tms审核拒绝 4：tms关闭 5：tms任务撤销 6：tms延期完成 7：tms正常完成 8：toms分片接受 9：tom分片拒绝 10：点评 11：新建文件 12：编辑文件名 13：新建任务 */
    public int Type;
    /** 是否属于自己的消息 */
    public boolean SendBySelf;

    public int Updated;
    
    public int Original;

    public CloudFile Attachment;
    
    /** 校验是否属于表情贴图消息 */
    public boolean isStickerMessage() {
    	// Content counts as a sticker only when it is non-empty, passes StringHelper.isJson and
    	// parses as a JSON object with a catalogId key. Plain text or a JSON array gives false.
    	if (!TextUtils.isEmpty(Content) && StringHelper.isJson(Content)) {
    		try {
				JSONObject jo = new JSONObject(Content);
				return jo.has("catalogId");
			} catch (JSONException e) {
				// A parse failure prints its stack trace and falls through to false.
				e.printStackTrace();
			}
    	}
    	return false;
    }
}
