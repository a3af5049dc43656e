/*
 * Pairs one task time with its work content, both as text.
 */
package com.tormerex.cloud.bean;

public class WorkItem {
	/**
	 * 时间
	 */
	public String TaskTime;
	/**
	 * 工作内容
	 */
	public String TaskContent;
}
