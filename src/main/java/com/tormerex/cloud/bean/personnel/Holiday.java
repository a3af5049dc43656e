package com.tormerex.cloud.bean.personnel;

import java.io.Serializable;

/**
 * 节假日
 * */
public class Holiday implements Serializable {
	/**
	 * The code fields below are 1-based, so the default 0 matches none of the listed values.
	 */
	public int Id;
	public boolean Enable;// 是否有效
	public int Code;// 休假标识(1.年假 2.病假 3.事假 4.产假 5.陪产假 6.调休假)
	public String Name;// 休假名称
	public int HolidayType;// 休假类别(1.0带薪休假 2.有薪休假 3.无薪休假)
	public int Unit;// 时间单位(1.天 2.小时 3.工作日)
	public int Rule;// 规则(1.自然月 2.自然年)
	public int ValidityRule;// 生效规则(1.无限制，2.1个月，3.3个月，4.半年)

	// 剩余
	public String LeftRule;// 在员工编码属性中设置的规则
	/**
	 * Unlike LeftTime in MyHoliday, this is an int.
	 */
	public int LeftTime;// 剩余时间(规则为手动输入)
}
