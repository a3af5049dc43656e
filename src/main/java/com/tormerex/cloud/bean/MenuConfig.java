/*
 * Row of a local SQLite menu configuration table mapped with xUtils annotations, recording which
 * menu key sits at which position for a login name.
 */
package com.tormerex.cloud.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 菜单配置表
 */
public class MenuConfig {
	@Id(column = "_id")
	public long id;// 本地sqlite id
	/**
	 * menuKey and loginName start as empty strings rather than null, so rows built without setters
	 * still hold text.
	 */
	@Column(column = "menuKey")
	public String menuKey = "";// 菜单key
	@Column(column = "loginName")
	public String loginName = "";// 用户名
	@Column(column = "position")
	public int position;// 菜单位置

	public long getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getMenuKey() {
		return menuKey;
	}

	public int getPosition() {
		return position;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setMenuKey(String menuKey) {
		this.menuKey = menuKey;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
