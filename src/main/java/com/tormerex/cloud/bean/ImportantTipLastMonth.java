/*
 * Holds last month's reminder summary: a name, a count and reporter names, all as text.
 */
package com.tormerex.cloud.bean;


/** 
* 上月提示
*/
public class ImportantTipLastMonth {

	public String Name;
	public String Count;
	public String ReportNames;

	public ImportantTipLastMonth() {
	}

}
