package com.tormerex.cloud.bean.KDTenantExtInfo;

/**
 * 新增组织扩展属性item
 */
public class KDTenantExtInfoItemBean {

	/**
	 * A new item is editable unless this field is set to false.
	 */
	public boolean Editable = true;// 字段是否可编辑 默认可编辑
	public String Unit; // 单位
	public String Value; // 只读字段信息
	public int ItemId;// 属性项ID
	public String Name;// 控件名称
	public String DefaultValue;// 默认值
	public String MaskText;// 水印
	public int Type;// 控件类型
	public String EnumItem;// 属性值
	public int Length;// 编辑框输入长度
	public boolean IsMust;// 是否必填
}
