/*
 * Serializable notice record with its time data inherited from TimeObject, plus content, send
 * range, pictures, cloud-disk files, replies, read counts and codes for notice type and approval
 * state.
 */
package com.tormerex.cloud.bean.notice;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.TimeObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeDetail extends TimeObject implements Serializable{
	
	public String Id;//通知公告Id
	
	public String Title;//标题
	
	public String CreatorName;//创建者姓名/发布人的真实姓名
	
	public String AimedUserId;//发布范围内用户的guid(Json数组) 可以为空
	
	public String SendRange;//接收范围（如：公司1，公司2，部门1）

	public String SendTime;//发送时间
	
	public String IsReaded;
	
	public String Content;//公告内容

	public boolean IsDelete;//是否已删除
	
	public ArrayList<Image> Pics;//图片列表
	
	public int NoticeType;//通知类型：1表示需要填写回复意见,0 表示直接发送不需要回复意见
	
	public int IsResolution;//审批状态：1 未审批或者审批中，2 已经同意，3已经否决，4 知道了
	
	public List<NoticeReply> Replies;//通知的回复列表
	
	public List<CloudFile> CloudDisk;//通知的云盘文件

	public int ReplyCount;//评论数

	public int UnReadNum;

	public int ReadNum;

	public boolean IsHaveCloudDiskFile;//是否有云盘数据

	/**
	 * Compares by Id alone: a non-null Id must equal the other's Id, while a null Id gives false
	 * for every argument, this object included. Because the check uses instanceof, a subclass
	 * instance with the same Id also compares equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || o instanceof NoticeDetail == false) return false;

		NoticeDetail obj = (NoticeDetail) o;
		if (this.Id != null) return this.Id.equals(obj.Id);

		return false;
	}
	
}
