/*
 * Models one form field that keeps its original Value and its edited ModifyValue as strings, with
 * Items nesting child fields when the entry is a group. The two getters parse either string as
 * JSON into a class the caller picks.
 */
package com.tormerex.cloud.bean.personnel;

import com.tormerex.cloud.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditableItem implements Serializable , Cloneable{

	public String Name;// 属性值名称
	public int Type;// 属性值类型
	public String ItemId;// 属性值Id
	public int Limit;// 限制类型0无限制，1正整数，2正数，3数字
	public int Length;
	/**
	 * Float.MIN_VALUE is the smallest positive float, not the lowest negative one.
	 */
	public float MaxFloat = Float.MIN_VALUE;
	public String Value;//属性值
	public String ModifyValue;//属性值
	public boolean IsMust;
	public boolean Editable = true;	
	public int Position;// 本地字段，用于手机界面分栏显示
	public List<EditableItem> Items;// 当为属性组的时候的属性集合
	public String UpperLevel;// 上一级属性的id
	public String EnumItem;// 枚举值
	public String MaskText;// 掩码
	public String localItemId; // 本地字段，试用Id
	public String Unit;// 单位	
	public boolean IsCombine; // 是否要跟前面的 合并为一行显示
	public String DefaultValue;
	
	public String EnumItem2;
	
	@Override
	public EditableItem clone() {
		EditableItem o = null;
		try {
			o = (EditableItem) super.clone();
			// super.clone shares the Items list with the source, so it is replaced with a new list
			// of recursive clones of each child, letting the copy's tree be edited apart; other
			// fields stay shared.
			if (Items != null) {
				o.Items = new ArrayList<EditableItem>();
				for (EditableItem item : Items)
					o.Items.add(item.clone());
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public <T> T getModifyObject(Class<T> clazz) {
		return JsonUtils.toObject(ModifyValue, clazz);
	}
	
	public <T> T getObject(Class<T> clazz) {
		return JsonUtils.toObject(Value, clazz);
	}
	
	
	
	
}
