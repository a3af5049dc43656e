/*
 * Defines the input rules for one report item: name, unit, whether it takes a number or text, text
 * length, numeric bounds, mask text and id.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class Item4ModuleDetail {
	public String Name;//报表项名称
	public String Unit;
	public int ValueType;//数据类型,0表示数值,1表示文本
	public int TextLength;
	public int NumMin;
	public int NumMax;
	public String MaskText;
	public String Id;

	public Item4ModuleDetail() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
