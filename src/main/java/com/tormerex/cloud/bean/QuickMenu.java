package com.tormerex.cloud.bean;

import java.io.Serializable;

public class QuickMenu implements Serializable {

	public String Name;
	public String MenuKey;
	private QuickMenu() {}
	public QuickMenu(String name, String menuKey) {
		Name = name;
		MenuKey = menuKey;
	}
	/**
	 * MenuKey "Task" gives "Add_Task".
	 */
	public String addedMenuKey() {
		return "Add_" + MenuKey;
	}
	public String MenuShowUrl;
	public int MenuStatu;
}
