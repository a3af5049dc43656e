package com.tormerex.cloud.bean.inspection;

import java.util.List;

/**
 * 区域和品牌焦点反馈
 */
public class AreaOrBrandFocusBean {

	/**
	 * 区域或品牌名称
	 */
	public String Name;

	/**
	 * 当前组织Id
	 */
	public String Id;

	/**
	 * 综合扣分率（异常数量/检查点数量）
	 */
	public int LoseRate;

	/**
	 * 当前总分值
	 */
	public float Score;
	
	/**
	 * 当前扣分值
	 */
	public float LoseScore;
	
	/**
	 * 合格率（合格/检查点数量）
	 */
	public int QualifiedRate;
	
	/**
	 * 本次专项检查总共多少次
	 */
	public int InspectionCount;

	/**
	 * 孩子
	 */
	public List<AreaOrBrandFocusBean> Data;

}
