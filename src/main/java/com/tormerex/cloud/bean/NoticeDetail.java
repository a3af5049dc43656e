/*
 * Serializable notice with its sender, text, read and reply counts, cloud disk files and replies.
 * It extends TimeObject, and two notices count as equal when they share an Id.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeDetail extends TimeObject implements Serializable{
	public String Id;
	public String SendRange;
	public String Content;
	public int ReadNum;
	public int ReplyCount;
	public String CreatorName;
	public String SendTime;
	public String Title;
	public String IsReaded;
	public boolean IsDelete;
	public int IsResolution;// 是否显示转发
	public int UnReadNum;//未读条数
	public String AimedUserId;
	public boolean IsHaveCloudDiskFile;
	public List<CloudFile> CloudDisk;

	public List<NoticeReply> Replies;

	public static class NoticeReply implements Serializable {
		public String Id;

		public String UserId;

		public String UserName;

		public String Content;

		public String CreateTime;

		public String PositionName;

		public String TenantName;

		public String HeadImg;

		private NoticeReply(){}

		/**
		 * Sets every reply field except Id.
		 */
		public NoticeReply(String userId, String userName, String content, String createTime, String positionName, String tenantName, String headImg){
			CreateTime = createTime;
			Content = content;
			UserName = userName;
			UserId = userId;
			PositionName = positionName;
			TenantName = tenantName;
			HeadImg = headImg;
		}
	}

	/**
	 * Equal only when the other object is a NoticeDetail whose Id matches this non-null Id; a
	 * notice whose Id is null equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object o){
		boolean flag = false;
		if(null != o && o instanceof NoticeDetail){
			NoticeDetail other = (NoticeDetail) o;
			if(Id != null && Id.equals(other.Id)){
				flag = true;
			}
		}
		return flag;
	}
}
