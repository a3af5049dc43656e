package com.tormerex.cloud.bean;


/**
 * @Description 重要数据
 *
 */
public class ImportantData {
	public String Id; // 重要数据Id
	public String Name;
	public String DataValue; // 重要数据数值
	public String Unit;   // 重要数据单位
	/**
	 * Despite the name, 1 means floating-point and 0 means integer.
	 */
	public int IsInt; // 是否为浮点型 0为整型数值 1为浮点型数值

	public ImportantData() {
	}

}
