/*
 * Describes one important-data item for a reminder period: id, name, unit, range text and an
 * integer-or-decimal flag.
 */
package com.tormerex.cloud.bean;


/**
 * 注释：重要数据填报提醒期间
 *
 */
public class ImportantTipBetween {
	public String Id;
	public String Name;
	public String Unit;
	public String Range;
	public int IsInt; //是否为浮点型0为整型数值  1为  浮点型数值

	public ImportantTipBetween() {
	}
}
