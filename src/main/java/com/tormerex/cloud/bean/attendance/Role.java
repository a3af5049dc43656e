package com.tormerex.cloud.bean.attendance;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户在考勤中的角色信息
 *
 */
public class Role implements Serializable {
	/**
	 * Role flags are ints, not booleans, like BindCodeStatus below.
	 */
	public int IsSuper;
	
	public int IsAntiCheating;
	

	/**申请绑定码状态*/
	public int ApplyCodeStatus;
	/**申请绑定码信息*/
	public String ApplyCode;
	/** 0没绑定设备，1绑定此设备 */
	public int BindCodeStatus;
	/** 已绑定设备标识 */
	public String BindCode;
	/**申请绑定设备名称*/
	public String  ApplyDeviceName;
	/**绑定设备名称*/
	public String  BindDeviceName;
	
	/**
	 * Each entry is a BindCheckor with tenant, org and post details.
	 */
	public ArrayList<BindCheckor> CheckorList;
	
	/**是否是考勤管理员*/
	public int IsCheckor;
	/**是否是公寓管理员*/
	public int IsStoreAdmin;
	/**是否是区域管理员*/
	public int IsAreaAdmin;

	/**是否是公司负责人*/
	public int IsCompanyAdmin;
	
	/**班次顺序 0当天排班 1加班管理 2我 */
	public int ShiftTabSort;
	/**是否是排班管理员*/
	public int IsShiftGroupAdmin;
	/**是否是加班管理员*/
	public int IsOvertimeWorkAdmin;
}
