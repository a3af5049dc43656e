package com.tormerex.cloud.bean.training;

import java.io.Serializable;

/** 导师返回的异常信息关联岗位列表  */
public class AbnormalPosition implements Serializable{
	/**培训id*/
	public int TrainingId;
	/**岗位id*/
	public String PositionId;
	/**岗位名称*/
	public String PositionName;
	/**品牌id*/
	public String BrandId;
	/**品牌名称*/
	public String Brand;
	/**判定异常规则*/
	public String Rate;
}
