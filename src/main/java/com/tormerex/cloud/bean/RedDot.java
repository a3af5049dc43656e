package com.tormerex.cloud.bean;

import com.tormerex.cloud.bean.push.PushChild;
import com.tormerex.cloud.bean.push.PushMessage;
import com.tormerex.cloud.util.DateUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * Stored row keyed by message id; date holds the millis parsed from dateString.
 */
public class RedDot implements Serializable {

	@Id
	public String id;// 消息id
	@Column
	public String itemId;// 内容id
	@Column
	public String cls;// 类名
	@Column
	public int type;// 类型
	@Column
	public String message;// 消息
	@Column
	public String childId;// 内容子id
	@Column
	public int childType;// 子类型
	@Column
	public long date;// 日期
	@Column
	public String dateString;
	@Column
	public boolean isRead;// 是否已读
	@Column
	public boolean isDelete;// 是否已删除
	@Column
	public boolean showMessage;// 是否显示消息
	@Column
	public String userId;// 用户ID

	public RedDot() {
	}

	public RedDot(PushMessage message, PushChild child, boolean isRead, boolean isDelete, boolean showMessage,
			String userId) {
		// child may be null; then childId is null and childType is 0.
		this(message.id, message.itemId, message.cls, message.type, message.message, child == null ? null : child.id,
				child == null ? 0 : child.type, message.date, isRead, isDelete, showMessage, userId);
	}

	public RedDot(String id, String itemId, String cls, int type, String message, String childId, int childType,
			String dateString, boolean isRead, boolean isDelete, boolean showMessage, String userId) {
		this.id = id;
		this.itemId = itemId;
		this.cls = cls;
		this.type = type;
		this.message = message;
		this.childId = childId;
		this.childType = childType;
		// dateString must match yyyy-MM-dd HH:mm:ss for date to be usable when picking the latest
		// message.
		this.date = DateUtil.parseToMillis(dateString, "yyyy-MM-dd HH:mm:ss");
		this.dateString = dateString;
		this.isRead = isRead;
		this.isDelete = isDelete;
		this.showMessage = showMessage;
		this.userId = userId;
	}

	public String getChildId() {
		return childId;
	}

	public int getChildType() {
		return childType;
	}

	public String getCls() {
		return cls;
	}

	public long getDate() {
		return date;
	}

	public String getDateString() {
		return dateString;
	}

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public boolean isRead() {
		return isRead;
	}

	public boolean isShowMessage() {
		return showMessage;
	}

	/**
	 * Changes only this object; the stored row is not updated here.
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setType(int type) {
		this.type = type;
	}

}
