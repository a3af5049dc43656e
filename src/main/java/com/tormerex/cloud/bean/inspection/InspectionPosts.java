package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**巡检论坛发布动态*/
public class InspectionPosts implements Serializable{
	public String Id;

	/**用户ID*/
	public String UserId;
	/**发布类型 暂时废弃,只传1*/
	public int Type;


	/**不要在意名字，传用户Id*/
	public String CompanyId;
	/**用户名称*/
	public String UserName;
	/**职位*/
	public String PositionName;
	/**集团名称*/
	public String TenantName;
	/**内容*/
	public String Content;
	/**手机端参数*/
	public String Params;
	/**创建时间*/
	public String CreateTime;
	/**评论*/
	public int ReplyCount;
	/**头像Url*/
	public String UserUrl;
	/**图片集合*/
	public List<Picture> Imgs;
	/**当前日期巡检项重点关注项*/
	public String ProblemsFocusedJson;
	/**评论列表*/
	public List<PostsReplys> ReplysList;
	public ArrayList<Sound> Sounds;
	/**
	 * @用户列表
	 */
	public List<AtUser> AtUsers;
	
	/**
	 * Replies nest through ReplysItem, so a reply tree can be any depth.
	 */
	public static class PostsReplys implements Serializable{
		public String Id;
		/**用户ID*/
		public String UserId;
		public String ParentId;
		public String UserName;
		/**用户回复的头像*/
		public String ReplysUserUrl;
		/**用户回复的所属总公司*/
		public String ReplysTenantName;
		public int PraisesCount;
		public int IsPraises;
		/**用户回复的岗位*/
		public String ReplysPositionname;
		/**评论内容*/
		public String Content;
		/**评论时间*/
		public String CreateTime;
		/**子回复列表*/
		public List<PostsReplys> ReplysItem;
		
		/**
		 * Equal to itself, or when this reply has a non-null Id and the other is a PostsReplys
		 * with the same Id.
		 */
		@Override
		public boolean equals(Object o) {
			return this == o || o != null && o instanceof PostsReplys && Id != null && Id.equals(((PostsReplys) o).Id);
		}

		@Override
		public int hashCode() {
			return Id != null ? Id.hashCode() : 0;
		}
	}
	
}
