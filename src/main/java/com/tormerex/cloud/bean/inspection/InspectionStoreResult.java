/*
 * Serializable template or brand result with use count, problem count, lose rate and its question
 * items.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.List;

public class InspectionStoreResult implements Serializable{

	public int Type;//检查项类型  1 KPI   2 普通巡检项
	public String Name;//品牌名称（总公司名称）
	public String Id;//品牌Id（总公司id）
	public int Frequency;

	/**检查模板--使用次数*/
	public int UseCount;
	/**检查模板--标准检查项被变更的tenant数量*/
	public int ProblemCount;
	public float LoseRate;
	public List<StoreQuestionDetail> Items;
}
