/*
 * Holds a mailbox listing: counts of advice and complaint messages, plus the messages themselves.
 * Each message carries its sender details, read flag, attached picture URLs and a list of replies.
 * All types are plain serializable holders with public fields, and replies are matched by replier
 * id.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class MailBox implements Serializable{
	public int adviceCount;
	public int complaintCount;
	public List<Mails> Data;

	public static class Mails implements Serializable{

		public String Content;

		public String CreateTime;

		public String CreatorId;

		public String CreatorName;

		public String CreatorIcon;

		public String Id;

		public boolean isRead;

		public List<Files> Files;

		public List<Reply> Replys;

		public static class Files implements Serializable {
			public String PicUrl;
		}

		public static class Reply implements Serializable {
			public String HeadIcon;

			public String ReplyerName;

			public String CreateTime;

			public String Content;

			public String ReplyUserId;

			/**
			 * Two replies are equal when their ReplyUserId values are equal or both null; every
			 * other field is ignored, so two replies from the same user compare equal.
			 */
			@Override
			public boolean equals(Object o) {
				if(this == o)
					return true;
				if(o == null || getClass() != o.getClass())
					return false;

				Reply reply = (Reply) o;

				if(ReplyUserId != null ? !ReplyUserId.equals(reply.ReplyUserId) : reply.ReplyUserId != null)
					return false;

				return true;
			}

			private Reply() {
			}

			/**
			 * An id alone is enough for equals-based lookups such as List.indexOf or remove, since
			 * equals compares only ReplyUserId.
			 */
			public Reply(String replyUserId) {
				ReplyUserId = replyUserId;
			}

			public Reply(String replyUserId, String headIcon, String replyerName, String createTime, String content) {
				HeadIcon = headIcon;
				ReplyerName = replyerName;
				CreateTime = createTime;
				Content = content;
				ReplyUserId = replyUserId;
			}
		}
	}
}
