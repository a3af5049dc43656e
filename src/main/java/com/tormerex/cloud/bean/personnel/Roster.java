/*
 * One roster entry per employee, with contact, organization and position strings and an int State
 * code.
 */
package com.tormerex.cloud.bean.personnel;

/**
 * 花名册
 * */
public class Roster {
	public String Id;
	public String PhotoAddress;
	public String Name;
	public String Mobile;
	public String Organization;
	public String OrgName;
	public String Position;
	public String EntryDay;
	public String Type;
	public int State;// 状态(1.在职 2.离职 3.待入职 4.未激活 5.待确认入职)
}
