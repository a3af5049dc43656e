/*
 * Holds one to-do menu entry, whose unread count, content text and update time are refreshed from
 * a red-dot group through copyFromRedDot.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * 待办列表菜单
 * 
 */
public class TodoMenu implements Serializable {
	public String Id;

	/**
	 * 标识菜单
	 */
	public String MenuKey;

	/**
	 * 标题
	 */
	public String Title;

	/**
	 * 显示的内容
	 */
	public String Content;

	/**
	 * 更新时间
	 */
	public String UpdateTime;

	/**
	 * 菜单未读数量
	 */
	public int UnreadCount;

	/**
	 * 菜单状态
	 */
	public int MenuStatu;

	/**
	 * 菜单图标
	 */
	public String MenuShowUrl;

	/**
	 * 跳转地址
	 */
	public String TargetUrl;

	private TodoMenu() {

	}
	
	public TodoMenu(String menuKey, String title) {
		this.MenuKey = menuKey;
		this.Title = title;
	}

	/**
	 * A null group sets UnreadCount to zero. A group with no last red dot keeps its count but
	 * clears Content and UpdateTime, so old text never survives a refresh.
	 */
	public void copyFromRedDot(RedDotGroup group) {
		RedDot redDot = null;
		if (group != null) {
			redDot = group.getLastRedDot();
			UnreadCount = group.getUnReadCount();
		} else {
			UnreadCount = 0;
		}

		if (redDot != null) {
			Content = redDot.getMessage();
			UpdateTime = redDot.getDateString();
		} else {
			Content = null;
			UpdateTime = null;
		}
	}

}
