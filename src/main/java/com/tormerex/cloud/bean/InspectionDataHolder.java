/*
 * Keeps one JSON body and one JSON parameter string in static fields; all instances share them,
 * and each write replaces the last value.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/** 跟据定时任务记录数据之保存需要上传的数据 */
public class InspectionDataHolder {
	public static String Json;//json字符串
	public static String Params;//参数 Params json字符串

	public InspectionDataHolder() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
