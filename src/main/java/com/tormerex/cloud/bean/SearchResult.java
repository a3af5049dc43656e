/*
 * Search response shape: Count plus Data.List of hits, where each hit can carry contact fields,
 * content, a type code, a NIM session type and the latest IMMessages of its session.
 */
package com.tormerex.cloud.bean;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class SearchResult {
	public Data Data;
	public int Count;

	public static class Data {
		public List<SearchItem> List;
	}

	public static class SearchItem {
		/**
		 * 与所属会话中的最新消息
		 */
		public List<IMMessage> messages;

		public boolean isTypeFirst;

		/**
		 * 标题，即聊天名称
		 */
		public String Title;

		/**
		 * Id
		 */
		public String Id;

		public String LogonName;

		public String UserName;

		public String contactNick;

		public String CreateTime;

		/**
		 * Type -> List
		 * 1-联系人，2-通知，3-指令，4-提醒，5-日志，6-审批，7-聊天记录
		 */
		public String Type;

		/**
		 * 与Type同样的聊天类型
		 */
		public SessionTypeEnum typeEnum;

		/**
		 * 人员职位
		 */
		public String Posts;

		public String Content;

		/**
		 * 头像链接
		 */
		public String UserHeadImg;

		public String getTypeString() {
			// Type codes "1" to "7" map to fixed labels; null or any other value yields the
			// unknown label, since the literal is the receiver of equals.
			if ("1".equals(Type)) {
				return "联系人";
			} else if ("2".equals(Type)) {
				return "通知";
			} else if ("3".equals(Type)) {
				return "指令";
			} else if ("4".equals(Type)) {
				return "提醒";
			} else if ("5".equals(Type)) {
				return "日志";
			} else if ("6".equals(Type)) {
				return "审批";
			} else if ("7".equals(Type)) {
				return "聊天记录";
			} else {
				return "未知";
			}
		}
	}
}
