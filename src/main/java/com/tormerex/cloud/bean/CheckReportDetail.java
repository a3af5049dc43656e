package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class CheckReportDetail implements Serializable {

	/** 项名 */
	public String Name;
	/** 某项值 */
	public String Value;
	/** 单位 */
	public String Unit;
	/** 是否异常 */
	public boolean Abnormal;
	/** 检查日期 */
	public String HitDate;
	public String Id;

	/** 异常或正常的说明 */
	public String HitDesc;
	/**
	 * 1:增长率 2:普通數據 3:人員列表 4:多公司 5 ：多門店 7 帳收不符開單項目 -1多選 0單選 -3寫字板多選支持評論 -4寫字板單選
	 */
	public int ReportType;
	/** 0:枚举 1:数值 */
	public int ValueType;
	/** 升 ：正值 降：负值 */
	public int Up;

	/** 正在输入的 */
	public String MaskText;

	public CheckReportDetail() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
