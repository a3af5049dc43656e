/*
 * Describes one control of a form template, which may nest child controls in Items; the copy
 * constructor builds a separate tree from an existing item.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TemplateItem implements Serializable {
	public String ItemId;
	public int Order;
	public int Type;// 控件类型
	public String Name;// 名字
	public String DefaultValue;// 默认值
	public String MaskText;// 蒙板内容
	public int Length;// 长度
	public boolean IsMust;// 是否必填
	/**
	 * 枚举项
	 */
	public String EnumItem;
	public String Unit;// 单位
	public List<TemplateItem> Items;// 子控件
	public boolean IsCombine;
	public String Value;
	public int index;

	public TemplateItem() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	// 自定义克隆函数
	public TemplateItem(TemplateItem item) {
		ItemId = item.ItemId;
		Order = item.Order;
		Type = item.Type;
		Name = item.Name;
		DefaultValue = item.DefaultValue;
		MaskText = item.MaskText;
		Length = item.Length;
		IsMust = item.IsMust;
		EnumItem = item.EnumItem;
		Unit = item.Unit;
		// The copy starts with an empty Value instead of the source's, and IsCombine and index are
		// not copied, so they keep their defaults of false and 0.
		Value = "";
		// Children are copied recursively through this same constructor, so the copy gets its own
		// list; with no children or an empty list, Items stays null.
		if (item.Items != null && item.Items.size() > 0) {
			Items = new ArrayList<TemplateItem>();
			for (int i = 0; i < item.Items.size(); i++) {
				TemplateItem itemChild = new TemplateItem(item.Items.get(i));
				Items.add(itemChild);
			}

		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
