package com.tormerex.cloud.bean.personnel;

/**
 * 人力配置的各种权限
 * 
 */
public class PersonnelConfig {
	/**
	 * Every flag defaults to false, so a permission is denied unless it is set true.
	 */
	public boolean EditPermission;// 员工信息分组编辑权限
	public boolean HolidayPermission;// 管理假期额度权限
	public boolean RegularPermission;// 管理转正信息权限
	public boolean ManagePermission;// 管理异动信息和花名册权限
	public boolean WarnPermission;// 人事提箱设置权限
	public boolean LeavePermission;// 管理离职信息
	public boolean SalaryManagement;// 是否有薪资管理权限
	public boolean ConfirmPosition;// 职称确认权限
}
