/*
 * Name and content strings describing one staff care entry.
 */
package com.tormerex.cloud.bean;

public class StaffCareMeals {
	/**
	 * 关怀状态
	 */
	public String name;
	/**
	 *关怀内容
	 */
	public String content;
}
