/*
 * A day's task entry made of the day, the weekday and the content.
 */
package com.tormerex.cloud.bean;

public class DayWork {
	public String TaskDay;
	public String TaskWeek;
	public String TaskContent;
}
