/*
 * Describes one report tab in a list, with its id, code, name, image URL, last submission date,
 * system flag, a Report flag and the CheckReportDetail items it holds.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

public class Item4ModuleList {
	public String Id;
	public String Code;//tab编号
	public String Name;// tab名称
	public String ImgUrl;// tab图片URL
	public String Date;// 最后提交检查表时间
	public boolean IsSystem;// 是否系统默认tab
	/**是否为新增*/
	public boolean Report;
	public ArrayList<CheckReportDetail> ReportItems;

	public Item4ModuleList() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
}
