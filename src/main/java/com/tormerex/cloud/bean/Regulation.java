package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

/**
 * DataTime, the server time, is inherited from TimeObject.
 */
public class Regulation extends TimeObject implements Serializable {
	public String Id;
	/** 类别 */
	public String TypeId;
	/** TypeId有用 */
	public String UserId;
	/** 发布时间 */
	public String CreateTime;
	/** 标题 JsonString解析*/
	public String Title;
	/** 简介 JsonString解析 */
	public String Profile;
	/** 原始文件路径 */
	public String SourceFilePath;
	/** 转换后pdf路径*/
	public String PdfFilePath;
	/** 点赞人数 */
	public int PraiseCount;
	/** 评论人数 */
	public int ReviewCount;
	/** 阅读人数 */
	public int ReadCount;
	/** 是否点赞 */
	public int IsPraise;
	/** 0默认隐藏，1显示*/
	public int IsUse;
	/** 租户使用数量*/
	public int TenantUseCount;
	/** 评论集合 */
	public List<RegulationReview> RegulationReviewList;

	/**
	 * The format is taken from SourceFilePath, not PdfFilePath, so it reflects the uploaded
	 * original.
	 */
	public FileFormat getFileFormat(){
		return FileFormat.getFileFormat(SourceFilePath);
	}
}
