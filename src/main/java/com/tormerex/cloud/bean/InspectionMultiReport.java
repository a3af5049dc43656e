/*
 * Holds a report across all stores: item totals, one InspectionReportStore per tenant in Rows, and
 * a conclusion text.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

/** 当前登录租户为根租户时查看所有门店的报表 */
public class InspectionMultiReport implements Serializable {

	/**
	 * ItemCount is a string while the two sub-counts are ints.
	 */
	public String ItemCount;// 巡检总数
	public int OkItem;// 正常的项
	public int UnOkItem;// 有问题的项
	public List<InspectionReportStore> Rows;// 每一个租户的信息
	public String Content;// 结论内容

	public InspectionMultiReport() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
