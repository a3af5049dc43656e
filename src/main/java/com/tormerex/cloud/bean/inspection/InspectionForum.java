/*
 * Serializable inspection forum post. It adds author, content, pictures, sounds, mentioned users
 * and a reply count to the fields inherited from TimeObject.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.TimeObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**巡检论坛发布动态*/
public class InspectionForum extends TimeObject implements Serializable {
	public String Id;

	/**用户ID*/
	public String UserId;

	/**发布类型 暂时废弃,只传1*/
	public int Type;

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

	/**最后一次评论时间*/
	public String LastTime;

	/**评论*/
	public int ReplyCount;

	/**头像Url*/
	public String UserUrl;

	/**图片集合*/
	public List<Picture> Imgs;

	/**当前日期巡检项重点关注项 json集合*/
	public String ProblemsFocusedJson;

	/**
	 * Sounds is declared as an ArrayList while Imgs is a List, so assigning another List type to
	 * Sounds needs a copy into an ArrayList.
	 */
	public ArrayList<Sound> Sounds;
	/**
	 * @用户列表
	 */
	public List<AtUser> AtUsers;

}
