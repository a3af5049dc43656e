/*
 * Serializable review of a regulation, tied to it by RegulationId, with author, time and text.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class RegulationReview implements Serializable{
	public String Id;
	/** 制度表id */
	public String RegulationId;
	public String UserId;
	/** 发布时间 */
	public String CreateTime;
	/** 用户名字 */
	public String UserName;
	public String Content;
}
